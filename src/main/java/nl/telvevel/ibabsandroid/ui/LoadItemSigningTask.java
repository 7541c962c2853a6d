package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;

/**
 * Loads the full item signing (users, documents) for the one picked in the list. The fragment
 * waits for the result with get().
 */
class LoadItemSigningTask extends AsyncTask<ItemSigning, Void, ItemSigning> {
	final ItemSigningFragment fragment;

	LoadItemSigningTask(ItemSigningFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected ItemSigning doInBackground(ItemSigning... params) {
		// true asks for the full signing, and the result comes through get() because there is no
		// onPostExecute.
		return App.getAppComponent().getItemSigning(params[0].getId(), true);
	}
}
