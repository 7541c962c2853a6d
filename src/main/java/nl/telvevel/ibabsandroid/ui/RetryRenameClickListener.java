package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;

/**
 * Dialog click listener that finishes editing in the document list.
 */
class RetryRenameClickListener implements DialogInterface.OnClickListener {
	final DocumentListFragment fragment;

	/**
	 * Holds the document list whose editing mode the click ends.
	 */
	RetryRenameClickListener(DocumentListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.fragment.finishEditing();
	}
}
