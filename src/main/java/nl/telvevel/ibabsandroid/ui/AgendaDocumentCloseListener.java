/*
 * Click listener that sets result code 531 and then finishes the agenda document activity, in that
 * order, since a result set after finish does not reach the caller.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

class AgendaDocumentCloseListener implements View.OnClickListener {
    final AgendaDocumentActivity activity;

    @Override
    public void onClick(View view) {
        activity.setResult(531);
        activity.finish();
    }

    AgendaDocumentCloseListener(AgendaDocumentActivity agendaDocumentActivity) {
        this.activity = agendaDocumentActivity;
    }
}
