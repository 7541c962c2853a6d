/*
 * Callable that fetches one agenda for a cache lookup: call() asks the delegate repository of the
 * given AgendaCache for agendaId and casts the result to Agenda.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;

class AgendaLoader implements Callable {

    final String agendaId;
    final AgendaCache store;

    AgendaLoader(AgendaCache cache, String aId) {
        this.store = cache;
        this.agendaId = aId;
    }

    @Override
    public Object call() {
        return loadAgenda();
    }

    public Agenda loadAgenda() {

        return (Agenda) store.delegate.findById(agendaId);
    }

}
