package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import nl.telvevel.ibabsandroid.application.ExecutorProvider;

/**
 * Create button of the create-folder dialog: creates a folder with the entered name under the
 * current folder, then the folder list reloads.
 */
class CreateFolderDialogListener implements DialogInterface.OnClickListener {
	final PersonalDocumentsActivity activity;
	final EditText nameField;
	final FolderListFragment folderFragment;

	CreateFolderDialogListener(PersonalDocumentsActivity activity, EditText nameField, FolderListFragment folderFragment) {
		this.activity = activity;
		this.nameField = nameField;
		this.folderFragment = folderFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A blank name becomes "" and is sent as is; no check is made here.
		String name = nameField.getText().toString().trim();
		// Name first, then parent id, because CreateFolderTask reads params[0] and params[1] in
		// that order.
		new CreateFolderTask(folderFragment).executeOnExecutor(ExecutorProvider.getExecutor(),
				name, folderFragment.getCurrentFolderId());
	}
}
