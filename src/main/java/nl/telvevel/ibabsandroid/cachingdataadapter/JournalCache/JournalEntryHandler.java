/*
 * Receives replayed journal entries; returning true lets the journal drop the entry.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

public interface JournalEntryHandler {
	Boolean handleInsert(JournalEntry je);
	Boolean handleUpdate(JournalEntry je);
	Boolean handleDelete(JournalEntry je);
}
