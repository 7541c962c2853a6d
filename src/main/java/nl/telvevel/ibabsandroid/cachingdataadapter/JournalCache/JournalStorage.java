/*
 * Persistence behind JournalCache: setOwnerClass and setUser choose where entries live, then
 * entries are added, queried by key, and taken one at a time for replay.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

import java.util.List;

public interface JournalStorage {
	@SuppressWarnings("rawtypes")
	void setOwnerClass (Class delegateClass);
	void setUser(String environmentKey);
	
	Boolean insertEntry(JournalEntry entry);
	Boolean removeEntry(JournalEntry entry);
	Boolean hasPendingEntries();
	Boolean hasEntryFor(String key);
	List<JournalEntry> getAllEntries();
	List<JournalEntry> getPendingEntries(String key);
	JournalEntry getNextEntry();
}
