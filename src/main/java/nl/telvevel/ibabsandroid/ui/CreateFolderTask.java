package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.remote.RestSession;

/**
 * Creates one folder on the server (name, parent folder id), then reloads the folder list
 * whatever the outcome, like DeleteFolderTask.
 */
class CreateFolderTask extends AsyncTask<String, Void, Void> {
	final FolderListFragment fragment;

	CreateFolderTask(FolderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(String... params) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("folderName", params[0]);
		map.put("parentFolderId", params[1]);
		// Runs on the worker thread and the reply is not read, so a failure shows only as an
		// unchanged folder list after the reload.
		RestSession.getInstance().executeCommand("createfolder", map);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		fragment.loadFolders();
	}
}
