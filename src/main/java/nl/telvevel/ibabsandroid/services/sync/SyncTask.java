/*
 * Base for the background sync jobs. Each subclass implements execute and reaches the app
 * container and the cache service through static fields shared by every task. The two setters must
 * be called before any task runs, because the getters return whatever was stored, and
 * getAppSession dereferences the container.
 */
package nl.telvevel.ibabsandroid.services.sync;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.application.RepositoryProvider;
import nl.telvevel.ibabsandroid.services.CacheDataService;

public abstract class SyncTask {

    private static ApplicationController appContainer;
    private static CacheDataService cacheDataService;

    public static void setAppContainer(ApplicationController appContainer) {
        SyncTask.appContainer = appContainer;
    }

    public static void setCacheDataService(CacheDataService cacheDataService) {
        SyncTask.cacheDataService = cacheDataService;
    }

    public abstract void execute();

    public static ApplicationController getAppContainer() {
        return SyncTask.appContainer;
    }

    public static RepositoryProvider getAppSession() {
        return getAppContainer().getRepositoryProvider();
    }

    public static CacheDataService getCacheDataService() {
        return SyncTask.cacheDataService;
    }

    /**
     * A fixed 500 ms throttle that subclasses call between steps.
     */
    void pause() {
        sleep(500L);
    }

    void sleep(long ms) {
        try {
            // An interrupt is logged and swallowed, so the task carries on, and the thread's
            // interrupted flag is left cleared by Thread.sleep.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            AppLogger.exception(e, e.getMessage());
        }
    }


}
