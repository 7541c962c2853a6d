/*
 * Builds SSLSocket objects that carry the factory's trust manager, TLS 1.2 flag and client
 * certificate settings, through one shared instance handed out by getDefault. The client
 * certificate is a PKCS12 blob plus password; getKeyStoreEntry turns it into a private key entry
 * on demand and caches it, and setClientCertificate clears that cache when the bytes change. The
 * createSocket overloads that take a host or address end in the four-argument InetAddress variant,
 * which builds an empty SSLSocket, calls init with the connection and certificate settings, then
 * attaches the trust manager.
 */
package com.elrero.opensslwrapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.X509TrustManager;

public class SSLSocketFactory extends javax.net.ssl.SSLSocketFactory {
  /**
   * Settings changed through this shared instance apply to every later socket any caller creates
   * from it.
   */
  static SSLSocketFactory instance = new SSLSocketFactory();

  public static synchronized SSLSocketFactory getDefault() {
    return instance;
  }

  X509TrustManager tm;

  KeyStore.PrivateKeyEntry keyStoreEntry;
  /**
   * True when the last unpack attempt returned null, so the next getKeyStoreEntry call tries again
   * instead of keeping the failure.
   */
  boolean keyStoreError;
  public KeyStore.PrivateKeyEntry getKeyStoreEntry() {
    // Yields null when unpacking is switched off or no certificate has been set.
    if (unpackPKCS12 && clientCertificate != null) {
      // The first call unpacks the blob, and later calls reuse the cached entry. If an attempt
      // yields null, the error flag makes the following call unpack again.
      keyStoreEntry = (keyStoreEntry == null || keyStoreError)
          ? SSLSocket.createKeyStoreEntry(clientCertificate, clientCertificatePassword)
          : keyStoreEntry;
      keyStoreError = keyStoreEntry == null;
    } else
      return null;
    return keyStoreEntry;
  }


  boolean forceTLSv12;
  boolean unpackPKCS12 = true;
  byte[] clientCertificate;
  String clientCertificatePassword;

  @Override
  public String[] getDefaultCipherSuites() {
    return new String[0];
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return new String[0];
  }

  @Override
  public SSLSocket createSocket() throws IOException {
    // Builds an unconnected socket, passing the certificate settings through the constructor
    // rather than init.
    SSLSocket socket = new SSLSocket(clientCertificate, clientCertificatePassword, unpackPKCS12, getKeyStoreEntry());
    socket.setTrustManager(tm);
    return socket;
  }

  @Override
  public SSLSocket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    // An SSLSocket from this package is initialised in place toward host and port, with no local
    // address (null, 0).
    if (s instanceof SSLSocket) {
      SSLSocket socket = (SSLSocket) s;
      socket.init(
          InetAddress.getByName(host), port,
          null, 0, forceTLSv12, clientCertificate, clientCertificatePassword, unpackPKCS12, getKeyStoreEntry());
      return socket;
    }
    else {
      // Any other socket is closed if still open and replaced by a new SSLSocket to the same host
      // and port.
      if (!s.isClosed()) {
        s.close();
      }
      return createSocket(host, port);
    }
  }

  @Override
  public SSLSocket createSocket(String host, int port) throws IOException {
    return createSocket(InetAddress.getByName(host), port, null, 0);
  }

  @Override
  public SSLSocket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return createSocket(InetAddress.getByName(host), port, localHost, localPort);
  }

  @Override
  public SSLSocket createSocket(InetAddress host, int port) throws IOException {
    return createSocket(host, port, null, 0);
  }

  @Override
  public SSLSocket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    // The constructor receives nulls and false, and the certificate settings arrive through init
    // on the next line instead.
    SSLSocket socket = new SSLSocket(null, null, false, null);
    socket.init(address, port, localAddress, localPort, forceTLSv12, clientCertificate, clientCertificatePassword, unpackPKCS12, getKeyStoreEntry());
    socket.setTrustManager(tm);
    return socket;
  }

  public void setTrustManager(X509TrustManager tm) {
    this.tm = tm;
  }

  public X509TrustManager getTrustManager() {
    return tm;
  }

  public void setForceTLSv12(boolean forceTLSv12) { this.forceTLSv12 = forceTLSv12; }

  public boolean getForceTLSv12() { return forceTLSv12; }

  public void setUnpackPKCS12(boolean unpackPKCS12) { this.unpackPKCS12 = unpackPKCS12; }

  public boolean getUnpackPKCS12() { return unpackPKCS12; }

  /**
   * @param clientCertificate PKCS12 blob
   */
  public void setClientCertificate(byte[] clientCertificate) {
    // Setting identical bytes again keeps the cached entry. A first or different blob resets the
    // cache and the error flag, so the next getKeyStoreEntry unpacks it.
    if (this.clientCertificate == null || !Arrays.equals(this.clientCertificate, clientCertificate) ) {
      this.keyStoreError = false;
      this.keyStoreEntry = null;
      this.clientCertificate = clientCertificate;
    }
  }

  public byte[] getClientCertificate() { return clientCertificate; }

  public void setClientCertificatePassword(String clientCertificatePassword) { this.clientCertificatePassword = clientCertificatePassword; }

  public String getClientCertificatePassword() { return clientCertificatePassword; }

}
