/*
 * Handles the OK button of the note dialog: the typed text is saved as the agenda item's note
 * through the owning AgendaFragment.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;

class NoteSaveClickListener implements android.content.DialogInterface.OnClickListener {
    NoteSaveClickListener(AgendaItemNoteDialogListener agendaitemnotedialoglistener,
                          AgendaItem agendaItem, EditText textInput) {
        this.listener = agendaitemnotedialoglistener;
        this.item = agendaItem;
        this.textInput = textInput;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read at click time, so it holds what the user typed rather than the
        // prefilled note.
        listener.fragment.saveAgendaItemNote(item, textInput.getText().toString());
    }

    final AgendaItemNoteDialogListener listener;
    final AgendaItem item;
    final EditText textInput;

}
