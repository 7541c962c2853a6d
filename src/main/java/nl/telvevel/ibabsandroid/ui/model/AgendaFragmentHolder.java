/*
 * Mutable holder that pairs an AgendaType, a number and a Fragment. Each setter returns this so
 * calls can be chained, as in new
 * AgendaFragmentHolder().setAgendaType(t).setNumber(2).setFragment(f).
 */
package nl.telvevel.ibabsandroid.ui.model;

import android.app.Fragment;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;

public class AgendaFragmentHolder {

    /**
     * The fields are package-private and default to null, so getNumber returns null until
     * setNumber is called.
     */
    AgendaType agendaType;
    Integer number;
    Fragment fragment;

    public AgendaType getAgendaType() {
        return agendaType;
    }

    public AgendaFragmentHolder setAgendaType(AgendaType agendaType) {
        this.agendaType = agendaType;
        return this;
    }

    public Integer getNumber() {
        return number;
    }

    public AgendaFragmentHolder setNumber(Integer number) {
        this.number = number;
        return this;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public AgendaFragmentHolder setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }
}
