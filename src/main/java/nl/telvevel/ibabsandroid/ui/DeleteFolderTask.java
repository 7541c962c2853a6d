/*
 * Deletes one folder on the server in the background and ignores the reply. Only the first id
 * passed to execute is sent, as folderId. The owning FolderListFragment's folder tree is then
 * reloaded on the main thread.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.remote.RestSession;

class DeleteFolderTask extends AsyncTask<String, Void, Void> {
	final FolderListFragment fragment;

	@Override
	protected Void doInBackground(String... params) {
		return deleteFolderOnServer(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		finishDelete(result);
	}

	DeleteFolderTask(FolderListFragment fragment) {
		this.fragment = fragment;
	}

	protected Void deleteFolderOnServer(String... folderIds) {
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("folderId", folderIds[0]);
		RestSession.getInstance().executeCommand("deletefolder", params);
		return null;
	}

	protected void finishDelete(Void result) {
		super.onPostExecute(result);
		fragment.loadFolders();
	}

}
