// Stand-in (host side, Robolectric shadow): replaces the native library "opensslwrapper" behind
// the native methods of com.elrero.opensslwrapper.SSLSocket. Each native gets a body over a JDK
// javax.net.ssl.SSLSocket: the handshake, I/O, timeouts and the peer certificate chain are real;
// the server certificate is accepted at handshake time and checked afterwards by the Java layer
// (SSLSocket.validateCert with the socket's trust manager), as with the native library.
package host.opensslwrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.elrero.opensslwrapper.SSLSocket.class)
public class ShadowOpenSslSocket {
  private static final char[] KEY_PASSWORD = new char[0];

  private SSLSocket socket;

  @Implementation
  protected int nativeConnect(boolean tls, String host, int port, String localAddr, int localPort,
      boolean allowPKI, byte[] clientCertBuf, byte[] clientCertKeyBuf, int soTimeout,
      boolean testMode, byte[] testData) throws IOException {
    SSLSocket s = null;
    try {
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keyManagers(allowPKI, clientCertBuf, clientCertKeyBuf),
          new TrustManager[] {new AcceptAtHandshake()}, null);
      s = (SSLSocket) context.getSocketFactory().createSocket();
      if (tls) {
        s.setEnabledProtocols(new String[] {"TLSv1.2"});
      }
      if (localPort != 0) {
        s.bind(new InetSocketAddress(localAddr, localPort));
      }
      s.connect(new InetSocketAddress(host, port), soTimeout);
      s.setSoTimeout(soTimeout);
      s.startHandshake();
      if (testMode && testData != null) {
        OutputStream out = s.getOutputStream();
        out.write(testData);
        out.flush();
      }
      socket = s;
      return 1;
    } catch (IOException | GeneralSecurityException e) {
      if (s != null) {
        s.close();
      }
      return 0;
    }
  }

  /**
   * allowPKI: certBuf is the PKCS12 blob and keyBuf its password (UTF-8); otherwise certBuf is the
   * DER certificate and keyBuf the PKCS#8 private key unpacked from it.
   */
  private static KeyManager[] keyManagers(boolean allowPKI, byte[] certBuf, byte[] keyBuf)
      throws GeneralSecurityException, IOException {
    if (certBuf == null) {
      return null;
    }
    KeyStore store = KeyStore.getInstance("PKCS12");
    char[] password;
    if (allowPKI) {
      password = keyBuf == null ? KEY_PASSWORD
          : new String(keyBuf, StandardCharsets.UTF_8).toCharArray();
      store.load(new ByteArrayInputStream(certBuf), password);
    } else {
      password = KEY_PASSWORD;
      X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(certBuf));
      PrivateKey key = KeyFactory.getInstance(cert.getPublicKey().getAlgorithm())
          .generatePrivate(new PKCS8EncodedKeySpec(keyBuf));
      store.load(null, null);
      store.setKeyEntry("client", key, password, new Certificate[] {cert});
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, password);
    return kmf.getKeyManagers();
  }

  @Implementation
  protected int nativeReadArray(byte[] b, int offset, int length) throws IOException {
    return connected().getInputStream().read(b, offset, length);
  }

  @Implementation
  protected int nativeWriteArray(byte[] b, int offset, int length) throws IOException {
    OutputStream out = connected().getOutputStream();
    out.write(b, offset, length);
    out.flush();
    return length;
  }

  @Implementation
  protected int nativeWrite(int b) throws IOException {
    return nativeWriteArray(new byte[] {(byte) b}, 0, 1);
  }

  @Implementation
  protected void nativeClose() throws IOException {
    if (socket != null) {
      socket.close();
    }
  }

  @Implementation
  protected void nativeDeallocate() {
    socket = null;
  }

  @Implementation
  protected void nativeSetSoLinger(boolean on, int val) throws IOException {
    connected().setSoLinger(on, val);
  }

  @Implementation
  protected int nativeGetSoLinger() throws IOException {
    return connected().getSoLinger();
  }

  @Implementation
  protected void nativeSetSoTimeout(int timeout) throws IOException {
    connected().setSoTimeout(timeout);
  }

  @Implementation
  protected int nativeGetSoTimeout() throws IOException {
    return connected().getSoTimeout();
  }

  @Implementation
  protected byte[][] nativeGetServerCertChain() throws IOException {
    Certificate[] chain = connected().getSession().getPeerCertificates();
    byte[][] encoded = new byte[chain.length][];
    try {
      for (int i = 0; i < chain.length; i++) {
        encoded[i] = chain[i].getEncoded();
      }
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
    return encoded;
  }

  @Implementation
  protected byte[] nativeGetSavedServerCert() throws IOException {
    if (socket == null) {
      return null;
    }
    return nativeGetServerCertChain()[0];
  }

  @Implementation
  protected byte[] nativeGetSavedServerCertThumbprintAsBytes() throws IOException {
    byte[] cert = nativeGetSavedServerCert();
    if (cert == null) {
      return null;
    }
    try {
      return MessageDigest.getInstance("SHA-1").digest(cert);
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  @Implementation
  protected String nativeGetSavedServerCertThumbprintAsString() throws IOException {
    byte[] digest = nativeGetSavedServerCertThumbprintAsBytes();
    if (digest == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (byte d : digest) {
      sb.append(String.format("%02X", d & 0xFF));
    }
    return sb.toString();
  }

  @Implementation
  protected String nativeGetServerCertThumbprint() throws IOException {
    return nativeGetSavedServerCertThumbprintAsString();
  }

  private SSLSocket connected() throws IOException {
    if (socket == null) {
      throw new IOException("Socket not connected");
    }
    return socket;
  }

  /** The handshake takes any server chain; SSLSocket.validateCert decides right after it. */
  private static final class AcceptAtHandshake implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }
  }
}
