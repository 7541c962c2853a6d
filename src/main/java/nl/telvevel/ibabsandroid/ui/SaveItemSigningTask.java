package nl.telvevel.ibabsandroid.ui;

import android.app.Fragment;
import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.me.R;

/**
 * Saves the vote of an item signing off the main thread, then closes the progress dialog and
 * reloads the item signing list so it shows the new state.
 */
class SaveItemSigningTask extends AsyncTask<ItemSigning, Void, Void> {
	final ItemSigningFragment fragment;

	SaveItemSigningTask(ItemSigningFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(ItemSigning... params) {
		// Only the first signing passed is saved.
		App.getAppComponent().saveItemSigning(params[0]);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Null when the fragment showed no progress dialog.
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
		}
		// A fragment removed while saving has no fragment manager to find the list with.
		if (fragment.isAdded()) {
			Fragment list = fragment.getFragmentManager().findFragmentByTag(App.getResourceString(R.string.fragment_itemSigningMenuView));
			// Nothing is reloaded when no item signing list is found under the tag.
			if (list instanceof ItemSigningListFragment) {
				((ItemSigningListFragment) list).loadItemSignings(false);
			}
		}
	}
}
