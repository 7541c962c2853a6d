package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalEntry;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalEntryHandler;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaRepository;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;

/**
 * Caching wrapper over an AgendaRepository. Agendas, the agendas of a type and an agenda's
 * authorization are kept in the shared CacheStore; item notes are written to a journal keyed by
 * agenda id and replayed to the delegate, and reads lay the pending notes over the cached agenda.
 */
public class AgendaCache implements AgendaRepository, JournalEntryHandler {

    final AgendaRepository delegate;
    private JournalCache journal;

    AgendaCache(AgendaRepository delegate) {
        this.delegate = delegate;
        // A failure to create the journal is only logged, not thrown to the caller.
        try {
            journal = CachingDataAdapter.getCacheStore().createJournal(AgendaCache.class);
            // This cache receives the journal's entries and replays them to the delegate.
            journal.setDelegate(this);
        } catch (Exception e) {
            AppLogger.debug("getCacheStore exception:" + e.getMessage());
        }
    }

    @Override
    public Agenda findById(String id) {
        // The key "get-agenda-<id>" must match the one handleUpdate reloads.
        Agenda agenda = (Agenda) CachingDataAdapter.getCacheStore().getOrRetrieve("get-agenda-" + id, new AgendaLoader(this, id));
        return applyPendingNotes(agenda);
    }

    @Override
    public List<Agenda> findAll() {
        // Not cached: every call reaches the delegate.
        return delegate.findAll();
    }

    @Override
    public ArrayList<Agenda> findByType(final AgendaType type) {
        List<Agenda> agendas = CachingDataAdapter.getCacheStore().getList("get-agendas-" + type.getId(), new Callable<List<Agenda>>() {
            @Override
            public List<Agenda> call() {
                return delegate.findByType(type);
            }
        });
        // A new ArrayList because the interface returns one; a null from the store stays null.
        return agendas != null ? new ArrayList<Agenda>(agendas) : null;
    }

    @Override
    public Authorization getAuthorization(Agenda agenda) {
        return getAuthorizationById(agenda.getId());
    }

    @Override
    public Authorization getAuthorizationById(final String id) {
        return CachingDataAdapter.getCacheStore().getOrRetrieve("get-authorization-" + id, new Callable<Authorization>() {
            @Override
            public Authorization call() {
                return delegate.getAuthorizationById(id);
            }
        });
    }

    @Override
    public Boolean checkAccess(String agendaId, String agendaItemId, String annotation) {
        // Goes straight to the delegate; handleUpdate sends journaled notes through this same
        // call.
        return delegate.checkAccess(agendaId, agendaItemId, annotation);
    }

    @Override
    public Boolean saveItemAnnotation(Agenda agenda, AgendaItem item, String annotation) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("agendaId", agenda.getId());
        data.put("itemId", item.getId());
        data.put("note", annotation);
        // The note is not sent here: it is journaled under the agenda id and sent later through
        // handleUpdate, so this returns the journal's result.
        return journal.update(agenda.getId(), data);
    }

    private Agenda applyPendingNotes(Agenda agenda) {
        if (agenda != null && agenda.getItems() != null && journal.hasEntryFor(agenda.getId())) {
            // Entries are applied in the journal's order, so for an item noted twice the later
            // entry wins.
            for (JournalEntry entry : journal.getPendingEntries(agenda.getId())) {
                HashMap data = (HashMap) entry.getData();
                for (AgendaItem item : agenda.getItems()) {
                    // An entry for an item that is not in this agenda changes nothing.
                    if (item.getId().equals(data.get("itemId"))) {
                        item.setUserAnnotation((String) data.get("note"));
                    }
                }
            }
        }
        return agenda;
    }

    @Override
    public Boolean handleInsert(JournalEntry entry) {
        // Inserts are replayed like updates: the entry's note is sent.
        return handleUpdate(entry);
    }

    @Override
    public Boolean handleUpdate(JournalEntry entry) {
        HashMap data = (HashMap) entry.getData();
        String agendaId = (String) data.get("agendaId");
        // Sending the note is a checkAccess call with the note; its result goes back to the
        // journal as it is.
        Boolean result = delegate.checkAccess(agendaId, (String) data.get("itemId"), (String) data.get("note"));
        // After a successful send a cached agenda is reloaded (max age 0), so it holds the note.
        CacheStore store = CachingDataAdapter.getCacheStore();
        // Only an agenda that is already cached is reloaded, so a send never fetches one that was
        // not cached.
        if (result != null && result && store.getObject("get-agenda-" + agendaId) != null) {
            store.getOrRetrieve("get-agenda-" + agendaId, new AgendaLoader(this, agendaId), 0);
        }
        return result;
    }

    @Override
    public Boolean handleDelete(JournalEntry entry) {
        // Deletes are replayed like updates as well: the entry's note is sent.
        return handleUpdate(entry);
    }
}
