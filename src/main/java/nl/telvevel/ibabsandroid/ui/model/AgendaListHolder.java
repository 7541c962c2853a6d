/*
 * Chained-setter holder for a list of agendas, a title and an enabled flag, each null or false
 * until set.
 */
package nl.telvevel.ibabsandroid.ui.model;

import java.util.ArrayList;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;

public class AgendaListHolder {

    /**
     * Kept by reference: getAgendas returns the same ArrayList instance passed to setAgendas.
     */
    ArrayList<Agenda> agendas;
    private boolean enabled;
    private String title;

    public ArrayList<Agenda> getAgendas() {
        return agendas;
    }

    public AgendaListHolder setAgendas(ArrayList<Agenda> agendas) {
        this.agendas = agendas;
        return this;
    }

    public AgendaListHolder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public AgendaListHolder setTitle(String title) {
        this.title = title;
        return this;
    }
}
