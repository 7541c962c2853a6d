package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;

import nl.telvevel.ibabsandroid.ui.model.DeleteDocumentsEvent;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/** Listener class that handles clicks on the delete button of the documents delete dialog.
 */
class DeleteDocumentsClickListener implements DialogInterface.OnClickListener {
	/**
	 * Kept by the listener but not read by onClick.
	 */
	final DeleteDocumentsDialogFragment fragment;

	DeleteDocumentsClickListener(DeleteDocumentsDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirmation is broadcast as an event; the deletion only happens if a subscriber is
		// registered at that moment.
		EventBusHolder.getBus().post(new DeleteDocumentsEvent());
	}
}
