/*
 * Wraps an agenda-type repository with the shared CacheStore. A lookup by name and the full list
 * are read from cache entries under fixed keys, and the delegate is asked, through
 * AgendaTypeLoader or AgendaTypesLoader, only when an entry is missing or too old. Before the full
 * list is returned, the unread count of types named "Parafering" is overwritten with the number of
 * waiting item signings, but only while the item-signing journal has unsynced entries.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaTypeRepository;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser;

public class AgendaTypeCache implements AgendaTypeRepository {

    AgendaTypeRepository delegate;
    CacheStore cacheStore;

    AgendaTypeCache(AgendaTypeRepository delegate) {
        this.delegate = delegate;
        this.cacheStore = CachingDataAdapter.getCacheStore();
    }

    @Override
    public AgendaType findById(String agendaTypeName) {
        return this.loadAgendaType(agendaTypeName);
    }

    public AgendaType loadAgendaType(String agendaTypeName) {
        AgendaTypeLoader block = new AgendaTypeLoader(this, agendaTypeName);

        // Each name gets its own entry and the default 15-minute age applies, so a type older than
        // 900 seconds is fetched again.
        String key = "get-agendatype-" + agendaTypeName;

        CacheStore store = CachingDataAdapter.getCacheStore();

        AgendaType type = (AgendaType) store.getOrRetrieve(key, block);

        return type;
    }


    @Override
    public List<AgendaType> findAll() {

        AgendaTypesLoader block = new AgendaTypesLoader(this);
        String key = "get-all-agendatypes";

        CacheStore store = CachingDataAdapter.getCacheStore();
        // getList wraps the loader in ListLoader; if the delegate yields null or throws, the stale
        // cached list is returned instead.
        List<AgendaType> list = store.getList(key, block);
        list = markUnsignedCounts(list);

        return list;
    }


    private List<AgendaType> markUnsignedCounts(List<AgendaType> agendaTypes) {
        List<ItemSigning> result=null;

        for(JournalCache j: cacheStore.getJournals()) {
            if (j.getDelegateName().equals("nl.telvevel.ibabsandroid.cachingdataadapter.ItemSigningCache")) {
                if (j.hasPendingEntries()) {
                    result = new ArrayList<>();
                    // The count comes from the controller's item signings, not from the journal:
                    // with 5 signings of which 2 are WAITING, the "Parafering" type gets an unread
                    // count of 2.
                    for (ItemSigning s : App.getController().getItemSignings(true)) {
                        if (s.getUserState().equals(ItemSigningUser.InitialingState.WAITING)) {
                            result.add(s);
                        }
                    }
                }
            }
        }

        // A null result means no pending item-signing entries were found, so the unread counts
        // keep whatever the cached list holds.
        if (null!=result) {
            for (AgendaType t : agendaTypes) {
                if (t.getName().equals("Parafering")) {
                    t.setUnreadCount(result.size());
                }
            }
        }

        return agendaTypes;
    }

}
