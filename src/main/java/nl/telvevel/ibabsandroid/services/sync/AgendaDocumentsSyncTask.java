/*
 * Caches every document attached to one agenda and to each of its items, with the agenda found by
 * the id given at construction. If the app container cannot resolve that id to an agenda, execute
 * does nothing.
 */
package nl.telvevel.ibabsandroid.services.sync;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;

public class AgendaDocumentsSyncTask extends SyncTask {

    private String agendaId;

    public String getAgendaId() {
        return agendaId;
    }

    public AgendaDocumentsSyncTask(String agendaId) {
        super();
        this.agendaId = agendaId;
    }

    @Override
    public void execute() {
        Agenda agenda = getAppContainer().getAgenda(agendaId);
        if (agenda != null) {
            // The agenda's own documents are cached first, then the documents of each item in the
            // order getItems returns them.
            getCacheDataService().cacheDocuments(agenda.getDocuments());
            for (AgendaItem agendaItem : agenda.getItems()) {
                getCacheDataService().cacheDocuments(agendaItem.getDocuments());
            }
        }
    }

}
