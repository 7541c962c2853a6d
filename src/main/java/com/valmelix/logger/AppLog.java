package com.valmelix.logger;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import android.content.Context;
import android.util.Log;

import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.elrero.opensslwrapper.JNILogger;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class wrapper for Android's <code>{@link Log}</code> that routes messages
 * through {@link RemoteLogger}.
 */
public final class AppLog {

    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = android.util.Log.DEBUG;

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = android.util.Log.INFO;

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = android.util.Log.WARN;

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * Priority constant for the println method.
     */
    public static final int ASSERT = android.util.Log.ASSERT;

    // these objects are null until init sets up the logger
    private volatile static Logger mLogger;
    /**
     * This handler is set only in enterprise builds; flushLogs checks mLogger because the two are
     * set together.
     */
    private volatile static LogHandler mLogHandler;

    // used to indicate if logs need to be eliminated
    static boolean sNOLOG;

    static {
        // isNoLog always returns false, so sNOLOG starts false and only noKeyFallback sets it
        // again.
        sNOLOG = isNoLog();
    }

    private AppLog() {
    }

    /**
     * Initializes the logging system. It is ok to call this again, the second
     * request is ignored.
     * 
     * @param isEnterpriseBuild
     *            if true, sets it up for logging
     */
    public static synchronized void init(final boolean isEnterpriseBuild, Context context) {
        // When both are null, as after a non-enterprise call, each later call runs the setup
        // again, so the second call is ignored only for enterprise builds.
        if (mLogger == null || mLogHandler == null) {
            // The native no-log flag is set before either branch, so it also applies in builds
            // that set up no Java logger.
            RemoteLogger.nativeSetNoLog(isNoLog());
            if (isEnterpriseBuild) {
                mLogger = Logger.getLogger("MI-Zone");
                mLogHandler = new LogHandler();

                mLogger.addHandler(mLogHandler);
                // keep records away from the parent handlers
                mLogger.setUseParentHandlers(false);
                // for JNILogger to log to declared loggers
                JNILogger.setLogger(mLogger);
            } else {
                // Non-enterprise builds keep both null, so fileLog and flushLogs do nothing there.
                noKeyFallback();
            }
        }
    }

    private static void noKeyFallback() {
        mLogger = null;
        mLogHandler = null;
        sNOLOG = false;
    }

    private static boolean isNoLog() {
        return false;
    }

    // write out logs
    public static void fileLog(String level, String description) {
        // Without init in an enterprise build, fileLog drops the message with no output.
        if (mLogger != null) {
            // Every fileLog record is logged at INFO, with the level only as text, for example
            // "WARN : disk low".
            mLogger.log(Level.INFO, String.format("%s : %s", level,
                    description));
        }
    }

    /**
     * see Log.d
     */
    public static int d(String tag, String msg) {
            return RemoteLogger.log(DEBUG, tag, msg);
    }

    /**
     * see Log.d
     */
    public static int d(String tag, String msg, Throwable tr) {
       
            return RemoteLogger.log(DEBUG, tag, msg + '\n'
                    + getStackTraceString(tr));
    
    }

    /**
     * see Log.e
     */
    public static int e(String tag, String msg) {
            return RemoteLogger.log(ERROR, tag, msg);
        
    }

    /**
     * see Log.e
     */
    public static int e(String tag, String msg, Throwable tr) {

            return RemoteLogger.log(ERROR, tag, msg + '\n'
                    + getStackTraceString(tr));
        
    }

    /** The same as d. */
    public static int debug(String tag, String msg) {
        return d(tag, msg);
    }

    /** The same as d. */
    public static int debug(String tag, String msg, Throwable tr) {
        return d(tag, msg, tr);
    }

    /** The same as e. */
    public static int error(String tag, String msg) {
        return e(tag, msg);
    }

    /** The same as e. */
    public static int error(String tag, String msg, Throwable tr) {
        return e(tag, msg, tr);
    }

    /** The same as w. */
    public static int warn(String tag, String msg) {
        return w(tag, msg);
    }

    /** The same as i. */
    public static int info(String tag, String msg) {
        return i(tag, msg);
    }

    /** Logs at the given priority (unlike println). */
    public static int log(int priority, String tag, String msg) {
        return RemoteLogger.log(priority, tag, msg);
    }

    /**
     * see Log.getStackTraceString
     */
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    /**
     * see Log.i
     */
    public static int i(String tag, String msg) {
            return RemoteLogger.log(INFO, tag, msg);
    }

    /**
     * see Log.i
     */
    public static int i(String tag, String msg, Throwable tr) {
       
            return RemoteLogger.log(INFO, tag, msg + '\n'
                    + getStackTraceString(tr));
    }

    /**
     * see Log.isLoggable
     */
    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    /**
     * see Log.i; the priority is ignored
     */
    public static int println(int priority, String tag, String msg) {
        // The priority argument is ignored and INFO is always used.
        return RemoteLogger.log(INFO, tag, msg);
    }

    /**
     * see Log.v
     */
    public static int v(String tag, String msg) {

            return RemoteLogger.log(VERBOSE, tag, msg);
    }

    /**
     * see Log.v
     */
    public static int v(String tag, String msg, Throwable tr) {
            return RemoteLogger.log(VERBOSE, tag, msg + '\n'
                    + getStackTraceString(tr));
    }

    /**
     * see Log.w
     */
    public static int w(String tag, Throwable tr) {
 

            return RemoteLogger.log(WARN, tag, getStackTraceString(tr));
    }

