package com.elrero.opensslwrapper;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class JNILogger.
 * 
 * Redirect to logging mechanism given by host application.
 */
public final class JNILogger {

  /** APPLICATION LOGGER. */
  private static Logger mLogger;

  /**
   * Only static members; the class is never instantiated.
   */
  private JNILogger() {

  } // No public constructor for this class.

  /**
   * setLogger: the method which will be used by the applications.
   * 
   * Lets the application provide its own Java Logger implementation; every
   * message passed to {@link #log(int, String, String)} is also forwarded to
   * it.
   * 
   * @param aLogger
   *          The instance of the application logger
   */
  public static void setLogger(Logger aLogger) {

    // Passing null turns off forwarding; Android logging still happens.
    JNILogger.mLogger = aLogger;
  }

  /**
   * getLogger: returns the logger given by the host application.
   * 
   * @return The instance of the application logger
   */
  public static Logger getLogger() {

    return mLogger;
  }

  /**
   * Log via {@link Log#v(String, String)}, {@link Log#d(String, String)},
   * {@link Log#i(String, String)}, {@link Log#w(String, String)} or
   * {@link Log#e(String, String)}.
   * 
   * @param priority
   *          the priority
   * @param tag
   *          the tag
   * @param msg
   *          the message
   */
  public static void log(int priority, String tag, String msg) {

    if (mLogger != null) {
      // The forwarded message always uses Level.INFO whatever the priority, with the priority
      // number folded into the text.
      mLogger.log(Level.INFO, priority + " - " + tag + " : " + msg);
    }

    switch (priority) {
    case Log.VERBOSE:
      Log.v(tag, msg);
      break;
    case Log.DEBUG:
      Log.d(tag, msg);
      break;
    case Log.INFO:
      Log.i(tag, msg);
      break;
    case Log.WARN:
      Log.w(tag, msg);
      break;
    case Log.ERROR:
      Log.e(tag, msg);
      break;
    // Any priority that is not one of the five levels, such as ASSERT, is logged at debug level.
    default:
      Log.d(tag, msg);
      break; // default is DEBUG
    }

  }

}
