/*
 * Handles the server reply to a document delete request. Status code "100" is success: if the
 * fragment is still attached, it reloads folders, refreshes the list and dismisses the progress
 * dialog. The checked documents are cleared either way. Any other code dismisses the dialog and
 * shows a failure toast, and a reply without a readable status code is only logged.
 */
package nl.telvevel.ibabsandroid.ui;

import android.widget.Toast;

import nl.telvevel.ibabsandroid.me.R;

import org.json.JSONException;
import org.json.JSONObject;

import nl.telvevel.ibabsandroid.application.AppLogger;

class DeleteResponseHandler implements ResponseCallback<JSONObject> {
	final DocumentListFragment fragment;

	DeleteResponseHandler(DocumentListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response) {
	    try {
	    	String code = response.getJSONObject("status").getString("code");

	    	AppLogger.debug("Successfully parsed response to JSON.");

	    	if (code.equals("100")) {
	    		if (fragment.isAdded()) {
		    		fragment.activity.getFolderListFragment().loadFolders();
		    		fragment.adapter.notifyDataSetChanged();

		    		fragment.progressDialog.dismiss();
	    		}
	    		fragment.checkedDocuments.clear();
	    	} else {
	    		if (fragment.isAdded()) {
		    		fragment.progressDialog.dismiss();
		    		
		    		Toast.makeText(fragment.getActivity(), R.string.personal_documents__failed_to_delete_files, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    } catch (JSONException e) {
	    	AppLogger.error("Could not parse JSON. JSON: %s", response.toString());
	    }
	}
}
