/*
 * Passes each journal cache change on to its controller, which then starts the journal sync if the
 * network and login state allow it.
 */
package nl.telvevel.ibabsandroid.application;

import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCacheListener;

class ApplicationJournalListener implements JournalCacheListener {

    final ApplicationController controller;

    ApplicationJournalListener( ApplicationController controller ) {
        this.controller = controller;
    }

    @Override
    public void onCacheChanged( JournalCache c ) {
        controller.onJournalSyncRequested( c );
    }

}
