/*
 * Callback run synchronously after each entry a JournalCache stores.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

public interface JournalCacheListener {
	void onCacheChanged(JournalCache journal);
}
