/*
 * Callback contract for reacting when the user picks a single agenda item.
 */
package nl.telvevel.ibabsandroid.ui;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;

public interface AgendaItemListener {
    void onAgendaItemSelected(AgendaItem item);
}
