/*
 * Walks the agenda types from the app container and, for each type whose id parses to a
 * non-negative integer, asks the container for that type's agendas. It pauses half a second before
 * each type.
 */
package nl.telvevel.ibabsandroid.services.sync;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;

public class AgendaTypesSyncTask extends SyncTask {

    public AgendaTypesSyncTask() {
        super();
    }

    @Override
    public void execute() {
        List<AgendaType> agendaTypes = getAppContainer().getAgendaTypes();
        if (agendaTypes != null) {
            for (AgendaType agendaType : agendaTypes) {
                this.pause();
                // parseInt throws NumberFormatException on an id that is not a base-10 integer,
                // and that ends execute for all remaining types.
                Integer agendaTypeId = Integer.parseInt(agendaType.getId(), 10);
                if (agendaTypeId != null && agendaTypeId >= 0) {
                    getAppContainer().getAgendas(agendaType);
                }
            }
        }
    }

}
