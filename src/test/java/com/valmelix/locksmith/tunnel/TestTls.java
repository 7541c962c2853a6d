package com.valmelix.locksmith.tunnel;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test key pairs made at test time with the JDK's keytool (RSA, self-signed, for 127.0.0.1, in a
 * PKCS12 store), and loopback servers: plain HTTP, and HTTPS that demands a trusted client
 * certificate.
 */
public final class TestTls {
    public static final String PASSWORD = "tunnelpass";
    /**
     * One key pair per name, made once per JVM; keytool with 2048-bit RSA is slow. keys() is
     * synchronized because it reads and fills this map.
     */
    private static final Map<String, TestTls> MADE = new HashMap<>();

    public final byte[] pkcs12;
    public final KeyStore store;
    public final X509Certificate cert;

    private TestTls(byte[] pkcs12) throws Exception {
        this.pkcs12 = pkcs12;
        store = KeyStore.getInstance("PKCS12");
        store.load(new java.io.ByteArrayInputStream(pkcs12), PASSWORD.toCharArray());
        // Each store holds a single entry, so the first alias is the generated key pair.
        cert = (X509Certificate) store.getCertificate(store.aliases().nextElement());
    }

    public static synchronized TestTls keys(String name) throws Exception {
        TestTls made = MADE.get(name);
        if (made == null) {
            File dir = Files.createTempDirectory("tls").toFile();
            File file = new File(dir, name + ".p12");
            Process p = new ProcessBuilder(
                    new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=" + name, "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            // Output is drained before waitFor so a full pipe cannot block keytool; errors are
            // merged into it for the exception text.
            String out = read(p.getInputStream());
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool: " + out);
            }
            try (InputStream in = new FileInputStream(file)) {
                made = new TestTls(readBytes(in));
            }
            // The store bytes are kept in memory, so the temporary file and directory are no
            // longer needed.
            file.delete();
            dir.delete();
            MADE.put(name, made);
        }
        return made;
    }

    /** Server side TLS with this key, accepting only clients that show {@code client}'s certificate. */
    public SSLContext serverContext(TestTls client) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD.toCharArray());
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // load(null, null) makes an empty store; a store must be loaded before entries can be set.
        trusted.load(null, null);
        // Only this certificate is trusted, so a client showing any other one fails the handshake.
        trusted.setCertificateEntry("client", client.cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    public static HttpServer httpServer(HttpHandler handler) throws IOException {
        // Port 0 takes a free port and the loopback address keeps the server local; a backlog of 0
        // uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public HttpsServer httpsServer(TestTls client, HttpHandler handler) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext(client)) {
            @Override
            public void configure(HttpsParameters params) {
                // Starting from the context's defaults keeps its protocols and ciphers;
                // needClientAuth makes a handshake without a trusted client certificate fail.
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                p.setNeedClientAuth(true);
                params.setSSLParameters(p);
            }
        });
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static String read(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until -1 (end of stream); a read of 0 bytes just loops.
        for (int n; (n = in.read(buf)) >= 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
