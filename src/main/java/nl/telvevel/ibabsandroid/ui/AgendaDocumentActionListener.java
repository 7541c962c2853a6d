/*
 * Click listener that asks the agenda document activity it holds to open its menu pane, whatever
 * view was clicked.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

class AgendaDocumentActionListener implements View.OnClickListener {
    final AgendaDocumentActivity activity;

    @Override
    public void onClick(View view) {
        activity.openMenuPane();
    }

    AgendaDocumentActionListener(AgendaDocumentActivity agendaDocumentActivity) {
        this.activity = agendaDocumentActivity;
    }
}
