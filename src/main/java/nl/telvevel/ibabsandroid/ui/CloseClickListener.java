package nl.telvevel.ibabsandroid.ui;

import android.view.View;

/**
 * Closes the personal documents screen with result code 531, like the document screens.
 */
class CloseClickListener implements View.OnClickListener {
	final PersonalDocumentsActivity activity;

	CloseClickListener(PersonalDocumentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The result is set before finish so the caller receives 531 in onActivityResult.
		activity.setResult(531);
		activity.finish();
	}
}
