/*
 * Swaps an updated copy of a document, delivered by broadcast, into the adapter at the row with
 * the same id. onReceive drops the broadcast unless LockSmithWrapper reports a valid key.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class DocumentReplacementReceiver extends BroadcastReceiver {
    final DocumentListAdapter adapter;

    public DocumentReplacementReceiver(DocumentListAdapter adapter) {
        this.adapter = adapter;
    }

    private void handleReceive(Context context, Intent intent) {
        AppLogger.debug("intent=" + intent);

        // The "document" extra must be present. Only the first row with a matching id is replaced.
        Document doc = (Document) intent.getSerializableExtra("document");
        // Get old document and replace it.
        for (int i = 0; i < adapter.getCount(); i++) {
            Document x = adapter.getItem(i);
            if (x.getId().equals(doc.getId())) {
                // Inserting at i before removing the old item puts the new copy at that same row
                // position.
                adapter.insert(doc, i);
                adapter.remove(x);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LockSmithWrapper.hasValidKey()) {
            AppLog.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
            return;
        }
        LockSmithWrapper.callApplicationOnCreate();
        handleReceive(context, intent);
    }
}