    /**
     * see Log.w
     */
    public static int w(String tag, String msg) {

            return RemoteLogger.log(WARN, tag, msg);
        
    }

    /**
     * see Log.w
     */
    public static int w(String tag, String msg, Throwable tr) {
       
            return RemoteLogger.log(WARN, tag, msg + '\n'
                    + getStackTraceString(tr));
        
    }

    /**
     * see Log.wtf
     */
    public static int wtf(String tag, Throwable tr) {
            // Each wtf variant first writes an error through RemoteLogger, then calls Log.wtf,
            // which on some configurations can end the process.
            e(tag, "about to wtf with Throwable", tr);
            return android.util.Log.wtf(tag, tr);
    }

    /**
     * see Log.wtf
     */
    public static int wtf(String tag, String msg) {
            e(tag, "about to wtf: " + msg);
            return android.util.Log.wtf(tag, msg);
    }

    /**
     * see Log.wtf
     */
    public static int wtf(String tag, String msg, Throwable tr) {
     
            e(tag, "about to wtf with Throwable: " + msg, tr);
            return android.util.Log.wtf(tag, msg, tr);
        
    }

    /**
     * Logs the stack trace of the exception as a warning.
     */
    public static void printStackTrace(Exception ex) {
        w("LockSmithWrapper", ex);
    }

    public static void flushLogs() {
        if (mLogger != null) {
            // This uses mLogHandler though only mLogger is checked; init sets both together.
            mLogHandler.flush();
        }
    }

    /**
     * Flushes the logs and exits with the status after a short delay.
     * 
     * @param status
     *            the exit status
     */
    public static void exit(final int status) {
    	// The key store forgets the key before the delayed exit.
    	KeyGate.clear();
    	// The exit waits 100 ms so queued log work can run before flushLogs and System.exit.
    	LockSmithWrapper.postDelayed(new Runnable() {
			
    		@SuppressFBWarnings(value = "DM_EXIT", 
					justification = "Just replacing System.exit call to allow app session to end and flush logs.")
			@Override
			public void run() {
    			flushLogs();
				System.exit(status);
			}
		}, 100L);
    }

    /**
     * Print a character array to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the character array to be printed.
     */
    public static void print(PrintStream from, char[] x) {
        // System.out goes to INFO and System.err goes to ERROR. Any other stream is written
        // directly. Each print call becomes its own log line, with no newline joining.
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), new String(x));
        } else {
            from.print(x);
        }
    }

    /**
     * Print a character to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the character to be printed.
     */
    public static void print(PrintStream from, char x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.print(x);
        }
    }

    /**
     * Print a double to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the double to be printed.
     */
    public static void print(PrintStream from, double x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.print(x);
        }
    }

    /**
     * Print a float to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the float to be printed.
     */
    public static void print(PrintStream from, float x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.print(x);
        }
    }

    /**
     * Print an int to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the integer to be printed.
     */
    public static void print(PrintStream from, int x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.print(x);
        }
    }

    /**
     * Print a long to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the long to be printed.
     */
    public static void print(PrintStream from, long x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.print(x);
        }
    }

    /**
     * Print an Object to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the object to be printed.
     */
    public static void print(PrintStream from, Object x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.print(x);
        }
    }

    /**
     * Print a String to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the string to be printed.
     */
    public static void print(PrintStream from, String x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), x);
        } else {
            from.print(x);
        }
    }

    /**
     * Print a boolean to the supplied stream, or to the log for
     * System.out and System.err.
     * 
     * @param x the boolean to be printed.
     */
    public static void print(PrintStream from, boolean x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.print(x);
        }
    }

    /**
     * Print a character array, and add a newline to the end.
     * 
     * @param x the character array to be printed.
     */
    public static void println(PrintStream from, char[] x) {
        // In the log path println adds no newline of its own, because each log call is already a
        // separate line.
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), new String(x));
        } else {
            from.println(x);
        }
    }

    /**
     * Print a character, and add a newline to the end.
     * 
     * @param x the character to be printed.
     */
    public static void println(PrintStream from, char x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.println(x);
        }
    }

    /**
     * Print a double, and add a newline to the end.
     * 
     * @param x the double to be printed.
     */
    public static void println(PrintStream from, double x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.println(x);
        }
    }

    /**
     * Print a float, and add a newline to the end.
     * 
     * @param x the float to be printed.
     */
    public static void println(PrintStream from, float x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.println(x);
        }
    }

    /**
     * Print an integer, and add a newline to the end.
     * 
     * @param x the int to be printed.
     */
    public static void println(PrintStream from, int x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.println(x);
        }
    }

    /**
     * Print an long, and add a newline to the end.
     * 
     * @param x the long to be printed.
     */
    public static void println(PrintStream from, long x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.println(x);
        }
    }

    /**
     * Print an object, and add a newline to the end.
     * 
     * @param x the object to be printed.
     */
    public static void println(PrintStream from, Object x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.println(x);
        }
    }

    /**
     * Print a String, and add a newline to the end.
     * 
     * @param x the String to be printed.
     */
    public static void println(PrintStream from, String x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), x);
        } else {
            from.println(x);
        }
    }

    /**
     * Print a boolean, and add a newline to the end.
     * 
     * @param x the boolean to be printed.
     */
    public static void println(PrintStream from, boolean x) {
        if (from == System.out || from == System.err) {
            RemoteLogger.log((from == System.out ? INFO : ERROR), (from == System.out ? "System.out" : "System.err"), String.valueOf(x));
        } else {
            from.println(x);
        }
    }

}
