/*
 * Android helpers that copy assets into the app's files directory, load native libraries from
 * there, and export the platform's default trusted CA certificates. createCertFile writes those
 * certificates as a PEM bundle in the cache directory and records the file in cacertFile, which
 * certFileName reports. certFileName returns null until createCertFile has assigned it.
 * getNumberOfCAs counts the same certificates without writing them.
 */
package com.elrero.opensslwrapper;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class Util {

  public static final String CA_CERTS_FILE = "cacerts.pem";
  public static final String DEFAULT_ENCODING = "UTF-8";
  public static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----\n";
  /**
   * The extra newline leaves a blank line between consecutive certificates in the bundle.
   */
  public static final String END_CERT = "-----END CERTIFICATE-----\n\n";


  /**
   * Assigned by createCertFile and read by certFileName.
   */
  private static File cacertFile;

  private Util() {
  }
  /**
   * Copies a native library from assets and loads it.
   */
  public static void loadLib(Context context, String lib) {
    // A null result means the asset could not be opened or copied, so nothing is loaded and only
    // an error is logged.
    File libFile = copyFileFromAssets(context, lib);
    if (libFile != null) {
      // Makes the copy readable by all users, not just the owner, before System.load opens it by
      // absolute path.
      libFile.setReadable(true, false);
      System.load(libFile.getAbsolutePath());
    } else {
      Log.e("OpenSSLWrapper:Util", "Could not find asset : " + lib);
    }
  }

  /**
   * Copies a file from assets to application files directory. An existing file of the same size is kept.
   * Returns the copied file with absolute path, or null on failure.
   */
  public static File copyFileFromAssets(Context context, String assetPath) {
    FileOutputStream fout = null;
    try {
      InputStream is = context.getAssets().open(assetPath);
      // The destination repeats the asset path under getFilesDir, so any subdirectories in it must
      // already exist for FileOutputStream to open the file.
      File fileToCopyTo = new File(context.getFilesDir(), assetPath);
      // The existing file's length is compared with is.available(), the byte count the asset
      // stream reports as readable without blocking. If they are equal, the copy is skipped.
      if (fileToCopyTo.exists() && fileToCopyTo.length() == is.available()) {
          is.close();
          return fileToCopyTo;
      }
      fout = new FileOutputStream(fileToCopyTo);
      byte buffer[] = new byte[8192];
      int len;
      // Copies in 8 KB chunks until read returns -1.
      while ((len = is.read(buffer)) != -1) {
        fout.write(buffer, 0, len);
      }
      is.close();
      return fileToCopyTo;
    } catch (FileNotFoundException e) {
      return null;
    } catch (IOException e) {
      return null;
    } finally {
      if (fout != null) {
        try {
          fout.close();
        } catch (IOException e) {
          e.getMessage();
        }
      }
    }
  }

  /**
   * Get the CA certificate bundle file name.
   */
  public static String certFileName() {
    return cacertFile != null ? cacertFile.getAbsolutePath() : null;
  }
  public static int getNumberOfCAs() {
    int ncas = 0;
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Passing a null KeyStore makes the factory use the platform's default trust store.
      tmf.init((KeyStore)null);
      TrustManager[] trustManagers = tmf.getTrustManagers();
      for (TrustManager tm : trustManagers) {
        if (tm instanceof X509TrustManager) {
          // Adds up accepted issuers across every X509 trust manager. An exception is printed and
          // ends the count early, so it returns 0 if the failure happens before the loop.
          ncas += ((X509TrustManager) tm).getAcceptedIssuers().length;
        }
      }
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return ncas;
  }

  /**
   * Write all available CA certificates to a file. Return absolute path to the file.
   */
  public static String createCertFile(Context context) {
    FileOutputStream fout = null;
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore)null);
      TrustManager[] trustManagers = tmf.getTrustManagers();
      File cacheDir = context.getCacheDir();
      if (cacheDir == null) {
        System.out.println("getCacheDir returned null, using application cache directory");
        cacheDir = context.getCacheDir();
      }
      // cacertFile is assigned before anything is written, so certFileName reports this path even
      // if a later write fails.
      cacertFile = new File(cacheDir, CA_CERTS_FILE);
      // Opening the stream truncates any bundle from an earlier call.
      fout = new FileOutputStream(cacertFile);
      for (TrustManager tm : trustManagers) {
        if (tm instanceof X509TrustManager) {
          X509Certificate[] certs = null;
          try {
            // If one manager fails here, the error is logged and that manager is skipped while the
            // others are still written.
            certs = ((X509TrustManager) tm).getAcceptedIssuers();
          }
          catch(Exception e) {
            Log.e("OpenSSLWrapper:Util:createCertFile", "getAcceptedIssuers failed: " + e);
            e.printStackTrace();
          }
          if (certs != null) {
            for (int i = 0; i < certs.length; i++) {
              X509Certificate cert = certs[i];
              // Each certificate becomes a BEGIN marker, its DER encoding in Base64, then the END
              // marker.
              fout.write(Util.BEGIN_CERT.getBytes(Util.DEFAULT_ENCODING));
              fout.write(Util.encodeToBase64String(cert.getEncoded()));
              fout.write(Util.END_CERT.getBytes(Util.DEFAULT_ENCODING));
            }
          }
        }
      }
      return (cacertFile.getAbsolutePath());
    } catch (KeyStoreException e) {
      e.printStackTrace();
      return null;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return null;
    } catch (IOException e) {
      e.printStackTrace();
      return (null);
    } catch (CertificateEncodingException e) {
      e.printStackTrace();
      return (null);
    } finally {
      if (fout != null) {
        try {
          fout.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public static byte[] encodeToBase64String(byte[] bytes) {
    // Base64.DEFAULT wraps the output with newlines, so the END marker written after it starts on
    // its own line, and the bytes can be written straight to the stream.
    return (Base64.encode(bytes, Base64.DEFAULT));
  }
}
