/*
 * A javax.net.ssl.SSLSocketFactory that forwards every connected-socket request to the OpenSSL
 * wrapper factory, which is configured with a client certificate and a trust manager tied to a
 * tunnel handle. The inner CertificateTrustManager stores the handle on the enclosing factory, and
 * its server check asks the tunnel to verify the leaf certificate. The InetAddress overloads turn
 * the address into a host name before delegating, and unconnected sockets are refused.
 */
package com.valmelix.locksmith.tunnel;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class TunnelSocketFactory extends SSLSocketFactory {
	protected long tunnelHandle;
	protected com.elrero.opensslwrapper.SSLSocketFactory delegate;
	/**
	 * The trust manager is built first because its constructor is what sets tunnelHandle on this
	 * instance.
	 */
	public TunnelSocketFactory(byte[] clientCert, String pass, long tunnelHandle) {
		CertificateTrustManager ctm = new CertificateTrustManager(tunnelHandle);
		delegate = new com.elrero.opensslwrapper.SSLSocketFactory();
		delegate.setTrustManager(ctm);
		delegate.setClientCertificate(clientCert);
		delegate.setClientCertificatePassword(pass);
	}
	@Override
	public String[] getDefaultCipherSuites() {
		return null;
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return null;
	}

	@Override public Socket createSocket(Socket s, String host, int port,
            boolean autoClose) throws IOException {
		return delegate.createSocket(s, host, port, autoClose);
	}

	@Override public Socket createSocket(String host, int port) throws IOException {
		return delegate.createSocket(host, port);
	}

	@Override public Socket createSocket(InetAddress addr, int port) throws IOException {
		// getHostName may do a reverse lookup when the address was created without a name, and the
		// delegate then connects by that name.
		return createSocket(addr.getHostName(), port);
	}

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return delegate.createSocket(address.getHostName(), port, localAddress, localPort);
    }

    /**
     * Unconnected sockets are not offered. The refusal takes the form javax.net.SocketFactory
     * uses (a SocketException caused by UnsupportedOperationException), on which callers such as
     * HttpsURLConnection connect a plain socket and layer TLS over it with createSocket(Socket, ...).
     */
    @Override
    public Socket createSocket() throws IOException {
        throw (SocketException) new SocketException("Unconnected sockets not implemented").initCause(new UnsupportedOperationException());
    }

	
	/**
	 * Non-static inner class, so each instance reads and writes the enclosing factory's
	 * tunnelHandle field.
	 */
	public class CertificateTrustManager implements X509TrustManager{
		protected CertificateTrustManager(long tunnelHandle_) {
			tunnelHandle = tunnelHandle_;
		}
		
		@Override
		public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
			
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String host) throws CertificateException {
			// Throws CertificateException when the tunnel rejects certs[0]; certificates after the
			// first are not checked.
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
