/*
 * Builds a confirmation dialog for deleting a number of documents. The count travels in the
 * fragment arguments so it survives recreation, and onCreate reads it back before the dialog is
 * built. Confirming goes through DeleteDocumentsClickListener, which posts a DeleteDocumentsEvent
 * on the event bus; cancel only closes the dialog.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import nl.telvevel.ibabsandroid.me.R;

public class DeleteDocumentsDialogFragment extends DialogFragment {
	int documentCount;

	public static DeleteDocumentsDialogFragment newInstance(int documentCount) {
		DeleteDocumentsDialogFragment f = new DeleteDocumentsDialogFragment();
		Bundle args = new Bundle();
		args.putInt("documentCount", documentCount);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		documentCount = getArguments().getInt("documentCount");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.document__delete_documents);
		// The count fills the message twice: as a number and as the plural word the resources pick
		// for that quantity, so 1 and 3 can yield different words.
		builder.setMessage(
				getString(R.string.document__are_you_sure_delete_documents, 
						documentCount, getResources().getQuantityString(R.plurals.documents, documentCount))) 
				.setPositiveButton(getActivity().getString(R.string.edit_document__delete), 
						new DeleteDocumentsClickListener(this))
				.setNegativeButton(R.string.cancel, null);

		return builder.create();
	}
}
