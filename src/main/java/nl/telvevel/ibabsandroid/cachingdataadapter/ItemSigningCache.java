/*
 * Wraps an item-signing repository with a read cache and a write journal, so a user's vote is
 * stored locally first and sent later. Loads go through the shared cache store with a task that
 * reads the wrapped source, and pending journal data is then laid over the result. Saves only
 * record an update in the journal. When the journal replays an entry, each handler action sends it
 * to the source and, on success, refreshes cached data.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalEntry;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalEntryHandler;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningRepository;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser;
import nl.telvevel.ibabsandroid.remote.ApiUtils;

public class ItemSigningCache implements JournalEntryHandler, ItemSigningRepository {

	/**
	 * Package-visible because the two task classes read it directly.
	 */
	ItemSigningRepository source;
	private JournalCache journal;
	
	ItemSigningCache(ItemSigningRepository source) {
		this.source = source;
		try {
			// The journal is created for this class and this object is set as its delegate, so
			// syncNextEntry replays entries here.
			this.journal = CachingDataAdapter.getCacheStore().createJournal(ItemSigningCache.class);
			this.journal.setDelegate(this);
		} catch (Exception e) {
			AppLogger.debug("getCacheStore exception:" + e.getMessage());
		}
	}

	@Override
	public Boolean saveItemSigning(ItemSigning i) {
		// The vote is copied onto the current user's row before journaling, so the stored copy
		// already carries the new states.
		i = applyUserDecision(i);
		// Nothing is sent here. The result only says whether the journal row was stored, keyed by
		// the signing id that mergePendingEntries later looks up.
		return this.journal.update(i.getId(), i);
	}

	@Override
	public ItemSigning loadItemSigning(String transactionId, boolean forceFetch) {
		ItemSigning item;
		GetItemSigningTask task = new GetItemSigningTask(this, transactionId, forceFetch);
		String cacheKey = "GetParaaf-" + transactionId;
		// With forceFetch a max age of 0L is passed, so the item is fetched again.
		if (forceFetch) {
			item = (ItemSigning) CachingDataAdapter.getCacheStore().getOrRetrieve(cacheKey, task, 0L);
		} else {
			item = (ItemSigning) CachingDataAdapter.getCacheStore().getOrRetrieve(cacheKey, task);
		}
		return mergePendingEntries(item);
	}

	@Override
	public List<ItemSigning> loadItemSignings(boolean forceFetch) {
		List<ItemSigning> signings;
		GetAllItemSigningsTask task = new GetAllItemSigningsTask(this, forceFetch);
		if (forceFetch) {
			signings = CachingDataAdapter.getCacheStore().getList("GetAlleParafen", task, 0L); 
		} else {
			signings = CachingDataAdapter.getCacheStore().getList("GetAlleParafen", task);			
		}
		if (signings != null)
			Collections.sort(signings, ItemSigning.SortByUserState);
		return mergeJournalStates(signings);
	}

	private ItemSigning applyUserDecision(ItemSigning item) {
		// Only the first user flagged as current is changed, then the loop stops; with no such
		// user the item comes back untouched. Agreed true sets APPROVED on both the user row and
		// the item, and false sets REJECTED.
		for (ItemSigningUser iu: item.getItemSigningUsers()) {
			if (iu.getIsCurrentUser()) {
				ApiUtils.callMethod("setRemark", iu, item.getUserRemark());
				ApiUtils.callMethod("setProcessData", iu, new Date());
				if (item.getAgreed()) {
					ApiUtils.callMethod("setInitialingStateInt", iu, ItemSigningUser.InitialingState.APPROVED);
					ApiUtils.callMethod("setUserState", item, ItemSigningUser.InitialingState.APPROVED);
				} else {
					ApiUtils.callMethod("setInitialingStateInt", iu, ItemSigningUser.InitialingState.REJECTED);
					ApiUtils.callMethod("setUserState", item, ItemSigningUser.InitialingState.REJECTED);					
				}
				break;
			}
		}
		return item;
	}

	private ItemSigning mergePendingEntries(ItemSigning signing) {
		if (signing != null && this.journal.hasEntryFor(signing.getId())) {
			AppLogger.info("Merge pending entries " + signing.getId());
			for (JournalEntry entry : this.journal.getPendingEntries(signing.getId())) {
				ItemSigning pending = (ItemSigning) entry.getData();
				if (pending != null) {
					AppLogger.info("Journal cached item signing for " + pending.getId());
					// Entries come in id order, so the last non-null one wins: with journaled
					// copies from ids 3 and 7, the copy from 7 is returned.
					signing = pending;
				}
			}
		}
	
		return signing;
	}

	private List<ItemSigning> mergeJournalStates(List<ItemSigning> item) {
		if (!this.journal.hasPendingEntries()) return item;
		
		List<JournalEntry> jes = this.journal.getAllEntries();
		for (JournalEntry je : jes) {
			try {
				// Only the user state is copied onto matching list items, and other fields stay as
				// fetched. Entries run in id order, so the newest entry for an id sets the final
				// state. A bad entry is logged and skipped.
				ItemSigning journalItem = (ItemSigning) je.getData();
				if (journalItem != null) {
					for (ItemSigning ii: item) {
						if (ii.getId().equals(journalItem.getId())) {
							ii.setUserState(journalItem.getUserState());
						}
					}
					AppLogger.info("Journal cached item signing for item signings");
				}
			} catch (Exception e) {
				AppLogger.error(e, e.getMessage());
			}
		}

		return item;
	}
	
	@Override
	public Boolean handleInsert(JournalEntry je) {
		// Insert, update and delete all send the stored signing to the source as a save.
		return handleUpdate(je);
	}

	@Override
	public Boolean handleUpdate(JournalEntry je) {
		return refreshed(this.source.saveItemSigning((ItemSigning) je.getData()));
	}

	/**
	 * After a successful send a cached list and the menu's agenda types (with the count of
	 * waiting signings) are reloaded (max age 0), so they show the vote.
	 */
	private Boolean refreshed(Boolean result) {
		CacheStore store = CachingDataAdapter.getCacheStore();
		// Reloads only after a true result and only when a list is already cached, so an uncached
		// list is not fetched here.
		if (result != null && result && store.getObject("GetAlleParafen") != null) {
			store.getList("GetAlleParafen", new GetAllItemSigningsTask(this, true), 0L);
			store.getList("get-all-agendatypes", new AgendaTypesLoader(
					(AgendaTypeCache) CachingDataAdapter.getInstance().getAgendaTypeRepository()), 0L);
		}
		return result;
	}

	@Override
	public Boolean handleDelete(JournalEntry je) {
		return handleUpdate(je);
	}
}
