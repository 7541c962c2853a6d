/*
 * Sends the chosen document ids and the selected folder's id to the server's convertDocuments
 * command on a background thread. It then updates the document list fragment on the main thread.
 * The folder is found by the shared DocumentListFragment.counter index into the folder list
 * fragment's flattened list. A null reply dismisses the progress dialog and shows a failure toast.
 * Any other reply reloads folders, refreshes the adapter and clears the checked documents.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.ui.folder.FolderItem;

import org.json.JSONObject;

class ConvertDocumentsTask extends AsyncTask<Void, Void, JSONObject> {
	final DocumentListFragment fragment;
	final ArrayList documentIds;

	@Override
	protected JSONObject doInBackground(Void... params) {
		return convertInBackground(params);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		onConverted(json);
	}

	ConvertDocumentsTask(DocumentListFragment fragment, ArrayList documentIds) {
		this.fragment = fragment;
		this.documentIds = documentIds;
	}

	protected JSONObject convertInBackground(Void... params) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("documentIds", documentIds);
		FolderItem fi = fragment.activity.getFolderListFragment().getFolders().get(DocumentListFragment.counter);
		map.put("folderId", fi.getFolder().getId());
		return RestSession.getInstance().executeCommand("convertDocuments", map);
	}

	protected void onConverted(JSONObject json) {
		// All UI work is skipped once the fragment is detached, because its activity and dialog
		// may be gone.
		if (!fragment.isAdded()) {
			return;
		}

		if (json == null) {
			fragment.progressDialog.dismiss();
			Toast.makeText(fragment.getActivity(), R.string.personal_documents__failed_to_convert_files, Toast.LENGTH_LONG).show();
		} else {
			fragment.activity.getFolderListFragment().loadFolders();
			fragment.progressDialog.dismiss();
			fragment.adapter.notifyDataSetChanged();

			fragment.checkedDocuments.clear();
		}
	}
}
