/*
 * Click handler that closes the signing document activity, reporting result code 531 to whoever
 * started it.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final ItemSigningDocumentActivity activity;

	CancelClickListener(ItemSigningDocumentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.setResult(531);
		activity.finish();
	}
}
