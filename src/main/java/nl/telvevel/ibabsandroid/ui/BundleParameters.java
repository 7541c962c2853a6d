/*
 * Serializable holder for an AgendaType and a map from integer keys to Agenda lists; its fixed
 * serialVersionUID must match between the writer and the reader of stored instances.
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
class BundleParameters implements Serializable {
    static final long serialVersionUID = 182392531l;

    public AgendaType agendaType;
    public Map<Integer, ArrayList<Agenda>> agendaMap;
}
