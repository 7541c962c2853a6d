/*
 * Receives document broadcasts and replaces the matching document in an AgendaListAdapter's items.
 * It moves the adapter's observer registration from the old object to the new one and refreshes
 * the list. Nothing is handled unless LockSmithWrapper reports a valid key.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * BroadcastReceiver that swaps received replacement documents into the adapter's list.
 */
public class ReplacementReceiver extends BroadcastReceiver {

    final AgendaListAdapter adapter;

    public ReplacementReceiver(AgendaListAdapter adapter) {
        this.adapter = adapter;
    }

    private void handleReceive(Context context, Intent intent){
        AppLogger.log("intent=" + intent);
        // The "document" extra must be present, since its id is read straight away.
        Document doc = (Document) intent.getSerializableExtra("document");
        AppLogger.log("got id: " + doc.getId());
        for (int i = 0; i < adapter.items.size(); i++) {
            Object o = adapter.items.get(i);
            if (o instanceof Document) {
                Document d = (Document) o;
                AppLogger.log(d.getId());
                // Only the first Document with the same id is replaced; if none matches, the list
                // is left unchanged.
                if (doc.getId().equals(d.getId())) {
                    // After the swap, only the new object notifies the adapter.
                    d.deleteObserver(adapter);
                    doc.addObserver(adapter);
                    adapter.items.set(i, doc);
                    adapter.notifyDataSetChanged();
                    break;
                }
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
