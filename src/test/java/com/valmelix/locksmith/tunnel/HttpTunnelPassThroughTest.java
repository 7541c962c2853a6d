package com.valmelix.locksmith.tunnel;

import static org.junit.Assert.assertEquals;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without a tunnelling policy from the key host, every HTTP path reaches its server directly. */
@RunWith(RobolectricTestRunner.class)
public class HttpTunnelPassThroughTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // The app's start (behind the key) loads the tunnelling policy from the key host's config
        // provider, which is absent here and answers nothing.
        BehindKeyCheck.enter();
        // The handler echoes the request URI, so each assertion proves the request reached this
        // server itself with its path and query unchanged.
        server = TestTls.httpServer(exchange -> {
            byte[] body = ("direct " + exchange.getRequestURI()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The server binds port 0, so the base URL must use the port it was actually given.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting on open exchanges, so a stuck client cannot stall
        // teardown.
        server.stop(0);
        BehindKeyCheck.leave();
    }

    @Test
    public void urlConnectionOkHttpAndApachePassStraightThrough() throws Exception {
        HttpURLConnection con = (HttpURLConnection) HttpTunnel.openConnection(new URL(base + "/a"));
        assertEquals(200, con.getResponseCode());
        assertEquals("direct /a", TestTls.read(con.getInputStream()));

        // The echoed "x=1" shows the OkHttp path keeps the query string.
        Request req = new Request.Builder().url(base + "/b?x=1").build();
        assertEquals("direct /b?x=1",
                HttpTunnel.newTunneledCall(new OkHttpClient(), req).execute().body().string());

        assertEquals("direct /c", EntityUtils.toString(
                HttpTunnel.execute2(new DefaultHttpClient(), new HttpGet(base + "/c")).getEntity()));
    }
}
