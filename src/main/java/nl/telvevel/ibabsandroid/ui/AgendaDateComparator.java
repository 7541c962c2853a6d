/*
 * Sorts agendas newest first: it compares their dates and flips the sign of the result.
 */
package nl.telvevel.ibabsandroid.ui;

import java.util.Comparator;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;

class AgendaDateComparator implements Comparator {
    AgendaDateComparator(AgendaTypeListFragment listFragment) {
        this.listFragment = listFragment;

    }

    @Override
    public int compare(Object o1, Object o2) {
        // This is a raw Comparator, so any element that is not an Agenda throws ClassCastException
        // here.
        return compareAgendas((Agenda) o1, (Agenda) o2);
    }

    final AgendaTypeListFragment listFragment;


    public int compareAgendas(Agenda agenda, Agenda anotherAgenda) {
        // Descending order
        return agenda.getDate().compareTo(anotherAgenda.getDate()) * -1;
    }
}
