/*
 * Handles the server reply to moving documents, reading the code from the reply's status object.
 * Code "100" is success. Any other code dismisses the progress dialog and shows a failure toast,
 * but only while the fragment is attached. A reply whose status or code is missing is only logged,
 * so the progress dialog stays open in that case.
 */
package nl.telvevel.ibabsandroid.ui;

import android.widget.Toast;

import nl.telvevel.ibabsandroid.me.R;

import org.json.JSONException;
import org.json.JSONObject;

import nl.telvevel.ibabsandroid.application.AppLogger;

class MoveDocumentsResponseHandler implements ResponseCallback<JSONObject> {
	final DocumentListFragment fragment;

	MoveDocumentsResponseHandler(DocumentListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(JSONObject response) {
	    try {
	    	String code = response.getJSONObject("status").getString("code");
	    	AppLogger.debug("Successfully parsed response to JSON.");

	    	// On success the folder tree is reloaded and the selection is cleared; both
	    	// paths check isAdded() before touching the UI.
	    	if (code.equals("100")) {
	    		if (fragment.isAdded()) {
		    		fragment.activity.getFolderListFragment().loadFolders();
		    		fragment.progressDialog.dismiss();
		    		fragment.adapter.notifyDataSetChanged();
	    		}

	    		// This runs whether or not the fragment is still attached.
	    		fragment.checkedDocuments.clear();
	    	} else {
	    		if (fragment.isAdded()) {
		    		fragment.progressDialog.dismiss();
		    		Toast.makeText(fragment.getActivity(), R.string.personal_documents__failed_to_move_documents, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    } catch (JSONException e) {
	    	AppLogger.error("Could not parse JSON. JSON: %s", response.toString());
	    }
	}
}
