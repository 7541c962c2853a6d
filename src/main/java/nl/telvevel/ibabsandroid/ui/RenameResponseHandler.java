/*
 * Handles the reply to a rename request, reaching the document list fragment through the click
 * listener that sent it. On status code "100" with the fragment attached, it reloads folders,
 * dismisses the progress dialog, refreshes the list and clears the checked documents. On any other
 * code, it dismisses the dialog, shows a failure toast and ends editing mode. Unparseable replies
 * are only logged.
 */
package nl.telvevel.ibabsandroid.ui;

import android.widget.Toast;

import nl.telvevel.ibabsandroid.me.R;

import org.json.JSONException;
import org.json.JSONObject;

import nl.telvevel.ibabsandroid.application.AppLogger;

class RenameResponseHandler implements ResponseCallback<JSONObject> {
	final RenameClickListener renameClickListener;

	RenameResponseHandler(RenameClickListener renameClickListener) {
		this.renameClickListener = renameClickListener;
	}

	@Override
	public void onResponse(JSONObject response) {
	    try {
	    	String code = response.getJSONObject("status").getString("code");

	    	AppLogger.debug("Successfully parsed response to JSON.");

	    	if (code.equals("100")) {
	    		if (renameClickListener.fragment.isAdded()) {
		    		renameClickListener.fragment.activity.getFolderListFragment().loadFolders();
		    		renameClickListener.fragment.progressDialog.dismiss();
		    		renameClickListener.fragment.adapter.notifyDataSetChanged();

		    		renameClickListener.fragment.checkedDocuments.clear();
	    		}
	    	} else {
	    		if (renameClickListener.fragment.isAdded()) {
		    		renameClickListener.fragment.progressDialog.dismiss();
		    		Toast.makeText(renameClickListener.fragment.getActivity(), R.string.personal_documents__failed_to_rename_files, Toast.LENGTH_LONG).show();
		    		renameClickListener.fragment.finishEditing();
	    		}
	    	}
	    } catch (JSONException e) {
	    	AppLogger.error("Could not parse JSON. JSON: %s", response.toString());
	    }
	}
}
