package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * The add dialog of the personal documents screen: item 0 picks a file to upload (request code
 * 1), item 1 asks for a new folder's name.
 */
class PickSourceDialogListener implements DialogInterface.OnClickListener {
	final PersonalDocumentsActivity activity;

	PickSourceDialogListener(PersonalDocumentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any item other than 0 opens the folder name dialog.
		if (which == 0) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// Any file type, limited to content that can be opened as a stream.
			intent.setType("*/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// The picked file comes back in the activity's onActivityResult under request code 1.
			activity.startActivityForResult(intent, 1);
		} else {
			activity.showCreateFolderDialog();
		}
	}
}
