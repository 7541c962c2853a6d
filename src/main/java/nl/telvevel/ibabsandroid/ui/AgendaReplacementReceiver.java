/*
 * When a broadcast carries an updated Document, this receiver searches the adapter's items for the
 * first document with the same id, puts the replacement into that list slot and refreshes the
 * adapter. The receiver changes the document lists of the adapter's items directly, so the change
 * is visible to the UI that shares the adapter. onReceive does this only when
 * LockSmithWrapper.hasValidKey() is true, calling callApplicationOnCreate first; otherwise it logs
 * the broadcast and drops it.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import java.util.List;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaSummary;
import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * The receiver that does the work of replacing documents that have been updated.
 */
public class AgendaReplacementReceiver extends BroadcastReceiver {
    final AgendaAdapter adapter;

    public AgendaReplacementReceiver(AgendaAdapter adapter) {
        this.adapter = adapter;
    }

    private void replaceDocument(Context activity, Intent intent) {
        AppLogger.debug("MeetingListAdapter intent=" + intent);
        // The intent must carry a serializable Document under the "document" extra, because its id
        // is read straight away.
        Document replacement = (Document) intent.getSerializableExtra("document");
        AppLogger.debug("got id: " + replacement.getId());
        boolean found = false;
        for (int itemIdx = 0; itemIdx < this.adapter.items.size(); itemIdx++) {
            Object item = this.adapter.items.get(itemIdx);
            List<Document> documents;
            // Each item is read as an AgendaItem or otherwise cast to AgendaSummary, so any other
            // item type would throw a ClassCastException here.
            if (item instanceof AgendaItem) {
                documents = ((AgendaItem) item).getDocuments();
            } else {
                documents = ((AgendaSummary) item).getDocuments();
            }
            for (int docIdx = 0; docIdx < documents.size(); docIdx++) {
                String id = documents.get(docIdx).getId();
                if (id.equals(replacement.getId())) {
                    // Now replace it.
                    if (item instanceof AgendaItem) {
                        ((AgendaItem) item).getDocuments().set(docIdx, replacement);
                    } else {
                        ((AgendaSummary) item).getDocuments().set(docIdx, replacement);
                    }
                    // Tells the adapter to redraw its rows so the replacement document shows up.
                    adapter.notifyDataSetChanged();
                    found =  true;
                    break;
                }
            }
            // This flag also ends the outer loop, so only the first matching document is replaced
            // and later documents with the same id stay as they were.
            if (found) {
                break;
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LockSmithWrapper.hasValidKey()) {
            AppLog.d("LockSmithWrapper", "No key ReplacementReceiver.onReceive()");
        } else {
            LockSmithWrapper.callApplicationOnCreate();
            replaceDocument(context, intent);
        }
    }
}
