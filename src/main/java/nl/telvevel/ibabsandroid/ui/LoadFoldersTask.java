/*
 * Fetches the folder tree from the app component on a background thread, passing along the
 * openDetail flag given to execute. It hands the folder and the flag back to the fragment's
 * showFolders on the main thread. Only the first parameter is read.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.application.App;

class LoadFoldersTask extends AsyncTask<Boolean, Void, FolderLoadResult> {
	final FolderListFragment fragment;

	@Override
	protected FolderLoadResult doInBackground(Boolean... params) {
		return loadFolderTree(params);
	}

	@Override
	protected void onPostExecute(FolderLoadResult result) {
		applyLoadResult(result);
	}

	LoadFoldersTask(FolderListFragment fragment) {
		this.fragment = fragment;
	}

	protected FolderLoadResult loadFolderTree(Boolean... params) {
		boolean openDetail = params[0];
		FolderLoadResult result = new FolderLoadResult(this.fragment);
		result.folder = App.getAppComponent().getFolder(openDetail);
		result.openDetail = openDetail;
		return result;
	}

	protected void applyLoadResult(FolderLoadResult result) {
		fragment.showFolders(result.folder, result.openDetail);
	}

}
