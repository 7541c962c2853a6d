/*
 * Shows a confirmation dialog for deleting a folder, with the message text supplied by the caller.
 * The message is kept in the fragment arguments under messageBody and read back in onCreate, so it
 * survives recreation. The delete button posts a DeleteFolderEvent through
 * DeleteFolderClickListener, and cancel only closes the dialog.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import nl.telvevel.ibabsandroid.me.R;

/**
 * A simple instance of the DialogFragment for deletion of folders.
 */
public class DeleteFolderDialogFragment extends DialogFragment {
	// Stores the message being displayed in the dialog box.
	String message;

	public static DeleteFolderDialogFragment newInstance(String message) {
		DeleteFolderDialogFragment f = new DeleteFolderDialogFragment();
		Bundle args = new Bundle();
		args.putString("messageBody", message);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = getArguments().getString("messageBody");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.document__delete_folder);
		builder.setMessage(message).setPositiveButton(
				getActivity().getString(R.string.edit_document__delete),
				new DeleteFolderClickListener(this)).setNegativeButton(
				R.string.cancel, null);

		return builder.create();
	}
}
