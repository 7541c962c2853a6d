/*
 * Callable that loads every agenda type from AgendaTypeCache's delegate; AgendaTypeCache.findAll
 * runs it through getList when the cached list is missing or stale.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.List;
import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;

class AgendaTypesLoader implements Callable {

    final AgendaTypeCache owner;

    AgendaTypesLoader(AgendaTypeCache cache) {
        this.owner = cache;
    }

    @Override
    public Object call() {
        return loadAllAgendaTypes();
    }

    public List<AgendaType> loadAllAgendaTypes() {
        return owner.delegate.findAll();
    }

}
