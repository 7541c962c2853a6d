package nl.telvevel.ibabsandroid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * BroadcastReceiver for document-update-intents. If a broadcast intent is
 * received, then the matching document in the adapter is replaced with the
 * document in this message.
 */
public class DocumentUpdateReceiver extends BroadcastReceiver {
	final ItemSigningAdapter adapter;

	public DocumentUpdateReceiver(ItemSigningAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Replaces the adapter's document that has the same id with the broadcast copy; ids not in the
	 * list are ignored.
	 */
	private void handleReceive(Context context, Intent intent) {
		AppLogger.log("intent=" + intent);
		Document documentToUpdate = (Document) intent.getSerializableExtra("document");
		AppLogger.log("got id: " + documentToUpdate.getId());
		for (int i = 0; i < adapter.items.size(); i++) {
			Object o = adapter.items.get(i);
			if (o instanceof Document) {
				Document documentInAdapter = (Document) o;
				AppLogger.log(documentInAdapter.getId());
				if (documentToUpdate.getId().equals(documentInAdapter.getId())) {
					// Moves observation over: the replaced instance is detached from the adapter
					// and the incoming copy attached.
					documentInAdapter.deleteObserver(adapter);
					documentToUpdate.addObserver(adapter);
					adapter.items.set(i, documentToUpdate);
					adapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts are handled only while a valid key is present; otherwise they are only
		// logged.
		if (!LockSmithWrapper.hasValidKey()) {
			AppLog.debug("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
		} else {
			LockSmithWrapper.callApplicationOnCreate();
			handleReceive(context, intent);
		}
	}
}
