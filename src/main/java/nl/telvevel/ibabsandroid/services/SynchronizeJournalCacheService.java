package nl.telvevel.ibabsandroid.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.cachingdataadapter.CachingDataAdapter;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;

/**
 * Sends what the journals hold (changes made offline) to the server, oldest first, on a worker
 * thread. A journal whose entry fails to sync is left for the next run; the service stops itself
 * when done or when stop() is called.
 */
public class SynchronizeJournalCacheService extends Service {

    private static volatile boolean running;
    private static volatile boolean stopRequested;
    private static volatile SynchronizeJournalCacheService instance;

    public static boolean isRunning() {
        return running;
    }

    /**
     * Ends the run after the entry in progress.
     */
    public static void stop() {
        stopRequested = true;
        SynchronizeJournalCacheService service = instance;
        if (service != null) {
            service.stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (running) {
            return START_NOT_STICKY;
        }
        running = true;
        stopRequested = false;
        instance = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // No catch is needed here: errors are caught per journal, and finally resets
                // running even if one escapes.
                try {
                    synchronizeJournals();
                } finally {
                    running = false;
                    stopSelf();
                }
            }
        }, "SynchronizeJournalCacheService").start();
        return START_NOT_STICKY;
    }

    private void synchronizeJournals() {
        for (JournalCache journal : CachingDataAdapter.getCacheStore().getJournals()) {
            try {
                // stopRequested is tested first, so nothing more is sent after stop(). A null from
                // either call counts as false. A journal whose entry does not sync leaves its
                // remaining entries for the next run, and the loop moves on to the next journal.
                while (!stopRequested && Boolean.TRUE.equals(journal.hasPendingEntries()) && Boolean.TRUE.equals(journal.syncNextEntry())) {
                    AppLogger.debug("Journal entry sent for %s", journal.getDelegateName());
                }
            } catch (Exception e) {
                // Only this journal is abandoned; the remaining journals are still tried.
                AppLogger.logException(e, "Sending the journal failed");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
