package nl.telvevel.ibabsandroid.ui;

import android.view.View;

/**
 * Forwards a click on its view to the activity's menu.
 */
class ItemSigningClickListener implements View.OnClickListener {
	final ItemSigningDocumentActivity activity;

	ItemSigningClickListener(ItemSigningDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openMenu();
	}
}
