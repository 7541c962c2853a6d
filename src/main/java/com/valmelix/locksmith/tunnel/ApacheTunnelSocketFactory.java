/*
 * Adapts a socket factory from the OpenSSL wrapper library to Apache HttpClient's
 * SSLSocketFactory, and each server certificate is checked through the tunnel. The constructor
 * first creates an inner trust manager, which stores the tunnel handle on this factory. It then
 * configures the wrapper factory with that trust manager and the client certificate and password.
 * Socket creation is forwarded to the wrapper factory, while connectSocket connects a given socket
 * itself and rejects any socket that is not the wrapper's SSLSocket type.
 */
package com.valmelix.locksmith.tunnel;

import android.util.Log;

import com.elrero.opensslwrapper.SSLSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Apache HttpClient version of the TunnelSocketFactory.
 */
public class ApacheTunnelSocketFactory extends SSLSocketFactory {
	/**
	 * Written only by the CertificateTrustManager constructor, not by the factory constructor, and
	 * read each time a server certificate is checked.
	 */
	protected long tunnelHandle;
	protected com.elrero.opensslwrapper.SSLSocketFactory delegate;
	public ApacheTunnelSocketFactory(byte[] clientCert, String pass, long tunnelHandle) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		// The inherited factory gets no trust store; the certificate checks for this class run in
		// the delegate's trust manager.
		super((KeyStore)null);
		CertificateTrustManager ctm = new CertificateTrustManager(tunnelHandle);
		delegate = new com.elrero.opensslwrapper.SSLSocketFactory();
		delegate.setTrustManager(ctm);
		delegate.setClientCertificate(clientCert);
		delegate.setClientCertificatePassword(pass);
	}
	@Override public Socket createSocket(Socket s, String host, int port,
            boolean autoClose) throws IOException {
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override
    public Socket connectSocket(final Socket sock, final String host,
        final int remotePort, final InetAddress localAddress, final int localPort,
        final HttpParams params)
        throws IOException {

        if (host == null) {
            throw new IllegalArgumentException
              ("Target host may not be null.");
        }
        if (params == null) {
            throw new IllegalArgumentException
              ("Parameters may not be null.");
        }

        // Only the wrapper library's SSLSocket is accepted, so a plain java.net socket fails here
        // with IOException before any connect is tried.
        if (!(sock instanceof SSLSocket)) {
        	Log.e("ApacheTunnelSocketFactory", "!(sock instanceof SSLSocket)");
        	throw new IOException("!(sock instanceof SSLSocket)");
        }

        // The read and connect timeouts both come from the HttpClient params; without a connect
        // timeout the read timeout bounds the connect.
        sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        // Example: a connection timeout of 0 and a socket timeout of 30000 give a 30000 ms connect
        // limit; if both are 0, connect waits without limit.
        int connectTimeout = HttpConnectionParams.getConnectionTimeout(params);
        sock.connect(new InetSocketAddress(host, remotePort),
                connectTimeout > 0 ? connectTimeout : sock.getSoTimeout());
        return sock;

    } // connectSocket
	
	@Override public Socket createSocket() throws IOException {
		return delegate.createSocket();
	}
	
	public class CertificateTrustManager implements X509TrustManager{
		protected CertificateTrustManager(long tunnelHandle_) {
			tunnelHandle = tunnelHandle_;
		}
		
		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
			
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String host) throws CertificateException {
			// Only the first certificate of the chain, certs[0], is passed to the tunnel for
			// verification, and the host argument is not used.
			if (!HttpTunnel.verifySentryCert(tunnelHandle, certs[0])) {
				throw new CertificateException("Certificate not trusted");
			}
			
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		
	}
}
