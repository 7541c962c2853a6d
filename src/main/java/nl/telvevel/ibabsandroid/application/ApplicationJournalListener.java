package nl.telvevel.ibabsandroid.application;

import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

/**
 * Forwards journal-cache change notices to the controller, which then tries to start a journal
 * sync.
 */
class ApplicationJournalListener implements JournalCache.JournalCacheListener {

    final ApplicationController controller;

    ApplicationJournalListener( ApplicationController controller ) {
        this.controller = controller;
    }

    @Override
    public void onCacheChanged( JournalCache.SyncRequest c ) {
        controller.onJournalSyncRequested( c );
    }

}
