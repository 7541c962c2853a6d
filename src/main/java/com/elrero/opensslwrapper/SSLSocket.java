/*
 * An SSLSocket whose connection, I/O, socket options and certificate queries go through native
 * methods, while the Java side keeps the connection parameters, the pre-connect timeout and the
 * connected/closed flags. Constructors and init store the address, port and client certificate;
 * every connect variant ends in commonConnect, which either unpacks a PKCS12 blob into a private
 * key entry and sends its encoded certificate and key, or sends the raw certificate with its
 * password bytes. A native result of 1 marks the socket connected, and the server chain is then
 * checked by a custom or default X509TrustManager. Streams, getSession and getServerCertChain
 * connect on demand if the socket is not yet connected.
 */
package com.elrero.opensslwrapper;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLSocket extends javax.net.ssl.SSLSocket {
  public static final String LOG_TAG = "SSLSocket";
  public static final int VERSION = 1;
  /**
   * Read only by finalize, which treats a nonzero value as a native connection that may still need
   * nativeClose; no Java code in this class writes it.
   */
  protected long ssl;
  /**
   * Shared by all instances and built once; init with a null KeyStore makes the factory use the
   * platform's default trust store.
   */
  private static TrustManagerFactory tmFactory;

  static {
    try {
      tmFactory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmFactory.init((KeyStore) null);
    } catch (Exception ex) {
      // Wrapping the failure makes class initialization fail, so no instance can exist without the
      // default trust managers.
      throw new RuntimeException(ex);
    }
  }

  /**
   * connected is set only when nativeConnect returns 1 and is cleared by close or certificate
   * rejection; tls picks the protocol passed to nativeConnect and the one reported by getSession.
   */
  boolean connected, tls, debug, hasValidCert;
  /**
   * Kept as a string and resolved again by each getLocalAddress call; stays "localhost" unless
   * init receives a non-null local address.
   */
  String localAddr = "localhost";
  X509TrustManager tm;
  InetAddress address;
  /**
   * soTimeout only holds the timeout until connect, where it is handed to nativeConnect; after
   * that the native side holds the live value.
   */
  int port, localPort, soTimeout;
  /**
   * Either a PKCS12 blob to unpack or, when shouldUnpackPKCS12 is false, bytes passed to
   * nativeConnect unchanged along with the UTF-8 password bytes.
   */
  byte[] clientCert;
  String clientCertPassword;
  boolean shouldUnpackPKCS12;
  /**
   * Cache of the unpacked PKCS12 entry, so a later connect reuses it instead of parsing the blob
   * again.
   */
  KeyStore.PrivateKeyEntry keyStoreEntry;
  boolean closed;
  /**
   * Both streams are created on first request and then cached, so repeated getInputStream or
   * getOutputStream calls return the same object.
   */
  InputStream inputStream;
  SSLSocketOutputStream outputStream;
  long sessionCreateTime;

  /**
   * Creates a socket that uses a client certificate read from a file.
   *
   * @param host Host (name or IP address) of server
   * @param port Port of server (0-65535)
   * @param clientCertPath Path to file containing the PKCS12 client certificate
   * @param clientCertPassword Password for client cert
   */
  public SSLSocket(
      String host, int port, String clientCertPath, String clientCertPassword)
      throws IOException {
    super();

    if (port < 0 || port > 65535) {
      throw new IllegalArgumentException("port out of range:" + port);
    }

    File certFile = new File(clientCertPath);
    byte[] clientCert;
    // The buffer is sized to the file length, so the loop below must fill exactly that many bytes.
    clientCert = new byte[(int) certFile.length()];
    int offset = 0;
    InputStream fis = new FileInputStream(certFile);
    try {
      // read may fill fewer bytes than asked, so offset advances until the buffer is full; a zero
      // count is reported as a read failure.
      while (offset < clientCert.length) {
        int numRead = fis.read(clientCert, offset, clientCert.length - offset);
        if (numRead == 0) {
          throw new IOException("Failed to read client cert");
        }
        offset += numRead;
      }
    } finally {
      // Closing in finally releases the file even when reading throws.
      fis.close();
    }

    // The host is resolved here, so a bad name fails the constructor with UnknownHostException
    // instead of failing later in connect.
    address = InetAddress.getByName(host);
    this.port = port;
    this.clientCert = clientCert;
    this.clientCertPassword = clientCertPassword;
    // This path does not go through init, so a null password is not rejected here; tls stays false
    // and localPort stays 0.
    this.shouldUnpackPKCS12 = true;
  }

  protected SSLSocket(
      InetAddress address,
      int port,
      InetAddress localAddr,
      int localPort,
      boolean tls,
      byte[] clientCert,
      String clientCertPassword)
      throws IOException {
    super();
    if (port < 0 || port > 65535) {
      throw new IllegalArgumentException("port out of range:" + port);
    }
    // The port is range-checked before init; this form always unpacks the certificate as PKCS12
    // and starts with no cached key entry.
    init(address, port, localAddr, localPort, tls, clientCert, clientCertPassword, true, null);
  }

  protected SSLSocket(
      InetAddress address,
      int port,
      InetAddress localAddr,
      int localPort,
      boolean tls,
      byte[] clientCert,
      String clientCertPassword,
      boolean shouldUnpackPKCS12)
      throws IOException {
    super();
    // This form passes the caller's unpack flag and does no port range check of its own.
    init(
        address,
        port,
        localAddr,
        localPort,
        tls,
        clientCert,
        clientCertPassword,
        shouldUnpackPKCS12,
        null);
  }

  public SSLSocket(
      byte[] clientCert,
      String clientCertPassword,
      boolean shouldUnpackPKCS12,
      KeyStore.PrivateKeyEntry keyStoreEntry) {
    // No address or port is set, so connect(SocketAddress) must supply them before the socket can
    // connect.
    super();
    this.clientCert = clientCert;
    this.clientCertPassword = clientCertPassword;
    this.shouldUnpackPKCS12 = shouldUnpackPKCS12;
    this.keyStoreEntry = keyStoreEntry;
    closed = false;
  }

  public SSLSocket(
          String host,
          int port,
          String clientCertPath,
          String clientCertPassword,
          boolean shouldUnpackPKCS12)
          throws IOException {
    // The delegated constructor sets shouldUnpackPKCS12 to true, so the caller's value must be
    // assigned afterward to take effect.
    this(host, port, clientCertPath, clientCertPassword);
    this.shouldUnpackPKCS12 = shouldUnpackPKCS12;
  }

  /**
   * Copies all connection settings into fields without connecting; a null localAddr keeps the
   * "localhost" default.
   */
  void init(
      InetAddress address,
      int port,
      InetAddress localAddr,
      int localPort,
      boolean tls,
      byte[] clientCert,
      String clientCertPassword,
      boolean shouldUnpackPKCS12,
      KeyStore.PrivateKeyEntry keyStoreEntry)
      throws IOException {
    this.address = address;
    if (localAddr != null) this.localAddr = localAddr.getHostAddress();
    this.port = port;
    this.localPort = localPort;
    this.tls = tls;
    this.clientCert = clientCert;
    this.clientCertPassword = clientCertPassword;
    this.shouldUnpackPKCS12 = shouldUnpackPKCS12;
    this.keyStoreEntry = keyStoreEntry;
    // A certificate without a password is rejected here because both the PKCS12 unpacking and the
    // raw native flow need the password.
    if (clientCert != null && clientCertPassword == null) {
      throw new IOException("Client cert specified with no password");
    }
    closed = false;
  }

  @Override
  public synchronized void connect(SocketAddress remoteAddr) throws IOException {
    // The instanceof test alone would reject null; either way the caller gets an IOException, not
    // a NullPointerException.
    if (remoteAddr == null || !(remoteAddr instanceof InetSocketAddress)) {
      throw new IOException("Invalid socket address: " + remoteAddr);
    }
    InetSocketAddress inetSocketAddr = (InetSocketAddress) remoteAddr;
    if (inetSocketAddr.getAddress() == null && inetSocketAddr.getHostName() == null) {
      throw new IOException("Invalid socket address: " + inetSocketAddr);
    }
    // An already-resolved address is used as is; otherwise the host name is resolved now, which
    // may throw UnknownHostException.
    address =
        inetSocketAddr.getAddress() != null
            ? inetSocketAddr.getAddress()
            : InetAddress.getByName(inetSocketAddr.getHostName());
    port = inetSocketAddr.getPort();
    connect();
  }

  @Override
  public synchronized void connect(SocketAddress remoteAddr, int timeout) throws IOException {
    // Before connect, setSoTimeout only stores the value, so nativeConnect receives it; afterward
    // the old value is applied natively. For example, with a previous value of 0 and a timeout of
    // 5000, the connect uses 5000 and the live socket is then set back to 0.
    int previousTimeout = getSoTimeout();
    setSoTimeout(timeout);
    connect(remoteAddr);
    setSoTimeout(previousTimeout);
  }

  /**
   * Returns false only when the server certificate is rejected, which commonConnect reports as
   * SSLHandshakeException; any other IOException, including a failed native connect, still
   * propagates.
   */
  public synchronized boolean connect(int timeoutMsec) throws IOException {
    boolean isConnected = true;
    setSoTimeout(timeoutMsec);
    try {
      commonConnect(false, null);
    } catch (SSLHandshakeException ex) {
      isConnected = false;
    }
    return isConnected;
  }

  /**
   * Test mode skips certificate validation and returns the connected flag instead of throwing when
   * the native connect fails.
   */
  public synchronized boolean connect(int timeoutMsec, byte[] testData) throws IOException {
    setSoTimeout(timeoutMsec);
    return commonConnect(true, testData);
  }

  public synchronized boolean connect() throws IOException {
    return commonConnect(false, null);
  }

  private boolean commonConnect(boolean testMode, byte[] testData) throws IOException {
    if (debug) Log.d(LOG_TAG, "SSLSocket connect called: " + address);
    int connectResult = 0;

    // Unpacking runs only when requested and a certificate exists; a cached entry from an earlier
    // connect is reused.
    if (shouldUnpackPKCS12 && clientCert != null) {
      // createKeyStoreEntry returns null on any parse or password failure, which sends control to
      // the raw flow below.
      keyStoreEntry =
          keyStoreEntry != null
              ? keyStoreEntry
              : createKeyStoreEntry(clientCert, clientCertPassword);
      if (keyStoreEntry != null) {
        try {
          // getEncoded gives the standard encodings of the certificate and the private key, sent
          // with allowPKI false so the native side gets the key itself, not a password.
          byte[] clientCertToUse = keyStoreEntry.getCertificate().getEncoded();
          byte[] clientKeyToUse = keyStoreEntry.getPrivateKey().getEncoded();
          connectResult =
              nativeConnect(
                  tls,
                  TextUtils.isEmpty(address.getHostName())
                      ? address.getHostAddress()
                      : address.getHostName(),
                  port,
                  localAddr,
                  localPort,
                  false,
                  clientCertToUse,
                  clientKeyToUse,
                  soTimeout,
                  testMode,
                  testData);
        } catch (CertificateEncodingException e) {
          // Clearing the entry on an encoding failure makes the condition below true, so the raw
          // certificate flow is tried instead.
          keyStoreEntry = null;
        }
      }
    } // end of PKCS12 flow

    // Runs when unpacking is off, when there is no certificate, or when the PKCS12 entry could not
    // be built or encoded; after a PKCS12 attempt the entry is non-null, so the native connect is
    // not repeated.
    if (!shouldUnpackPKCS12
        || clientCert == null
        || keyStoreEntry == null) { // non-PKCS12 flow
      byte[] bClientCertPassword =
          clientCertPassword != null ? clientCertPassword.getBytes("UTF-8") : null;
      connectResult =
          nativeConnect(
              tls,
              TextUtils.isEmpty(address.getHostName())
                  ? address.getHostAddress()
                  : address.getHostName(),
              port,
              localAddr,
              localPort,
              true,
              clientCert,
              bClientCertPassword,
              soTimeout,
              testMode,
              testData);
    }

    // A native result of 1 means connected; any other value is failure.
    if (connectResult == 1) {
      connected = true;
      sessionCreateTime = System.currentTimeMillis();
      if (!testMode) {
        try {
          // Validation runs after connected is set, so getServerCertChain sees a live connection
          // and does not call connect again.
          validateCert();
        } catch (Exception e) {
          Log.w(LOG_TAG, "SSL certificate rejected");
          e.printStackTrace();
          // A rejected certificate closes the native connection and marks the socket closed; the
          // SSLHandshakeException type is what connect(int) catches to return false.
          nativeClose();
          connected = false;
          closed = true;
          throw new SSLHandshakeException(e.toString());
        }
      }
    } else if (!testMode) {
      if (debug) {
        Log.d(LOG_TAG, "SSLSocket connect failed, throwing exception; connectResult: " + connectResult);
      }
      throw new IOException("Unable to connect");
    }

    if (debug) Log.e(LOG_TAG, "SSLSocket connect complete: " + address + " connected = " + connected);
    return connected;
  }

  /**
   * Any failure, including a failed connect triggered by getServerCertChain, is reported as
   * untrusted.
   */
  public boolean isServerCertTrusted() {
    try {
      validateCert();
    } catch (Exception ex) {
      return false;
    }
    return true;
  }

  /**
   * Uses the signature algorithm name of the first certificate in the chain as the authType passed
   * to checkServerTrusted.
   */
  public void validateCert() throws IOException, CertificateException {
    X509Certificate[] c = getServerCertChain();
    // If the chain could not be parsed, c is null and this throws NullPointerException, which the
    // callers that catch Exception count as rejection.
    String keyAlg = c[0].getSigAlgName();
    if (tm == null) {
      // Without a custom manager, the first default X509TrustManager that accepts the chain ends
      // the check; if none accept, a bare CertificateException is thrown.
      for (TrustManager defaultTm : tmFactory.getTrustManagers()) {
        if (!(defaultTm instanceof X509TrustManager)) continue;
        try {
          ((X509TrustManager) defaultTm).checkServerTrusted(c, keyAlg);
          return;
        } catch (Exception ex) {
          // ## Ignore and try next
        }
      }
      throw new CertificateException();
    } else {
      // A custom manager's decision is final; its exception goes straight to the caller.
      tm.checkServerTrusted(c, keyAlg);
    }
  }

  /** Gets the remote server's certificate, or null if none has been saved. */
  public X509Certificate getSavedServerCert() throws IOException {
    X509Certificate cert = null;
    // Null bytes from native mean no saved certificate; unparsable bytes also give null, after the
    // stack trace is printed.
    byte[] bytes = nativeGetSavedServerCert();
    if (bytes != null) {
      try {
        cert =
            (X509Certificate)
                CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(bytes));
      } catch (CertificateException e) {
        e.printStackTrace();
        cert = null;
      }
    }
    return cert;
  }

  /**
   * Gets remote server's certificate thumbprint as String, or null if there is no certificate in
   * connection.
   */
  public String getSavedServerCertThumbprintAsString() throws IOException {
    return nativeGetSavedServerCertThumbprintAsString();
  }

  /** Gets remote server's certificate thumbprint as bytes, or null(?). */
  public byte[] getSavedServerCertThumbprintAsBytes() throws IOException {
    return nativeGetSavedServerCertThumbprintAsBytes();
  }

  /** Gets the remote server's certificate chain. */
  public X509Certificate[] getServerCertChain() throws IOException {
    // Connects on demand while holding the lock, so two threads cannot both start a connect.
    synchronized (this) {
      if (!connected) connect();
    }

    X509Certificate[] certs = null;
    // The native call returns one encoded buffer per certificate, and they are parsed in the same
    // order.
    byte[][] certBuf = nativeGetServerCertChain();

    // ## should return empty array if there are no certificates.
    certs = new X509Certificate[certBuf.length];
    // A parse failure on any one certificate discards the whole chain and returns null.
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      for (int i = 0; i < certs.length; i++)
        certs[i] =
            (X509Certificate)
                cf.generateCertificate(new ByteArrayInputStream(certBuf[i]));
    } catch (CertificateException e) {
      e.printStackTrace();
      certs = null;
    }

    return certs;
  }

  /**
   * Unlike getServerCertChain, this does not connect on demand; it requires an existing
   * connection.
   */
  public String getServerCertThumbprint() throws IOException {
    synchronized (this) {
      if (!connected)
        throw new IOException(
            "Socket.connect() should be called before"
                + " getServerCertThumbprint()");
    }
    return nativeGetServerCertThumbprint();
  }

  /**
   * Sets the SSL trust manager used to validate certificates on connect.
   *
   * @param newTm New trust manager, or null to use default Java trust manager
   */
  public void setTrustManager(X509TrustManager newTm) {
    // Takes effect on the next validateCert call, including the one inside connect.
    tm = newTm;
  }

  @Override
  public InetAddress getInetAddress() {
    return address;
  }

  @Override
  public InetAddress getLocalAddress() {
    InetAddress localAddress = null;

    try {
      // The stored string is resolved on each call; on failure the error is printed and null is
      // returned.
      localAddress = InetAddress.getByName(localAddr);
    } catch (UnknownHostException e) {
      System.err.println("Unknown Host Exception. " + e);
    }
    return localAddress;
  }

  @Override
  public int getPort() {
    return port;
  }

  @Override
  public int getLocalPort() {
    return localPort;
  }

  @Override
  public synchronized InputStream getInputStream() throws IOException {
    if (!connected) connect();
    // Wrapped in a BufferedInputStream with a one-byte buffer, so at most one byte is read ahead
    // of the caller.
    if (inputStream == null) inputStream = new BufferedInputStream (new SSLSocketInputStream(this), 1);
    return inputStream;
  }

  @Override
  public synchronized OutputStream getOutputStream() throws IOException {
    if (!connected) connect();
    if (outputStream == null) outputStream = new SSLSocketOutputStream(this);
    return outputStream;
  }

  @Override
  public void setTcpNoDelay(boolean on) throws SocketException {}

  @Override
  public boolean getTcpNoDelay() throws SocketException {
    return false;
  }

  @Override
  public void setSoLinger(boolean on, int val) throws SocketException {
    if (debug) Log.d(LOG_TAG, "SSLSocket setSoLinger called, on = " + on + "; val = " + val);
    // Linger can only be set on a live native socket; native IOExceptions are rethrown as
    // SocketException to match the Socket signature.
    synchronized (this) {
      if (!connected)
        throw new SocketException(
            "Socket.connect() should be called before" + " setSoLinger()");
    }

    try {
      nativeSetSoLinger(on, val);
    } catch (IOException e) {
      if (debug) e.printStackTrace();
      throw new SocketException(e.getMessage());
    }
  }

  @Override
  public int getSoLinger() throws SocketException {
    // Reading linger also needs a live connection, and failures are converted the same way.
    synchronized (this) {
      if (!connected)
        throw new SocketException(
            "Socket.connect() should be called before" + " getSoLinger()");
    }

    try {
      return nativeGetSoLinger();
    } catch (IOException e) {
      throw new SocketException(e.getMessage());
    }
  }

  @Override
  public synchronized void setSoTimeout(int timeout) throws SocketException {
    if (debug) Log.d(LOG_TAG, "SSLSocket setSoTimeout called, timeout = " + timeout);

    try {
      // Before connect, the value is only stored for nativeConnect; after connect it goes to the
      // native socket and soTimeout is left unchanged.
      if (connected) nativeSetSoTimeout(timeout);
      else soTimeout = timeout;
    } catch (IOException e) {
      if (debug) e.printStackTrace();
      throw new SocketException(e.getMessage());
    }
  }

  @Override
  public synchronized int getSoTimeout() throws SocketException {

    // Mirrors setSoTimeout: the stored value before connect, the native value after.
    if (!connected) return soTimeout;
    try {
      return nativeGetSoTimeout();
    } catch (IOException e) {
      if (debug) e.printStackTrace();
      throw new SocketException(e.getMessage());
    }
  }

  @Override
  public synchronized void close() throws IOException {
    // The closed flag makes repeat calls no-ops, so nativeClose runs at most once per close
    // sequence.
    if (!closed) {
      nativeClose();
      connected = false;
      closed = true;
    }
  }

  @Override
  public String toString() {
    return super.toString();
  }

  @Override
  protected void finalize() throws Throwable {
    // Closes only a native handle that is nonzero and not already closed; close errors are
    // swallowed so that nativeDeallocate still runs.
    if (ssl != 0 && !closed) {
      try {
        nativeClose();
        connected = false;
        closed = true;
      } catch (Exception ex) {
        ex.getMessage();
      }
    }
    nativeDeallocate();
  }

  @Override
  public SSLSession getSession() {
    // Connects on demand; if that fails, null is returned instead of a session.
    synchronized (this) {
      if (!connected)
        try {
          connect();
        } catch (Exception e) {
          return null;
        }
    }
    SSLSession session =
        new SSLSession() {

          @Override
          public void invalidate() {
            //## don't know if we can or should implement this
          }

          @Override
          public boolean isValid() {
            return false;
          }

          @Override
          public void putValue(String arg0, Object arg1) {
            throw new UnsupportedOperationException();
          }

          @Override
          public Object getValue(String arg0) {
            return null;
          }

          @Override
          public void removeValue(String arg0) {}

          @Override
          public String[] getValueNames() {
            return new String[0];
          }

          // Returns null when getServerCertChain throws or cannot parse the chain.
          @Override
          public Certificate[] getPeerCertificates() throws SSLPeerUnverifiedException {
            Certificate[] certs = null;
            try {
              certs = getServerCertChain();
            } catch (IOException e) {
              // ignore this
            }
            return certs;
          }

          @Override
          public Certificate[] getLocalCertificates() {
            return new Certificate[0];
          }

          @Override
          public javax.security.cert.X509Certificate[] getPeerCertificateChain()
              throws SSLPeerUnverifiedException {
            // Converts each certificate through its encoded bytes to the older javax.security.cert
            // type; any failure gives null for the whole chain.
            javax.security.cert.X509Certificate[] certs = null;

            try {
              X509Certificate[] javaCerts = getServerCertChain();
              certs = new javax.security.cert.X509Certificate[javaCerts.length];
              for (int i = 0; i < javaCerts.length; i++)
                certs[i] =
                    javax.security.cert.X509Certificate.getInstance(
                        javaCerts[i].getEncoded());
            } catch (Exception e) {
              certs = null;
            }

            return certs;
          }

          @Override
          public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
            //## need to better support this
            return null;
          }

          @Override
          public Principal getLocalPrincipal() {
            //## need to support this
            return null;
          }

          @Override
          public String getCipherSuite() {
            return "AES256-SHA256";
          }

          // Derived from the tls flag: true reports TLSv1.2, false reports TLSv1.
          @Override
          public String getProtocol() {
            return (tls ? "TLSv1.2" : "TLSv1");
          }

          // InetAddress.toString gives the "hostname/literal" form, not a bare host name.
          @Override
          public String getPeerHost() {
            return address != null ? address.toString() : null;
          }

          @Override
          public int getPeerPort() {
            return port;
          }

          @Override
          public int getPacketBufferSize() {
            return 0;
          }

          @Override
          public int getApplicationBufferSize() {
            return 0;
          }

          @Override
          public byte[] getId() {
            return null;
          }

          @Override
          public SSLSessionContext getSessionContext() {
            return null;
          }

          // Creation and last access both return the time of the successful connect; nothing
          // updates the access time.
          @Override
          public long getCreationTime() {
            return sessionCreateTime;
          }

          @Override
          public long getLastAccessedTime() {
            return sessionCreateTime;
          }
        };
    return session;
  }

  @Override
  public void addHandshakeCompletedListener(HandshakeCompletedListener arg0) {}

  @Override
  public void removeHandshakeCompletedListener(HandshakeCompletedListener arg0) {}

  @Override
  public void startHandshake() throws IOException {
    connect();
  }

  /**
   * These lists are fixed strings, and the matching setters ignore their arguments.
   */
  @Override
  public String[] getSupportedCipherSuites() {
    return new String[] {
      //## could return full list here
      "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
      "AES256-GCM-SHA384",
      "AES256-SHA256",
      "AES256-SHA"
    };
  }

  @Override
  public String[] getEnabledCipherSuites() {
    return new String[] {
      //## could return full list here
      "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256",
      "AES256-GCM-SHA384",
      "AES256-SHA256",
      "AES256-SHA"
    };
  }

  @Override
  public void setEnabledCipherSuites(String[] arg0) {}

  @Override
  public String[] getSupportedProtocols() {
    return new String[] {
      //## could return full list here
      "TLSv1"
    };
  }

  @Override
  public String[] getEnabledProtocols() {
    return new String[] {
      //## could return full list here
      "TLSv1"
    };
  }

  @Override
  public void setEnabledProtocols(String[] arg0) {}

  @Override
  public void setUseClientMode(boolean arg0) {}

  @Override
  public boolean getUseClientMode() {
    return false;
  }

  @Override
  public void setNeedClientAuth(boolean arg0) {}

  @Override
  public boolean getNeedClientAuth() {
    return false;
  }

  @Override
  public void setWantClientAuth(boolean arg0) {}

  @Override
  public boolean getWantClientAuth() {
    return false;
  }

  @Override
  public void setEnableSessionCreation(boolean flag) {
    // Only true is accepted, matching getEnableSessionCreation, which always returns true.
    if (!flag) throw new UnsupportedOperationException();
  }

  @Override
  public boolean getEnableSessionCreation() {
    return true;
  }

  @Override
  public SocketAddress getRemoteSocketAddress() {
    // Built fresh from the current address and port on each call.
    return new InetSocketAddress(address, port);
  }

  @Override
  public boolean getReuseAddress() throws SocketException {
    return false;
  }

  @Override
  public boolean isBound() {
    // Binding is reported as the connected flag, since the local bind happens inside
    // nativeConnect.
    return connected;
  }

  @Override
  public boolean isClosed() {
    if (debug) Log.d(LOG_TAG, "SSLSocket isClose called, closed = " + closed + "; connected = " + connected);
    return closed;
  }

  @Override
  public boolean isConnected() {
    if (debug) Log.d(LOG_TAG, "SSLSocket isConnected called, closed = " + closed + "; connected = " + connected);
    return connected;
  }

  @Override
  public boolean isInputShutdown() {
    if (debug) Log.d(LOG_TAG, "SSLSocket isInputShutdown called, closed = " + closed + "; connected = " + connected);
    // Input and output shutdown both mirror closed; there is no half-close.
    return closed;
  }

  @Override
  public boolean isOutputShutdown() {
    if (debug) Log.d(LOG_TAG, "SSLSocket isOutputShutdown called, closed = " + closed + "; connected = " + connected);
    return closed;
  }

  /**
   * Logs the change even when debug was off, then sets the flag that gates the other log lines.
   */
  public void setDebug(boolean flag) { Log.d(LOG_TAG, "SSLSocket setDebug: " + flag); debug = flag; }

  /**
   * Protected rather than private, so subclasses and classes in the same package can call these
   * read and write entry points.
   */
  protected native int nativeWrite(int b);

  protected native int nativeWriteArray(byte[] b, int offset, int length) throws IOException;

  protected native int nativeReadArray(byte[] b, int offset, int length) throws IOException;

  /**
   * commonConnect treats a return of 1 as connected; allowPKI is true when clientCertBuf holds the
   * raw certificate and clientCertKeyBuf holds the password bytes, false when they hold the
   * encoded certificate and private key.
   */
  private synchronized native int nativeConnect(
      boolean tls,
      String host,
      int port,
      String localAddr,
      int localPort,
      boolean allowPKI,
      byte[] clientCertBuf,
      byte[] clientCertKeyBuf,
      int soTimeout,
      boolean testMode,
      byte[] testData)
      throws IOException;

  private synchronized native void nativeClose() throws IOException;

  private synchronized native void nativeDeallocate() throws IOException;

  private synchronized native void nativeSetSoLinger(boolean on, int val) throws IOException;

  private synchronized native int nativeGetSoLinger() throws IOException;

  private synchronized native byte[] nativeGetSavedServerCert() throws IOException;

  private synchronized native byte[][] nativeGetServerCertChain() throws IOException;

  private synchronized native void nativeSetSoTimeout(int timeout) throws IOException;

  private synchronized native int nativeGetSoTimeout() throws IOException;

  private synchronized native String nativeGetSavedServerCertThumbprintAsString()
      throws IOException;

  private synchronized native byte[] nativeGetSavedServerCertThumbprintAsBytes()
      throws IOException;

  private synchronized native String nativeGetServerCertThumbprint() throws IOException;

  /**
   * The password must be non-null: toCharArray would throw NullPointerException, which neither
   * catch clause handles.
   */
  public static KeyStore.PrivateKeyEntry createKeyStoreEntry(
      byte[] pkcs12, String password) {
    Exception error = null;
    KeyStore.PrivateKeyEntry keyEntry = null;
    try {
      KeyStore keyStore = KeyStore.getInstance("pkcs12");
      keyStore.load(new ByteArrayInputStream(pkcs12), password.toCharArray());

      Enumeration<String> aliases = keyStore.aliases();
      // Takes the first alias holding a private key entry and opens it with the same password as
      // the store.
      while (aliases.hasMoreElements()) {
        KeyStore.Entry entry =
            keyStore.getEntry(
                aliases.nextElement(),
                new KeyStore.PasswordProtection(password.toCharArray()));
        if (entry instanceof KeyStore.PrivateKeyEntry) {
          keyEntry = (KeyStore.PrivateKeyEntry) entry;
          break;
        }
      }
      // Both parts are required because commonConnect calls getEncoded on the certificate and on
      // the key.
      if (keyEntry == null
          || keyEntry.getCertificate() == null
          || keyEntry.getPrivateKey() == null) {
        keyEntry = null;
      }
    } catch (IOException
        | KeyStoreException
        | NoSuchAlgorithmException
        | CertificateEncodingException e) {
      error = e;
    } catch (CertificateException
        | UnrecoverableEntryException
        | ClassCastException e) {
      error = e;
    }
    // Every caught failure is printed and reported as null, which commonConnect treats as a signal
    // to use the raw certificate flow.
    if (error != null) error.printStackTrace();

    return keyEntry;
  }
}
