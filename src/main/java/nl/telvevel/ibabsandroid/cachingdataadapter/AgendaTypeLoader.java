/*
 * Callable that loads one agenda type for AgendaTypeCache on a cache miss; the name given to the
 * constructor is passed to the delegate's findById.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;

class AgendaTypeLoader implements Callable {

    final String agendaTypeName;
    final AgendaTypeCache owner;

    AgendaTypeLoader(AgendaTypeCache cache, String locationId) {
        this.owner = cache;
        this.agendaTypeName = locationId;
    }

    @Override
    public Object call() {
        return loadAgendaType();
    }

    public AgendaType loadAgendaType() {
        return (AgendaType) owner.delegate.findById(agendaTypeName);
    }

}
