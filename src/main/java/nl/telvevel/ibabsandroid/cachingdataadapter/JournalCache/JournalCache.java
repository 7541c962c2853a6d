/*
 * Keeps a queue of pending changes in a pluggable storage and replays them to a handler. Callers
 * record insert, update or delete entries, and each stored write notifies the listeners.
 * syncNextEntry then takes the next entry from storage, dispatches it by action to the delegate,
 * and removes it only when the delegate returns true. setDelegate must be called before syncing.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

import com.valmelix.FPReflect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.AppLogger;

public class JournalCache {
	Class<? extends JournalEntryHandler> delegateClass;
	
	JournalEntryHandler delegate;
	List<JournalCacheListener> listeners = new ArrayList<JournalCacheListener>();
	JournalStorage storage;

	public String getDelegateName() {
		return FPReflect.getName(this.delegateClass);
	}
	
	public JournalCache(Class<? extends JournalStorage> storageClass, 
			Class<? extends JournalEntryHandler> delegateClass,
			String environmentKey) throws IllegalAccessException, InstantiationException {
		this.delegateClass = delegateClass;
		// The storage is built through its no-argument constructor. setOwnerClass runs before
		// setUser because the SQLite storage builds its file name from the owner class when
		// setUser opens the file.
		storage = storageClass.newInstance();
		storage.setOwnerClass(delegateClass);
		setUser(environmentKey);
	}

	public void setDelegate(JournalEntryHandler delegate) {
		this.delegate = delegate;
	}
	
	public void setUser(String environmentKey) {
		this.storage.setUser(environmentKey);
	}
	
	public <T extends Serializable> Boolean insert(String key, T data) {
		return record(Action.INSERT, key, data);
	}

	public <T extends Serializable> Boolean update(String key, T data) {
		return record(Action.UPDATE, key, data);
	}

	public <T extends Serializable> Boolean delete(String key, T data) {
		return record(Action.DELETE, key, data);
	}

	private <T extends Serializable> Boolean record(Action action, String key, T data) {
		JournalEntry entry = new JournalEntry(action, key, data);
		// Listeners hear only of rows that were stored; a failed write just returns false.
		if (this.storage.insertEntry(entry)) {
			notifyListeners();
			return true;
		}
		return false;
	}

	public Boolean hasPendingEntries() {
		return this.storage.hasPendingEntries();
	}
	
	public Boolean hasEntryFor(String key) {
		return this.storage.hasEntryFor(key);
	}

	public List<JournalEntry> getAllEntries() {
		return this.storage.getAllEntries();
	}

	public List<JournalEntry> getPendingEntries(String key) {
		return this.storage.getPendingEntries(key);
	}

	public Boolean syncNextEntry() throws Exception {
		if (this.delegate == null) {
			throw new Exception("No journal storage delegate!");
		}
		
		Boolean result = false;
		JournalEntry entry = this.storage.getNextEntry();
		// An empty journal gives false, the same as a failed send.
		if (entry == null) {
			return result;
		}
		
		switch (entry.getAction()) {
			case INSERT:
				result = this.delegate.handleInsert(entry);
				break;
			case UPDATE:
				result = this.delegate.handleUpdate(entry);
				break;
			case DELETE:
				result = this.delegate.handleDelete(entry);
				break;
		}
		
		AppLogger.info("SyncEntry result:" + result);
		// False or null keeps the entry, so the same entry is retried on the next call and later
		// entries wait behind it.
		if (result != null && result) {
			this.storage.removeEntry(entry);
		}
		return result;
	}
	
	public void addListener(JournalCacheListener listener)
	{
		this.listeners.add(listener);
	}
	
	void notifyListeners()
	{
		for (JournalCacheListener l: listeners)
		{
			l.onCacheChanged(this);
		}
	}
}
