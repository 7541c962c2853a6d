package nl.telvevel.ibabsandroid.ui;

import android.view.View;

import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * Tells the adapter's listeners which document title was tapped; the title view carries its
 * Document as tag.
 */
class DocumentViewClickListener implements View.OnClickListener {
    final AgendaAdapter adapter;

    DocumentViewClickListener(AgendaAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The view's tag must be a Document or the cast throws; a null tag is passed on as null.
        adapter.notifyDocument((Document) view.getTag());
    }
}
