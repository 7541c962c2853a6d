package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;

import nl.telvevel.ibabsandroid.ui.model.DeleteFolderEvent;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/**
 * Listener class that handles clicks on the delete button of the folder delete dialog.
 */
class DeleteFolderClickListener implements DialogInterface.OnClickListener {
	/**
	 * Kept by the listener but not read by onClick.
	 */
	final DeleteFolderDialogFragment fragment;

	DeleteFolderClickListener(DeleteFolderDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The event carries no folder; the subscriber uses its own stored folder choice.
		EventBusHolder.getBus().post(new DeleteFolderEvent());
	}
}
