package com.elrero.opensslwrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.valmelix.locksmith.tunnel.TestTls;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The wrapper's TLS client (factory, socket, HttpHelper) against a loopback HTTPS server that
 * demands the client certificate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenSslSocketTest {
    private TestTls serverKeys;
    private TestTls clientKeys;
    private HttpsServer server;
    /**
     * The server handler sets this to the protocol it negotiated. It stays null if no request got
     * through, which the refusal test checks.
     */
    private final AtomicReference<String> served = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        serverKeys = TestTls.keys("sentry");
        clientKeys = TestTls.keys("client");
        // The server gets the client keys so it can require the certificate that the factory below
        // presents.
        server = serverKeys.httpsServer(clientKeys, exchange -> {
            served.set(((HttpsExchange) exchange).getSSLSession().getProtocol());
            // Echoes the raw request URI so tests see exactly the request target the client sent,
            // percent-encoding included.
            byte[] body = ("hello " + exchange.getRequestURI()).getBytes("UTF-8");
            // A fixed length lets the client read exactly body.length bytes and stop.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        // Stops with no delay, so each test frees its port at once.
        server.stop(0);
    }

    /**
     * Trusts only the given certificate, so passing clientKeys makes the server's certificate fail
     * validation.
     */
    private SSLSocketFactory factoryTrusting(TestTls trusted) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with nulls creates an empty store, which is needed before entries can be set.
        store.load(null, null);
        store.setCertificateEntry("trusted", trusted.cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLSocketFactory factory = new SSLSocketFactory();
        factory.setTrustManager((X509TrustManager) tmf.getTrustManagers()[0]);
        factory.setClientCertificate(clientKeys.pkcs12);
        factory.setClientCertificatePassword(TestTls.PASSWORD);
        // Pins the protocol that the assertions expect on both ends.
        factory.setForceTLSv12(true);
        return factory;
    }

    @Test
    public void httpRequestRoundTripOverForcedTls12() throws Exception {
        SSLSocket socket = factoryTrusting(serverKeys).createSocket("127.0.0.1", server.getAddress().getPort());
        try {
            // The socket is already open to the server's port, so the URI's host and scheme only
            // shape the request.
            HttpResponse rsp = HttpHelper.executeHttpRequest(socket, new HttpGet("https://127.0.0.1/docs?id=5"), null);
            assertEquals(200, rsp.getStatusLine().getStatusCode());
            assertEquals("hello /docs?id=5", EntityUtils.toString(rsp.getEntity()));
            assertEquals("TLSv1.2", served.get());
            assertEquals("TLSv1.2", socket.getSession().getProtocol());
            assertArrayEquals(serverKeys.cert.getEncoded(), socket.getServerCertChain()[0].getEncoded());
            // Reading the response must not half-close the socket.
            assertFalse(socket.isInputShutdown());
            assertFalse(socket.isOutputShutdown());
        } finally {
            socket.close();
        }
    }

    @Test
    public void requestLineKeepsThePercentEncodingAndGivesAHostOnlyUriTheRootPath() throws Exception {
        SSLSocket socket = factoryTrusting(serverKeys).createSocket("127.0.0.1", server.getAddress().getPort());
        try {
            HttpResponse rsp = HttpHelper.executeHttpRequest(socket, new HttpGet("https://127.0.0.1/my%20docs?q=a%26b"), null);
            assertEquals("hello /my%20docs?q=a%26b", EntityUtils.toString(rsp.getEntity()));
        } finally {
            socket.close();
        }
        socket = factoryTrusting(serverKeys).createSocket("127.0.0.1", server.getAddress().getPort());
        try {
            // A URI with no path must go out as "/?id=5".
            HttpResponse rsp = HttpHelper.executeHttpRequest(socket, new HttpGet("https://127.0.0.1?id=5"), null);
            assertEquals("hello /?id=5", EntityUtils.toString(rsp.getEntity()));
        } finally {
            socket.close();
        }
    }

    @Test
    public void serverCertificateTheTrustManagerRejectsIsRefused() throws Exception {
        // Left unconnected so the handshake failure surfaces from connect. The 5000 ms timeout
        // keeps a hang from stalling the run.
        SSLSocket socket = factoryTrusting(clientKeys).createSocket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1", server.getAddress().getPort()), 5000);
            fail("connected to a server the trust manager rejects");
        } catch (SSLHandshakeException expected) {
            // The handler never ran, and the failed handshake left the socket closed.
            assertEquals(null, served.get());
            assertFalse(socket.isConnected());
            assertTrue(socket.isClosed());
        } finally {
            socket.close();
        }
    }
}
