package nl.telvevel.ibabsandroid.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.services.sync.AgendaDocumentsSyncTask;
import nl.telvevel.ibabsandroid.services.sync.AgendaTypesSyncTask;
import nl.telvevel.ibabsandroid.services.sync.DocumentSyncTask;
import nl.telvevel.ibabsandroid.services.sync.ItemSigningSyncTask;
import nl.telvevel.ibabsandroid.services.sync.MeetingIdsSyncTask;
import nl.telvevel.ibabsandroid.services.sync.PersonalFolderSyncTask;
import nl.telvevel.ibabsandroid.services.sync.SyncTask;

/**
 * Background prefetch into the cache: agenda types with their agendas, the meetings of the coming
 * week with their documents, the personal folder and the item signings waiting for the user. Runs
 * the sync tasks one after the other on a worker thread, only when the server allows this client
 * to cache, and stops itself when done or when stop() is called.
 */
public class CacheDataService extends Service {

    /**
     * These are static so stop() and canStart() work without a reference to the service. They are
     * volatile so the worker thread sees stop() at its next check.
     */
    private static volatile boolean running;
    private static volatile boolean stopRequested;
    private static volatile CacheDataService instance;

    /**
     * One run at a time.
     */
    public static boolean canStart() {
        return !running;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * Ends the run after the step in progress.
     */
    public static void stop() {
        stopRequested = true;
        CacheDataService service = instance;
        if (service != null) {
            service.stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so this check and the set below need no lock. A
        // start while a run is in progress starts no second thread.
        if (running) {
            return START_NOT_STICKY;
        }
        running = true;
        stopRequested = false;
        instance = this;
        // The tasks block, and onStartCommand must return quickly on the main thread, so the run
        // gets its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronize();
                } catch (Exception e) {
                    AppLogger.logException(e, "Caching data failed");
                } finally {
                    // Cleared in finally, so a failed or stopped run still lets the next start
                    // through.
                    running = false;
                    stopSelf();
                }
            }
        }, "CacheDataService").start();
        return START_NOT_STICKY;
    }

    private void synchronize() {
        ApplicationController controller = App.getController();
        // SyncTask keeps these statically; they must be set before any task executes.
        SyncTask.setAppContainer(controller);
        SyncTask.setCacheDataService(this);
        // A null answer counts as not allowed.
        if (!Boolean.TRUE.equals(controller.getRepositoryProvider().isLoggedIn())) {
            AppLogger.debug("This client may not cache; no prefetch.");
            return;
        }
        SyncTask[] tasks = {new AgendaTypesSyncTask(), new MeetingIdsSyncTask(), new PersonalFolderSyncTask(),
                new ItemSigningSyncTask()};
        for (SyncTask task : tasks) {
            // Checked only between tasks, so a task already executing runs to its end.
            if (stopRequested) {
                return;
            }
            task.execute();
        }
    }

    /**
     * Fetches each document and its annotations into the cache.
     */
    public void cacheDocuments(List<Document> documents) {
        // A null list does nothing.
        if (documents == null) {
            return;
        }
        for (Document document : documents) {
            if (stopRequested) {
                return;
            }
            // Documents are fetched one by one on the calling thread, so a stop takes effect
            // before the next document.
            new DocumentSyncTask(document.getId()).execute();
        }
    }

    /**
     * Fetches the documents of a meeting's agenda into the cache.
     */
    public void cacheMeeting(String meetingId) {
        if (!stopRequested) {
            new AgendaDocumentsSyncTask(meetingId).execute();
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
