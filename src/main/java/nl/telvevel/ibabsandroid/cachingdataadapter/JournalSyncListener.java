/*
 * CacheStore puts one instance on each journal it creates; when a journal reports a change, it
 * logs the journal's delegate name and forwards the journal to every listener added through
 * addSyncListener.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCacheListener;

class JournalSyncListener implements JournalCacheListener {
    final CacheStore cacheStore;

    JournalSyncListener(CacheStore cacheStore) {
        this.cacheStore = cacheStore;
    }

    @Override
    public void onCacheChanged(JournalCache cache) {
        AppLogger.info("Journal wants to sync: " + cache.getDelegateName());

        // Listeners are called in the order they were added, on the thread that reported the
        // change.
        for (JournalCacheListener l : cacheStore.syncListeners) {
            l.onCacheChanged(cache);
        }
    }
}
