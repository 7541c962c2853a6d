package com.valmelix.locksmith.tunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.MatrixCursor;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * With a tunnelling policy whose rule matches the host (rows as the key host's config provider
 * gives them), requests go over TLS to the rule's sentry through the opensslwrapper socket, with
 * the client certificate of the policy and the sentry certificate pinned by verifySentryCert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTunnelRuleTest {
    /**
     * The host matches the rule's "*.corp.test" pattern, so this URL must be tunnelled; its path
     * and query must reach the sentry unchanged.
     */
    private static final String TARGET = "http://docs.corp.test/list?id=3";

    private TestTls sentryKeys;
    private TestTls clientKeys;
    private HttpsServer sentry;
    /**
     * Counts only requests that passed the TLS handshake and reached the handler; a refused
     * handshake leaves it at 0.
     */
    private final AtomicInteger served = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        sentryKeys = TestTls.keys("sentry");
        clientKeys = TestTls.keys("client");
        // The sentry requires clientKeys' certificate, so any 200 also proves the policy's client
        // certificate was presented.
        sentry = sentryKeys.httpsServer(clientKeys, exchange -> {
            served.incrementAndGet();
            // Echoes the headers the tunnel adds; a header that is missing shows up as "null".
            byte[] body = ("tunneled " + exchange.getRequestHeaders().getFirst(HttpTunnel.ORIGINAL_URL_HEADER)
                    + " via " + exchange.getRequestHeaders().getFirst(HttpTunnel.SERVICE_NAME_HEADER)
                    + " " + exchange.getRequestHeaders().getFirst("X-Tunnel-Token")
                    + " " + exchange.getRequestURI()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        sentry.stop(0);
        // config is static; clearing it keeps this policy from tunnelling requests in later tests.
        HttpTunnel.config = null;
    }

    /** The policy rows, pinning {@code pinned} as the sentry's certificate. */
    private void givePolicy(TestTls pinned) throws Exception {
        // In these rows the first column names the list a row belongs to (null for top-level
        // values), and idx is the entry within that list.
        MatrixCursor c = new MatrixCursor(new String[] {"id", "idx", "key", "value"});
        c.addRow(new Object[] {null, 0, HttpTunnel.CLIENT_CERT_KEY, b64(clientKeys.pkcs12)});
        c.addRow(new Object[] {null, 0, HttpTunnel.CLIENT_CERT_PASSWORD_KEY, TestTls.PASSWORD});
        c.addRow(new Object[] {HttpTunnel.HEADER_LINES_KEY, 0, HttpTunnel.HEADER_KEY_KEY, "X-Tunnel-Token"});
        c.addRow(new Object[] {HttpTunnel.HEADER_LINES_KEY, 0, HttpTunnel.HEADER_VALUE_KEY, "t1"});
        c.addRow(new Object[] {HttpTunnel.RULES_KEY, 0, HttpTunnel.SERVICE_KEY, "intranet-web"});
        c.addRow(new Object[] {HttpTunnel.RULES_KEY, 0, HttpTunnel.DOMAIN_REGEX_KEY, "*.corp.test"});
        // Sentry id 7 links this rule to the sentry entry with the same id.
        c.addRow(new Object[] {HttpTunnel.RULES_KEY, 0, HttpTunnel.SENTRY_ID_KEY, 7});
        c.addRow(new Object[] {HttpTunnel.RULES_KEY, 0, HttpTunnel.PORT_KEY, 80});
        c.addRow(new Object[] {HttpTunnel.SENTRIES_KEY, 0, HttpTunnel.SENTRY_ID_KEY, 7});
        c.addRow(new Object[] {HttpTunnel.SENTRIES_KEY, 0, HttpTunnel.EXTERNAL_HOST_NAME_KEY, "127.0.0.1"});
        // The sentry's port is only known once it is bound, so it is read from the running server.
        c.addRow(new Object[] {HttpTunnel.SENTRIES_KEY, 0, HttpTunnel.EXTERNAL_PORT_KEY, sentry.getAddress().getPort()});
        c.addRow(new Object[] {HttpTunnel.SENTRIES_KEY, 0, HttpTunnel.SENTRY_CERT_KEY, b64(pinned.cert.getEncoded())});
        c.addRow(new Object[] {HttpTunnel.SENTRIES_KEY, 0, HttpTunnel.PROTOCOL_VERSION_KEY, 2});
        // The rows must be accepted as a full policy before any request is made.
        assertTrue(HttpTunnel.loadTunnelConfig(c));
        c.close();
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    @Test
    public void urlConnectionOkHttpAndApacheRequestsGoThroughTheSentry() throws Exception {
        givePolicy(sentryKeys);
        String expected = "tunneled " + TARGET + " via intranet-web t1 /list?id=3";

        HttpURLConnection con = (HttpURLConnection) HttpTunnel.openConnection(new URL(TARGET));
        assertEquals(200, con.getResponseCode());
        assertEquals(expected, TestTls.read(con.getInputStream()));

        Request req = new Request.Builder().url(TARGET).build();
        assertEquals(expected, HttpTunnel.newTunneledCall(new OkHttpClient(), req).execute().body().string());

        assertEquals(expected, EntityUtils.toString(
                HttpTunnel.execute2(new DefaultHttpClient(), new HttpGet(TARGET)).getEntity()));
        // Each of the three clients made exactly one request to the sentry.
        assertEquals(3, served.get());
    }

    @Test
    public void sentryWithAnotherCertificateIsRefused() throws Exception {
        // Pins the client's certificate in place of the sentry's, so checking the real sentry
        // certificate must fail.
        givePolicy(clientKeys);
        try {
            HttpTunnel.execute2(new DefaultHttpClient(), new HttpGet(TARGET));
            fail("a sentry certificate other than the pinned one was accepted");
        } catch (IOException expected) {
            // The refusal happens before any request reaches the sentry handler.
            assertEquals(0, served.get());
        }
    }
}
