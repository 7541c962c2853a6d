/*
 * Serializable holder for an agenda type and a map from integer keys to lists of agendas; the
 * fixed serialVersionUID must match when stored instances are read back.
 */
package nl.telvevel.ibabsandroid.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;

/**
 * Parameters used in Bundle
 */
class BundleParameter implements Serializable {
    static final long serialVersionUID = 958505478l;

    public AgendaType AgendaType;
    public Map<Integer, ArrayList<Agenda>> AgendaMap;
}
