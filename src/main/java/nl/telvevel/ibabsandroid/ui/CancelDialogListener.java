package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;

/**
 * Cancel button of the create-folder dialog: closes the dialog.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
	final PersonalDocumentsActivity activity;

	CancelDialogListener(PersonalDocumentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only dismisses; the entered name is dropped.
		dialog.dismiss();
	}
}
