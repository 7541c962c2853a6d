package com.elrero.opensslwrapper;

import android.content.Context;

import java.io.IOException;

/**
 * @hide
 * 
 *       SSL provider class that provides the initiation/init methods for the
 *       user of the library. Sets the root CA certificates that should be used
 *       by the library as truststore
 */
public final class SSLProvider {

  /**
   * Tracks whether the native layer has already been initialized.
   */
  static boolean initialized = false;

  /**
   * No public constructor for provider class.
   **/
  private SSLProvider() {
  }

  /**
   * Init: Prepares the SSL abstraction layer for usage.
   */
  public static synchronized void init() {
    // This overload loads no native libraries, so it only works after they are loaded some other
    // way.
    if (!initialized) {
      // Initialize the abstraction layer
      nativeInitSSL();
      initialized = true;
    }
  }

  /**
   * Init: Prepares the SSL abstraction layer for usage.
   * 
   * @param context
   *          Context for loading and accessing assets of the app
   */
  public static synchronized void init(Context context) {
    // Once set, the flag makes both overloads skip all work, so a later call with a context does
    // not load libraries.
    if (!initialized) {
      // Load native libraries
      Util.loadLib(context, "libcrypto.so.1.0.0");
      // libssl is loaded after libcrypto, which it depends on, and the wrapper loads last because
      // it needs both.
      Util.loadLib(context, "libssl.so.1.0.0");
      System.loadLibrary("opensslwrapper");

      // Initialize the abstraction layer
      nativeInitSSL();
      // The flag is set only after native initialization returns, so a failed load or init leaves
      // it false and a later call retries.
      initialized = true;
    }
  }

  /**
   * Sets the path to the certificates to trust.
   */
  public static synchronized void loadCerts(String aCertPath) {
    // Every call goes to the native layer; nothing here checks that init was done first or that
    // the path is non-null.
    nativeLoadCerts(aCertPath);
  }

  /**
   * <p>
   * getTimeout: Returns the socket timeout value in use by the library.
   * </p>
   */
  public static synchronized long getSocketTimeout() throws IOException {
    return nativeGetSocketTimeout();
  }

  /**
   * <p>
   * setTimeout: Sets the read/write time-out interval (in milli seconds) on
   * future requests
   * </p>
   * 
   * @param timeoutInMillis
   *          The time-out interval (in milli seconds) to set
   */
  public static synchronized void setSocketTimeout(int timeoutInMillis)
      throws IOException {
    // The value is passed straight to native code with no range check here; per the doc it applies
    // to future requests only.
    nativeSetSocketTimeout(timeoutInMillis);
  }

  /******************************************************
   ************* JNI Calls ******************************
   ******************************************************/

  /**
   * <p>
   * nativeInitSSL: Initializes the native SSL layer.
   * </p>
   */
  public static native void nativeInitSSL();

  /**
   * Loads the certificates which will be used by the library to validate
   * server.
   * 
   * @param aCertPath
   *          path to certificates to load.
   */
  public static native void nativeLoadCerts(String aCertPath);

  private static native int nativeGetSocketTimeout() throws IOException;

  private static native void nativeSetSocketTimeout(int timeoutInMillis)
      throws IOException;
}
