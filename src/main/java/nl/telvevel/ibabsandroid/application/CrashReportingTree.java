/*
 * Timber tree planted by App. Every entry goes to AppLogger.logEvent, and entries whose priority
 * is not VERBOSE, DEBUG or INFO (2 to 4), such as WARN or ERROR, also go to AppLog.error with
 * their throwable.
 */
package nl.telvevel.ibabsandroid.application;

import com.valmelix.logger.AppLog;

public class CrashReportingTree extends timber.log.Timber.Tree {
    public CrashReportingTree() {
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        AppLogger.logEvent(priority, tag, message);
        // Only levels above INFO (2, 3 and 4) are passed on
        if(priority != 2 && priority != 3 && priority != 4) {
            AppLog.error("CrashReportingTree", message, t);
        }

    }
}
