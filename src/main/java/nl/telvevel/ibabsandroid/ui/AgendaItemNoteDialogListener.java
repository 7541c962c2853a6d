/*
 * Opens an edit dialog for an agenda item's note when the item is selected. The text box is
 * prefilled with the item's current annotation, and the title shows the note label and the item
 * subject. OK passes the text box to NoteSaveClickListener, which saves its text through the
 * fragment. Cancel has no listener and only closes the dialog.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.me.R;

class AgendaItemNoteDialogListener implements AgendaItemListener {
    AgendaItemNoteDialogListener(AgendaFragment agendafragment) {
        this.fragment = agendafragment;

    }

    @Override
    public void onAgendaItemSelected(AgendaItem agendaItem) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        View view = inflater.inflate(R.layout.agendaitemnote_dialog, null);
        final EditText textInput = (EditText) view.findViewById(R.id.agendaitemnote_text);
        TextView title = (TextView) view.findViewById(R.id.title_of_dialog);
        // Because the text box is prefilled, saving with OK replaces the stored note with the
        // edited full text instead of appending to it.
        textInput.setText(agendaItem.getUserAnnotation());
        dialogBuilder.setPositiveButton(App.getResourceString(R.string.ok), new NoteSaveClickListener(this, agendaItem,
                textInput));
        title.setText((new StringBuilder()).append(App.getResourceString(R.string.agendaitemnote_title)).append(": ")
                .append(agendaItem.getSubject()).toString());
        dialogBuilder.setNegativeButton(App.getResourceString(R.string.cancel), null);
        dialogBuilder.setView(view);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Package-visible so NoteSaveClickListener can reach saveAgendaItemNote.
     */
    final AgendaFragment fragment;
}
