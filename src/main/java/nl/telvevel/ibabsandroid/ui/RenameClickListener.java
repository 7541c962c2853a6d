/*
 * Runs when the rename dialog is confirmed. It reads the new name from the text field and shows an
 * indeterminate, cancelable progress dialog stored on the fragment. It then sends a renameDocument
 * command for the bound document in the background, with the session credentials merged into the
 * request map. RenameResponseHandler handles the reply and dismisses that progress dialog.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.remote.RestSession;

class RenameClickListener implements DialogInterface.OnClickListener {
	final DocumentListFragment fragment;

	final EditText nameField;
	final Document document;

	RenameClickListener(DocumentListFragment fragment, EditText nameField, Document document) {
		this.fragment = fragment;
		this.nameField = nameField;
		this.document = document;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String filename = nameField.getText().toString();
		fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true, true);

		Map<String,Object> map = new HashMap<String,Object>();
		map.put("cmd", "renameDocument");
		map.put("documentId", document.getId());
		map.put("filename", filename);
		RestSession.getInstance().mergeCredentials(map);

		RequestTask requestor = new RequestTask(fragment, "renameDocument", map, new RenameResponseHandler(this));
		requestor.execute();
	}
}
