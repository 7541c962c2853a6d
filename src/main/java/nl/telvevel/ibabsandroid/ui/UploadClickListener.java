package nl.telvevel.ibabsandroid.ui;

import android.view.View;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.me.R;

/**
 * Click on the overlay of the personal documents screen: toggles the menu pane, as the menu
 * button does.
 */
class UploadClickListener implements View.OnClickListener {
	final PersonalDocumentsActivity activity;

	UploadClickListener(PersonalDocumentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Same pane id as the menu button, so both open and close the same drawer.
		App.getInstance().toggleDrawer(activity, R.id.menu_pane);
	}
}
