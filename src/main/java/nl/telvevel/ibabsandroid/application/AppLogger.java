/*
 * Static logging front end over Timber. The log, debug, info, warning and error methods pass the
 * message and any format arguments to the matching Timber level, while registerApp, trackScreen
 * and logEvent have empty bodies and do nothing.
 */
package nl.telvevel.ibabsandroid.application;

import timber.log.Timber;

public class AppLogger {

    public static void registerApp(App app) {
    }

    public static void trackScreen(String screenName) {
    }

    public static void logEvent(int priority, String tag, String message) {
    }

    public static void log(int priority, String tag, String message) {
        // Timber.tag applies only to the next log call, so the tag and the message are set back to
        // back.
        Timber.tag(tag);
        Timber.log(priority, message);
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void log(String key, Object value) {
        // Formats as "key: value", and a null value prints as "null".
        Timber.d("%s: %s", key, value);
    }

    public static void d(String message) {
        Timber.d(message);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void verbose(String message) {
        Timber.v(message);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void logInfo(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warning(String message) {
        Timber.w(message);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(String message, Throwable t) {
        Timber.e(t, message);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logError(String message) {
        Timber.e(message);
    }

    public static void logError(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logException(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void exception(Throwable t, String message) {
        Timber.e(t, message);
    }
}
