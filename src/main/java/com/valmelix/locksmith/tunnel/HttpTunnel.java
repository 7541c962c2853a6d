/*
 * Sends an app's HTTP traffic through gateway servers called sentries, following a tunneling
 * policy read from a content provider. loadTunnelConfig parses the provider's rows into one shared
 * static TunnelConfig. findRule matches a host and port against the policy's rules, and the first
 * matching rule picks a sentry. Entry points for HttpURLConnection, OkHttp and Apache HttpClient
 * then either leave a request alone or rewrite it to the sentry's host and port. Rewritten
 * requests get policy headers and the original URL, and go over TLS with the client certificate
 * and a pinned sentry certificate. A null config turns every lookup into a miss, so traffic goes
 * direct until a valid policy loads; executeRedirecting and FPCall follow redirects themselves so
 * that each hop is looked up and tunneled on its own.
 */
package com.valmelix.locksmith.tunnel;

import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.valmelix.locksmith.JNIUtils;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.RuntimeFlags;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.http.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpClientConnection;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;

/**
 * Holds static methods only; config and mCertCache are the state shared by all callers.
 */
public final class HttpTunnel {
    public final static String TAG = "HTTPTunnel";
    /**
     * Headers added to each tunneled request. They carry the matching rule's service name, the
     * sentry protocol version, the pre-rewrite URL, and a socket timeout in milliseconds.
     */
    public static final String SERVICE_NAME_HEADER = "X-ElreRo-App-ServiceName";
    public static final String TUNNEL_VERSION_HEADER = "X-ElreRo-App-TunnelVersion";
    public static final String ORIGINAL_URL_HEADER = "X-ElreRo-App-OriginalURL";
    public static final String DEVICE_TIMEOUT_HEADER = "X-ElreRo-App-HttpDeviceRequestTimeoutMs";
    public static final String SERVER_TIMEOUT_HEADER = "X-ElreRo-App-HttpServerResponseTimeoutMs";
    /**
     * Service names that let a rule match any port in findRule instead of needing an equal port.
     */
    public static final String ANY_SERVICE = "<ANY>";
    public static final String TCP_ANY_SERVICE = "<TCP_ANY>";
    public static final String CIFS_ANY_SERVICE = "<CIFS_ANY>";
    // Keys of the tunneling config rows.
    public final static String SENTRIES_KEY = "sentries";
    public final static String SENTRY_ID_KEY = "sentryId";
    public final static String SENTRY_CERT_KEY = "sentryCert";
    public final static String EXTERNAL_PORT_KEY = "externalPort";
    public final static String PROTOCOL_VERSION_KEY = "protocolVersion";
    public final static String EXTERNAL_HOST_NAME_KEY = "externalHostName";
    public final static String HEADER_LINES_KEY = "headerLines";
    public final static String HEADER_KEY_KEY = "headerKey";
    public static final String HEADER_VALUE_KEY = "headerValue";
    /**
     * HttpContext attribute where tunnelRequest stores the pre-rewrite URI. getRequestAttribute
     * reads it back so that code inspecting the context sees the original destination.
     */
    public static final String REQUEST_ATTRIBUTE
            = "elrero.tunnel.request";
    public static final String CLIENT_CERT_KEY = "clientCert";
    public static final String CLIENT_CERT_PASSWORD_KEY = "clientCertPasssword";
    public static final String RULES_KEY = "rules";
    public static final String SERVICE_KEY = "service";
    public static final String PORT_KEY = "port";
    public static final String DOMAIN_REGEX_KEY = "domainRegexPattern";

    public static final String REDIRECT_LOCATIONS_ATTRIBUTE
            = "http.protocol.redirect-locations";

    /**
     * Not instantiable; every member is static or a nested type.
     */
    private HttpTunnel() {
    }

    /**
     * Maps an application id to its parsed PrivateKeyEntry, or to null when parsing failed. A
     * successful loadTunnelConfig clears it.
     */
    static HashMap mCertCache = new HashMap();
    /**
     * Active policy. Null means no tunneling, and then findRule and the lookups built on it return
     * null. loadTunnelConfig replaces it as a whole.
     */
    static TunnelConfig config;
    /**
     * Each row is (id, index, key, value) in columns 0 to 3. id picks the section: null for the
     * top-level client certificate fields, or headerLines, rules or sentries. index picks the
     * element in that section, and key picks the field. An element is created when index equals
     * the current size, so the first row for element n must come after the first row for n-1.
     * Returns true only if at least one sentry and one rule remain.
     */
    public static boolean loadTunnelConfig(Cursor c) {
        if (!LockSmithWrapper.isTunnelingEnabled()) {
            return false;
        }
        AppLog.debug(TAG, "Received tunneling config");
        // A new object is assigned before parsing, so the previous policy is gone even if this one
        // is rejected later.
        config = new TunnelConfig();
        // Sentries are collected by position first and keyed by id only after the loop, because
        // the id field can arrive in any row of an element.
        ArrayList tempSentries = new ArrayList();

        while (c.moveToNext()) {
            String id = c.getString(0);
            int index = c.getInt(1);
            String key = c.getString(2);

            // One keyless row discards the whole policy.
            if (key == null) {
                AppLog.debug(TAG, "Found row with no key, ignoring Tunneling policy");
                config = null;
                return false;
            }

            if (id == null) {
                if (CLIENT_CERT_KEY.equals(key)) {
                    // Flag 0 is Base64.DEFAULT; the decoded bytes are the PKCS#12 client
                    // credential.
                    config.clientCert = Base64.decode(c.getString(3), 0);
                } else if (CLIENT_CERT_PASSWORD_KEY.equals(key)) {
                    config.clientCertPassword = c.getString(3);
                } else {
                    AppLog.debug(TAG, "Unknown key in Tunneling policy : " + key);
                }
            } else if (HEADER_LINES_KEY.equals(id)) {
                // Example: rows with index 0, 0, 1 create entry 0, fill it, then create entry 1. A
                // row with index 2 while the size is 1 makes get throw IndexOutOfBoundsException.
                if (index == config.headers.size()) {
                    config.headers.add(new TunnelConfig.HeaderEntry());
                }
                TunnelConfig.HeaderEntry entry = (TunnelConfig.HeaderEntry) config.headers.get(index);
                if (HEADER_KEY_KEY.equals(key)) {
                    entry.key = c.getString(3);
                } else if (HEADER_VALUE_KEY.equals(key)) {
                    entry.value = c.getString(3);
                } else {
                    AppLog.debug(TAG, "Header : Unknown key in Tunneling policy : " + key);
                }
            } else if (RULES_KEY.equals(id)) {
                if (index == config.rules.size()) {
                    config.rules.add(new TunnelConfig.Rule());
                }
                TunnelConfig.Rule rule = (TunnelConfig.Rule) config.rules.get(index);
                if (SERVICE_KEY.equals(key)) {
                    rule.serviceName = c.getString(3);
                } else if (DOMAIN_REGEX_KEY.equals(key)) {
                    // Turn the wildcard pattern into a regex: '*' matches anything, the rest is quoted.
                    rule.domainPattern = c.getString(3).toLowerCase();
                    // The tokenizer also returns the '*' delimiters as tokens. For "*.example.com"
                    // it yields "*" and ".example.com", which gives ".*" followed by the quoted
                    // literal. The pattern is lowercased to match the lowercased domains in
                    // findRule.
                    StringTokenizer st = new StringTokenizer(rule.domainPattern, "*", true);
                    StringBuilder sb = new StringBuilder();
                    String s;
                    while (st.hasMoreTokens()) {
                        s = st.nextToken();
                        if (s.equals("*")) {
                            sb.append(".*");
                        } else {
                            sb.append(Pattern.quote(s));
                        }
                    }
                    rule.domainPattern = sb.toString();
                    // Drop the rule if the resulting regex cannot be used.
                    try {
                        // matches compiles the pattern, so a syntax error surfaces here as an
                        // exception; the boolean result only feeds a log line.
                        boolean b = "catch_invalid_regex".matches(rule.domainPattern);
                        if (b)
                            AppLog.info(TAG, "Valid tunneling regex");
                    } catch (Exception e) {
                        AppLog.error(TAG, "Tunneling config with invalid regex " + rule.domainPattern + "received.");
                        // Removing at index shrinks the list, so a later row with the same index
                        // sees size equal to index and starts a fresh Rule.
                        config.rules.remove(index);
                    }
                } else if (SENTRY_ID_KEY.equals(key)) {
                    rule.sentryId = c.getLong(3);
                } else if (PORT_KEY.equals(key)) {
                    rule.port = c.getInt(3);
                } else {
                    AppLog.debug(TAG, "Rule : Unknown key in Tunneling policy : " + key);
                }
            } else if (SENTRIES_KEY.equals(id)) {
                if (index == tempSentries.size()) {
                    tempSentries.add(new TunnelConfig.Sentry());
                }
                TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) tempSentries.get(index);
                if (SENTRY_ID_KEY.equals(key)) {
                    sentry.id = c.getLong(3);
                } else if (EXTERNAL_HOST_NAME_KEY.equals(key)) {
                    sentry.host = c.getString(3);
                } else if (EXTERNAL_PORT_KEY.equals(key)) {
                    sentry.port = c.getInt(3);
                } else if (SENTRY_CERT_KEY.equals(key)) {
                    sentry.cert = Base64.decode(c.getString(3), 0);
                } else if (PROTOCOL_VERSION_KEY.equals(key)) {
                    sentry.protocolVersion = c.getInt(3);
                } else {
                    AppLog.debug(TAG, "Sentry : Unknown key in Tunneling policy : " + key);
                }
            }
        }

        // Keyed by id, so two sentries with the same id leave only the later one.
        for (Iterator iterator = tempSentries.iterator(); iterator.hasNext(); ) {
            TunnelConfig.Sentry s = (TunnelConfig.Sentry) iterator.next();
            config.sentries.put(s.id, s);
        }

        // A missing client certificate is only logged; the policy can still be accepted.
        if (config.clientCert == null) {
            AppLog.error(TAG, "Client certificate not present in tunneling config");
        } else {
            // Sets clientKeyEntry when the PKCS#12 bytes and password parse.
            parseClientCert();
        }

        // Each rule gets its own Apache socket factory bound to its sentryId. If creation fails
        // the factory stays null, and getTunnelScheme tries again later.
        for (TunnelConfig.Rule rule : (ArrayList<TunnelConfig.Rule>) config.rules) {
            try {
                rule.setSocketFactory(new ApacheTunnelSocketFactory(config.clientCert, config.clientCertPassword, rule.sentryId));
            } catch (Exception e) {
                AppLog.debug(TAG, "Unable to create SSL socket factory: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // Both collections are created by TunnelConfig, so only the emptiness checks can reject
        // here.
        if ((config.sentries != null && config.sentries.size() == 0) ||
                (config.rules != null && config.rules.size() == 0)) {
            AppLog.debug(TAG, "Received bad tunneling config: " + config.sentries + "   " + config.rules);
            config = null;
        } else {
            // Inner tunnel certificates cached under the previous policy are dropped only when the
            // new policy is accepted.
            mCertCache.clear();
            return true;
        }
        return false;
    }

    /**
     * Accepts the certificate a sentry presents only if its DER encoding equals that sentry's
     * configured certificate byte for byte. A sentry configured with no certificate refuses every
     * connection. Needs a loaded config that knows the id.
     */
    public static boolean verifySentryCert(long id, X509Certificate cert)
            throws CertificateEncodingException {
        TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(id);
        if (sentry.cert == null || sentry.cert.length == 0) {
            AppLog.debug(TAG, "Config with no sentry cert, ignoring connection");
            return false;
        }
        return Arrays.equals(((TunnelConfig.Sentry) config.sentries.get(id)).cert,
                cert.getEncoded());
    }

    /**
     * URL.toURI rejects characters that are illegal in a URI, such as spaces. The multi-argument
     * URI constructor quotes them, so it is tried second. If both fail the result is null and the
     * request goes direct.
     */
    private static TunnelConfig.Rule findRuleForUrl(URL url) {
        URI uri = null;
        try {
            uri = url.toURI();
        } catch (URISyntaxException usex1) {
            try {
                uri = new URI(url.getProtocol(), url.getAuthority(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            } catch (URISyntaxException usex2) {
                AppLog.debug(TAG, "URIException when retriving URI from HttpMethod, ignoring tunneling policy check");
                usex2.printStackTrace();
            }
        }

        return uri != null ? findRuleForUri(uri) : null;
    }

    /**
     * Asks for a non-TCP rule with a port check, so only rules for HTTP-style services are
     * returned.
     */
    private static TunnelConfig.Rule findRuleForUri(URI uri) {
        return findRule(uri.getHost(), uri.getPort(), uri.getScheme(), false, false);
    }

    /**
     * Returns the tunneling config rule for the specified domain and port
     *
     * @param domain The domain whose rule to find
     * @param port The port associated with the rule to find.  If no port is specified scheme is used instead
     * @param scheme The scheme (HTTP or HTTPS) associated with the rule to find.  This is only used if port is not specified
     * @param requiresTcp If true then the first matching rule must have a TCP service.  If false then
     *                    it must have a non-TCP service
     * @param tcpOnly Only checks domain name for a match (for TCP tunnel lookup only)
     * @return the first matching Rule if its service type fits, or null otherwise.
     */
    private static TunnelConfig.Rule findRule(String domain, int port, String scheme, boolean requiresTcp, boolean tcpOnly) {
        if (config == null) {
            AppLog.debug(TAG, "Tunneling policy not present");
            return null;
        }

        // Example: an https URI with no explicit port (-1) is treated as port 443, so it can match
        // a rule whose port is 443. Other schemes keep -1.
        if (port == -1
                && scheme != null) {
            if (scheme.toLowerCase().equals("https")) {
                port = 443;
            } else if (scheme.toLowerCase().equals("http")) {
                port = 80;
            }
        }

        // A null domain matches no rule.
        if (domain != null) {
            domain = domain.toLowerCase();
            // Rules are checked in policy order, so an earlier broad wildcard rule hides later,
            // more specific ones.
            for (Iterator it = config.rules.iterator(); it.hasNext(); ) {
                TunnelConfig.Rule r = (TunnelConfig.Rule) it.next();
                if (domain.matches(r.domainPattern)) {
                    // Any of the three wildcard service names matches whatever the port; any other
                    // rule needs an equal port, unless tcpOnly skips the port check.
                    if (tcpOnly || TCP_ANY_SERVICE.equalsIgnoreCase(r.serviceName)
                            || ANY_SERVICE.equalsIgnoreCase(r.serviceName)
                            || CIFS_ANY_SERVICE.equalsIgnoreCase(r.serviceName) || port == r.port) {
                        if (requiresTcp) {
                            if (r.isTcp()) {
                                AppLog.debug(TAG, "Using TCP tunnel rule.");
                                return r;
                            }
                        } else {
                            if (!r.isTcp()) {
                                AppLog.debug(TAG, "Using non-TCP tunnel rule.");
                                return r;
                            }
                        }
                        // Only the first matching rule is considered.
                        return null;
                    }
                }
            }
        }

        return null;
    }

    static TunnelConfig.Sentry findSentryForHost(String host, int port) {
        if (config == null) {
            return null;
        }
        String scheme = null;
        // The scheme only matters in findRule when the port is -1, so for 80 and 443 it does not
        // change which rule matches.
        if (port == 80) {
            scheme = "http";
        } else if (port == 443) {
            scheme = "https";
        }

        TunnelConfig.Rule rule = HttpTunnel.findRule(host, port, scheme, false, false);
        // rule can be null in circumstances where port is non-80 or 443,
        // and a port-is-covered rule either does not exist or cannot be found
        // because it's not in the policy.
        return rule != null ? (TunnelConfig.Sentry) config.sentries.get(rule.sentryId) : null;
    }

    // Tunneling is always supported.
    public static boolean isTunnelingSupported() {
        return true;
    }

    /**
     * FPCall follows redirects and authentication itself, so each hop goes through newTunneledCall
     * again.
     */
    public static FPCall newFPCall(OkHttpClient client, Request req) {
        return new FPCall(client, req);
    }

    /**
     * With no matching rule the caller's client handles the request unchanged. Otherwise the URL
     * becomes https on the sentry host and port, keeping path and query, and the tunnel headers
     * are appended with addHeader so existing values stay. A clone of the client gets the sentry
     * TLS factory and a hostname check against the sentry host, so the caller's client keeps its
     * own settings.
     */
    public static Call newTunneledCall(OkHttpClient client, Request req)
            throws IOException {
        URL url = req.url();

        TunnelConfig.Rule rule = findRuleForUrl(url);
        if (rule == null) {
            return client.newCall(req);
        }

        TunnelRequest tunnelRequest = new TunnelRequest(url, rule);

        Request.Builder newReq = req.newBuilder();
        newReq.url(tunnelRequest.url);

        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) tunnelRequest.headers.entrySet()) {
            newReq.addHeader(entry.getKey(), entry.getValue());
        }

        OkHttpClient c = client.clone();
        c.setSslSocketFactory(tunnelRequest.sslSocketFactory);
        c.setHostnameVerifier(tunnelRequest.hostnameVerifier);

        return c.newCall(newReq.build());
    }

    /**
     * The request body is read from the plain file that the FPFile wraps.
     */
    public static RequestBody createRequestBody(MediaType mediaType, FPFile file) {
        return RequestBody.create(mediaType, file.getFile());
    }

    /**
     * TunnelRequest always builds an https URL, which is why the cast to HttpsURLConnection holds.
     * The connection is returned before connecting, so callers can still add request properties.
     */
    private static URLConnection openTunneledConnection(URL url, TunnelConfig.Rule rule)
            throws IOException {
        AppLog.debug(TAG, "Tunneling URL request");
        TunnelRequest tunnelRequest = new TunnelRequest(url, rule);

        HttpsURLConnection conn = (HttpsURLConnection) tunnelRequest.url.openConnection();
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) tunnelRequest.headers.entrySet()) {
            conn.addRequestProperty(entry.getKey(), entry.getValue());
        }
        conn.setSSLSocketFactory(tunnelRequest.sslSocketFactory);
        conn.setHostnameVerifier(tunnelRequest.hostnameVerifier);
        return conn;
    }

    /**
     * Queries the provider with this package's name as the projection, and a null cursor clears
     * config. When function patching is enabled and legacy loading is off, it then hands the
     * client credentials to native code. If loading failed, config is null and the native call
     * receives null arrays.
     */
    public static void loadConfigFromProvider() {
        if (LockSmithWrapper.context != null
                && LockSmithWrapper.isTunnelingEnabled()) {
            Cursor result = LockSmithWrapper.context.getContentResolver().query(
                    LockSmithWrapper.TUNNELING_URI,
                    new String[]{LockSmithWrapper.context.getPackageName()},
                    null, null, null);
            if (result == null) {
                AppLog.debug(TAG, "Received null tunneling config");
                config = null;
            } else {
                loadTunnelConfig(result);
                result.close();
                if (!RuntimeFlags.isLegacyLoading()) {
                    // With a parsed key entry, native code gets the DER certificate and the DER
                    // private key. Otherwise it gets the raw PKCS#12 bytes and UTF-8 password, and
                    // usesRawClientCert tells it which form arrived.
                    if ( JNIUtils.USE_FUNCTION_PATCHING && !JNIUtils.nativeSetupSentryCerts(
                            getClientCertBytes(),
                            getClientCertPasswordBytes(),
                            usesRawClientCert())) {
                        AppLog.warn(TAG, "Unable to set sentry certs");
                    }
                }
            }
        }
    }

    /**
     * A TunnelSocketFactory already installed, for example by openTunneledConnection, cannot be
     * replaced through this method; any other factory is replaced normally.
     */
    public static void setSocketFactorySafely(HttpsURLConnection conn, SSLSocketFactory factory) {
        // If the factory has already been set to a tunnel factory, ignore this call.
        if (conn.getSSLSocketFactory() != null &&
                conn.getSSLSocketFactory() instanceof TunnelSocketFactory) {
            AppLog.debug(TAG, "Ignore HttpsURLConnection setSSLSocketFactory call");
        } else {
            conn.setSSLSocketFactory(factory);
        }
    }

    /**
     * Direct connection when no rule matches the URL, otherwise a connection to the sentry.
     */
    public static URLConnection openConnection(URL url) throws IOException {
        TunnelConfig.Rule rule = findRuleForUrl(url);
        if (rule == null) {
            return url.openConnection();
        }

        return openTunneledConnection(url, rule);
    }

    /**
     * The proxy is used only on the direct path; a tunneled connection ignores it.
     */
    public static URLConnection openConnectionWithProxy(URL url, Proxy proxy)
            throws IOException {
        TunnelConfig.Rule rule = findRuleForUrl(url);
        if (rule == null) {
            return url.openConnection(proxy);
        }

        return openTunneledConnection(url, rule);
    }

    /**
     * When tunnelRequest stored the original URI in the context, reading the request sets that URI
     * back on it in place and returns it. Reading the target host returns a new HttpHost built
     * from the URI, with port -1 if the URI had none. Other attributes, and contexts without the
     * stored URI, pass through unchanged.
     */
    public static Object getRequestAttribute(HttpContext context, String attribute) {
        Object o = context.getAttribute(REQUEST_ATTRIBUTE);
        if (o != null) {
            URI u = (URI) o;
            if (ExecutionContext.HTTP_REQUEST.equals(attribute)) {
                o = context.getAttribute(attribute);
                if (o instanceof HttpRequestBase) {
                    HttpRequestBase b = (HttpRequestBase) o;
                    b.setURI(u);
                }
                return o;
            } else if (ExecutionContext.HTTP_TARGET_HOST.equals(attribute)) {
                Object value = context.getAttribute(attribute);

                if (value instanceof HttpHost) {
                    return new HttpHost(u.getHost(), u.getPort(), u.getScheme());
                }
            }
        }

        return context.getAttribute(attribute);
    }

    /**
     * Returns the request untouched when no rule matches. For a tunneled HttpRequestBase it
     * registers a "tunnel" scheme with the rule's socket factory and the sentry port on the
     * client's registry. It then rewrites the URI to the tunnel scheme on the sentry host and adds
     * the headers, all on the same object. Callers that reuse the request must restore its URI, as
     * executeRedirecting does.
     */
    public static HttpUriRequest tunnelRequest(HttpUriRequest httpUriRequest,
                                               HttpClient client, HttpContext context) throws IOException {
        try {
            URI uri = httpUriRequest.getURI();

            TunnelConfig.Rule rule = findRuleForUri(uri);
            if (rule != null) {
                AppLog.debug(HttpTunnel.TAG, "Tunneling HttpUriRequest");

                TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(rule.sentryId);

                if (httpUriRequest instanceof HttpRequestBase) {
                    HttpRequestBase http = (HttpRequestBase) httpUriRequest;
                    uri = http.getURI();

                    // The URI stored here is taken before the rewrite below, so
                    // getRequestAttribute can recover the real destination.
                    if (context != null) {
                        context.setAttribute(HttpTunnel.REQUEST_ATTRIBUTE,
                                (URI) httpUriRequest.getURI());
                    }
                    client.getConnectionManager().getSchemeRegistry().register(
                            new Scheme("tunnel", rule.getSocketFactory(), sentry.port));

                    // Passing "" for userInfo drops any user info of the original URI. The null
                    // path, query and fragment keep the original ones.
                    http.setURI(rewriteUri(uri, "tunnel", "", sentry.host, sentry.port, null, null, null));

                    for (TunnelConfig.HeaderEntry entry : (ArrayList<TunnelConfig.HeaderEntry>) config.headers) {
                        http.addHeader(entry.key, entry.value);
                    }
                    http.addHeader(ORIGINAL_URL_HEADER, uri.toString());
                    http.addHeader(SERVICE_NAME_HEADER, rule.serviceName);
                    http.addHeader(TUNNEL_VERSION_HEADER, Integer.toString(sentry.protocolVersion));
                    // Both timeout headers carry the client's socket timeout parameter in
                    // milliseconds.
                    int timeout = HttpConnectionParams.getSoTimeout(client.getParams());
                    httpUriRequest.addHeader(DEVICE_TIMEOUT_HEADER, Integer.toString(timeout));
                    httpUriRequest.addHeader(SERVER_TIMEOUT_HEADER, Integer.toString(timeout));
                    httpUriRequest = http;
                } else {
                    // Other HttpUriRequest types are not tunneled; the current stack is printed
                    // and the request goes out unchanged.
                    new Throwable().printStackTrace();
                }
            }
            return httpUriRequest;
        } catch (URISyntaxException usex) {
            usex.printStackTrace();
            throw new IOException(usex);
        }
    }

    public static URI rewriteUri(URI uri, String scheme, String userInfo, String host, int port, String pathPart, String queryPart, String fragment) throws URISyntaxException {
        Uri u = Uri.parse(uri.toString());
        Uri.Builder b = u.buildUpon();

        if (scheme != null) {
            b.scheme(scheme);
        }

        if (userInfo == null) {
            userInfo = u.getEncodedUserInfo();
        }

        if (host == null) {
            host = u.getHost();
        }
        // When kept, u.getPort gives -1 for a URI without a port, and then no port is appended
        // below.
        if (port == 0) {
            port = u.getPort();
        }

        // The authority is assembled as text because the builder sets it only as a whole encoded
        // string.
        if ((userInfo != null) && (!userInfo.isEmpty())) {
            host = userInfo + "@" + host;
        }
        if (port != -1) {
            host += ":" + port;
        }
        b.encodedAuthority(host);

        if (pathPart != null) {
            b.encodedPath(pathPart);
        }
        if (queryPart != null) {
            b.encodedQuery(queryPart);
        }
        if (fragment != null) {
            b.fragment(fragment);
        }

        u = b.build();
        return new URI(u.toString());
    }

    /**
     * Same contract as HttpClient.execute(request), routed through the tunnel-aware redirect loop
     * with no context.
     */
    public static HttpResponse execute2(HttpClient client, HttpUriRequest request) throws IOException, HttpException {
        return executeRedirecting(client, request, null);
    }

    public static HttpResponse executeWithContext(HttpClient client,
                                                  HttpUriRequest request, HttpContext context) throws IOException,
            HttpException {
        return executeRedirecting(client, request, context);
    }

    /**
     * Same contract as HttpClient.execute with a handler and context; note the argument order
     * differs from executeHandlingResponse.
     */
    public static Object executeWithHandler(HttpClient client,
                                            HttpUriRequest request, ResponseHandler responseHandler,
                                            HttpContext context) throws IOException,
            HttpException {
        return executeHandlingResponse(client, request, context,
                responseHandler);
    }

    public static Object executeWithHandlerOnly(HttpClient client,
                                                HttpUriRequest request, ResponseHandler responseHandler)
            throws IOException, HttpException {
        return executeHandlingResponse(client, request, null, responseHandler);
    }

    /**
     * Follows HttpClient's handler contract: the entity is consumed after the handler returns or
     * throws, so the connection can go back to the pool. The handler's own exception is rethrown,
     * and checked non-IO exceptions are wrapped in UndeclaredThrowableException.
     */
    public static Object executeHandlingResponse(HttpClient client,
                                                 HttpUriRequest request, HttpContext context,
                                                 ResponseHandler responseHandler) throws IOException,
            HttpException {
        if (responseHandler == null) {
            throw new IllegalArgumentException(
                    "Response handler must not be null.");
        }

        HttpResponse response = executeRedirecting(client, request, context);

        Object result;
        try {
            result = responseHandler.handleResponse(response);
        } catch (Throwable t) {
            // A failure while consuming is only logged, so the handler's exception is the one the
            // caller sees.
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (Throwable t2) {
                    //just debug log the exception here.  The base exception should be the important one
                    AppLog.debug(TAG, "Error consuming content after an exception.", t2);
                }
            }

            if (t instanceof Error) {
                throw (Error) t;
            } else if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            } else if (t instanceof IOException) {
                throw (IOException) t;
            } else {
                throw new UndeclaredThrowableException(t);
            }
        }

        HttpEntity entity = response.getEntity();
        if (entity != null) {
            entity.consumeContent();
        }

        return result;
    }

    /**
     * Follows redirects in this loop rather than in HttpClient, so each hop is looked up against
     * the policy and tunneled on its own. The request's redirect parameter wins over the client's.
     * While looping, redirect handling is switched off on whichever object supplied the setting,
     * and the finally block switches it back on.
     */
    public static HttpResponse executeRedirecting(HttpClient client,
                                                  HttpUriRequest request, HttpContext context)
            throws IOException, HttpException {
        HttpResponse httpResponse;
        boolean followRedirects;
        //inspect the follow redirects param to see if it was explicity set before we did anything.
        // note that if it's HttpClient that was given to us it may already have it set to false, if so
        // we'll trust it and not follow redirects.
        boolean clientHasFollow = HttpClientParams.isRedirecting(client.getParams());
        // The parameter name that HttpClient reads to decide whether to follow redirects.
        final String REQUEST_FOLLOW = "http.protocol.handle-redirects";
        Object requestParam = request.getParams().getParameter(REQUEST_FOLLOW);
        //parameter was set, apply it directly
        if (requestParam != null) {
            followRedirects = ((Boolean) requestParam).booleanValue();
        } else {
            //request parameter was not set, we can trust the client value for redirects
            followRedirects = clientHasFollow;
        }

        //not following redirects, just execute.
        if (!followRedirects) {
            //without a context, execute without one; otherwise use the existing context.
            if (context == null) {
                httpResponse = client.execute(tunnelRequest(request, client, null));
            } else {
                httpResponse = client.execute(tunnelRequest(request, client, context), context);
            }
        } else {
            //get the config for max redirects
            int mRedirectMax = client.getParams().getIntParameter("http.protocol.max-redirects",
                    (request.getParams() != null
                            ? request.getParams().getIntParameter("http.protocol.max-redirects", 100) : 100));
            int redirectCount = 0;
            //we are following redirects; without an existing context, build one from the client.
            if (context == null) {
                // Redirect detection and connection release below read the context, so one is
                // built when the caller gave none.
                context = ContextFactory.copyClientContext(client);
            }
            try {
                DefaultRedirectHandler handler = new DefaultRedirectHandler();
                TunnelConfig.Rule rule = findRuleForUri(request.getURI());
                // Records whether the first hop was tunneled, because tunnel headers copied from
                // it must be stripped on later hops.
                final boolean firstTunneled = rule != null;
                HttpUriRequest currentRequest = request;
                HttpParams paramList;

                // Redirects are followed here, so turn them off on the request or the client.
                if (requestParam != null) {
                    request.getParams().setBooleanParameter(REQUEST_FOLLOW, false);
                } else {
                    try {
                        // Client parameters can be read-only; then the client keeps following
                        // redirects on its own and this loop sees only its final response.
                        client.getParams().setBooleanParameter(REQUEST_FOLLOW, false);
                    } catch (UnsupportedOperationException e1) {
                        AppLog.warn(TAG, "Unable to disable redirects on client " + e1);
                    }
                }

                // Execute request
                while (true) {
                    //original uri, captured before tunnelRequest rewrites it and restored afterwards.
                    URI originalURI = currentRequest.getURI();
                    httpResponse = client.execute(tunnelRequest(currentRequest, client, context), context);
                    ((HttpRequestBase) currentRequest).setURI(originalURI);
                    if (!handler.isRedirectRequested(httpResponse, context)) {
                        break;
                    }

                    // Check if redirect limit is exceeded
                    if (redirectCount >= mRedirectMax) {
                        throw new RedirectException("Maximum redirects ("
                                + mRedirectMax
                                + ") exceeded");
                    } else {
                        redirectCount++;
                        URI uri = handler.getLocationURI(httpResponse, context);
                        // A Location resolved against the rewritten URI carries the tunnel scheme.
                        // Its raw path, query and fragment are grafted onto the original URI so
                        // that the next hop targets the real host.
                        if ("tunnel".equals(uri.getScheme())) {
                            uri = rewriteUri(originalURI, null, null, null, 0, uri.getRawPath(), uri.getRawQuery(), uri.getFragment());
                        }

                        // Follow the redirect with a GET carrying the previous params and the original headers.
                        paramList = currentRequest.getParams();
                        currentRequest = new HttpGet(uri);
                        currentRequest.setParams(paramList);
                        // Headers come from the first request, which tunnelRequest changed in
                        // place; that is why the tunnel headers it picked up are stripped next.
                        currentRequest.setHeaders(request.getAllHeaders());

                        // If the original request was tunneled, remove the tunneling headers
                        // copied from it.
                        if (firstTunneled) {
                            for (TunnelConfig.HeaderEntry header : (ArrayList<TunnelConfig.HeaderEntry>) config.headers) {
                                currentRequest.removeHeaders(header.key);
                            }
                            currentRequest.removeHeaders(ORIGINAL_URL_HEADER);
                            currentRequest.removeHeaders(SERVICE_NAME_HEADER);
                            currentRequest.removeHeaders(TUNNEL_VERSION_HEADER);
                            currentRequest.removeHeaders(DEVICE_TIMEOUT_HEADER);
                            currentRequest.removeHeaders(SERVER_TIMEOUT_HEADER);
                        }

                        // If the tunnel service changes, the connection cannot be reused and is
                        // closed; otherwise it is kept if the reuse strategy allows it.
                        TunnelConfig.Rule newRule = findRuleForUri(currentRequest.getURI());
                        ManagedClientConnection connection = getManagedConnection(context);
                        if (connection != null) {
                            // A null rule on either hop counts as the same service here, so the
                            // connection goes through the reuse check instead of being closed.
                            if ((rule != null) && (newRule != null)
                                    && !rule.serviceName.equals(newRule.serviceName)) {
                                connection.close();
                                releaseConnection(context, false);
                            } else {
                                // Clean up the response entity before reusing the connection
                                ConnectionReuseStrategy s = (client instanceof AbstractHttpClient)
                                        ? ((AbstractHttpClient) client).getConnectionReuseStrategy() : null;
                                // The entity is consumed before markReusable so the connection
                                // sits at a message boundary when it is released.
                                if (s != null && s.keepAlive(httpResponse, context)) {
                                    if (httpResponse.getEntity() != null) {
                                        httpResponse.getEntity().consumeContent();
                                    }
                                    connection.markReusable();
                                    releaseConnection(context, false);
                                } else {
                                    connection.close();
                                    releaseConnection(context, false);
                                }
                            }
                        }
                        // The next iteration compares against this hop's rule.
                        rule = newRule;
                    }
                }
            } catch (HttpException httpx) {
                AppLog.debug(TAG, "handleRedirect: HttpException" + httpx.getMessage());
                releaseConnection(context, true);
                throw new ClientProtocolException(httpx);
            } catch (IOException iox) {
                AppLog.debug(TAG, "handleRedirect: IOException" + iox.getMessage());
                releaseConnection(context, true);
                throw iox;
            } catch (RuntimeException rex) {
                AppLog.debug(TAG, "handleRedirect: RuntimeException" + rex.getMessage());
                releaseConnection(context, true);
                throw rex;
            } catch (URISyntaxException usex) {
                AppLog.debug(TAG, "handleRedirect: UriSyntaxException when consturcting redirect URI", usex);
                releaseConnection(context, true);
                throw new ProtocolException(usex.getMessage(), usex);
            } finally {
                // turn redirect handling back on.
                if (requestParam != null) {
                    request.getParams().setBooleanParameter(REQUEST_FOLLOW, true);
                } else {
                    try {
                        client.getParams().setBooleanParameter(REQUEST_FOLLOW, true);
                    } catch (UnsupportedOperationException e1) {
                        AppLog.warn(TAG, "Unable to disable redirects on client " + e1);
                    }

                }
            }
        }
        return httpResponse;
    }

    /**
     * The connection that the Apache executor stores under HTTP_CONNECTION; null if it is absent
     * or of another type.
     */
    static public ManagedClientConnection getManagedConnection(HttpContext ctx) {
        Object r = ctx.getAttribute(ExecutionContext.HTTP_CONNECTION);
        if (r instanceof ManagedClientConnection) {
            return (ManagedClientConnection) r;
        }

        return null;
    }

    /**
     * With force the connection is aborted first, so it is not kept for reuse, and is then
     * released. IOExceptions from either step are logged, not thrown.
     */
    public static void releaseConnection(HttpContext ctx, boolean force) {
        ManagedClientConnection connection = getManagedConnection(ctx);
        if (connection != null) {
            if (force) {
                try {
                    connection.abortConnection();
                } catch (IOException ioex) {
                    AppLog.debug(TAG, "Error when releasing connection: " + ioex.getMessage());
                }
            }

            try {
                connection.releaseConnection();
            } catch (IOException ioex) {
                AppLog.debug(TAG, "Error when releasing connection: " + ioex.getMessage());
            }
        }
    }

    /**
     * Used in place of HttpRequestExecutor.execute. If the context's target host matches a rule,
     * the policy headers, original URL, service name, version and timeouts are added before
     * sending. The destination is not changed here; only headers are added.
     */
    public static HttpResponse executeTunneled(HttpRequestExecutor executor,
                                               HttpRequest request, HttpClientConnection conn,
                                               HttpContext context)
            throws IOException, HttpException {

        Object obj = context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        if (obj != null && obj instanceof HttpHost) {
            HttpHost h = (HttpHost) obj;
            TunnelConfig.Rule rule =
                    findRule(h.getHostName(), h.getPort(), h.getSchemeName(), false, false);
            if (rule != null) {
                AppLog.debug(HttpTunnel.TAG, "Tunneling HttpRequestExecutor request");
                TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(rule.sentryId);
                for (TunnelConfig.HeaderEntry entry : (ArrayList<TunnelConfig.HeaderEntry>) config.headers) {
                    request.addHeader(entry.key, entry.value);
                }
                // HttpHost.toURI gives scheme, host and port (when set) only, so this header has
                // no path, unlike the one tunnelRequest sends.
                request.addHeader(HttpTunnel.ORIGINAL_URL_HEADER, h.toURI());
                request.addHeader(HttpTunnel.SERVICE_NAME_HEADER, rule.serviceName);
                request.addHeader(HttpTunnel.TUNNEL_VERSION_HEADER, Integer.toString(sentry.protocolVersion));

                // Socket timeout of this particular connection, in milliseconds.
                int timeout = conn.getSocketTimeout();
                request.addHeader(HttpTunnel.DEVICE_TIMEOUT_HEADER,
                        Integer.toString(timeout));
                request.addHeader(HttpTunnel.SERVER_TIMEOUT_HEADER,
                        Integer.toString(timeout));
            }
        }

        return executor.execute(request, conn, context);
    }

    /**
     * Used in place of SocketFactory.connectSocket. For a host and port that match a rule, the
     * rule's factory connects to the sentry host and port instead. Otherwise the given factory
     * connects as asked. No scheme is passed, so a port of -1 matches only rules with a wildcard
     * service.
     */
    public static Socket connectSocket2(SocketFactory factory, Socket sock,
                                        String host, int port, InetAddress localAddress, int localPort,
                                        HttpParams params)
            throws IOException {
        try {
            TunnelConfig.Rule rule =
                    HttpTunnel.findRule(host, port, null, false, false);
            if (rule != null) {
                AppLog.debug(HttpTunnel.TAG, "Tunneling connectSocket request");
                TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(rule.sentryId);
                return rule.getSocketFactory().connectSocket(
                        sock, sentry.host, sentry.port, localAddress, localPort, params);
            }

            return factory.connectSocket(
                    sock, host, port, localAddress, localPort, params);
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        }
    }

    /**
     * Used in place of SchemeRegistry.getScheme. A host matching a rule gets a new "tunnel" scheme
     * on the sentry port, and the rule's socket factory is created here if loading could not
     * create it. Other hosts use the registry.
     */
    public static Scheme getTunnelScheme(SchemeRegistry registry, HttpHost host) {
        TunnelConfig.Rule rule =
                HttpTunnel.findRule(host.getHostName(), host.getPort(),
                        host.getSchemeName(), false, false);
        if (rule != null) {
            TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(rule.sentryId);
            if (rule.getSocketFactory() == null) {
                try {
                    rule.setSocketFactory(new ApacheTunnelSocketFactory(config.clientCert, config.clientCertPassword, rule.sentryId));
                } catch (Exception e) {
                    AppLog.debug(TAG, "Unable to create SSL socket factory: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            return new Scheme("tunnel", rule.getSocketFactory(), sentry.port);
        }

        return registry.getScheme(host);
    }

    public static void shutdownInputSafely(Socket sock) throws IOException {
        // SSL sockets are not shut down while a tunneling config is loaded.
        if (!(sock instanceof SSLSocket)
                || (config == null)) {
            sock.shutdownInput();
        }
    }

    /**
     * Output side of shutdownInputSafely, with the same condition.
     */
    public static void shutdownOutputSafely(Socket sock) throws IOException {
        // SSL sockets are not shut down while a tunneling config is loaded.
        if (!(sock instanceof SSLSocket)
                || (config == null)) {
            sock.shutdownOutput();
        }
    }

    /**
     * When parsing fails, clientKeyEntry stays null, and usesRawClientCert then makes the native
     * setup take the raw PKCS#12 bytes.
     */
    private static void parseClientCert() {
        if (config == null) {
            return;
        }

        if (config.clientCert != null) {
            config.clientKeyEntry = parsePkcs12(config.clientCert, config.clientCertPassword);
        }
    }

    /**
     * Fetches an application's inner tunnel credential from the provider once. Row 0, column 0
     * holds the Base64 PKCS#12 and row 1, column 0 the password, with a null password read as
     * empty. Parsed results are cached even when null, while cursor and decode failures are not,
     * so those are retried. Returns the DER certificate and DER private key under fixed keys, or
     * null.
     */
    public static HashMap getInnerTunnelCert(String applicationId) {
        if (!mCertCache.containsKey(applicationId)) {
            Cursor result = LockSmithWrapper.context.getContentResolver().query(
                    LockSmithWrapper.INNER_TUNNEL_CERT_URI,
                    new String[]{LockSmithWrapper.context.getPackageName(), applicationId},
                    null, null, null);
            if (result == null) {
                AppLog.debug(TAG, "Did not receive inner tunner cert");
                return null;
            }
            // Fewer than two rows cannot hold both the certificate and the password.
            if (result.getCount() > 1) {
                result.moveToNext();
                String clientCert = result.getString(0);
                result.moveToNext();
                String clientCertPasswd = result.getString(0);
                result.close();
                if (clientCertPasswd == null) {
                    clientCertPasswd = "";
                }
                if (clientCert == null) {
                    AppLog.error(TAG, "Failed to get inner tunnel cert");
                    return null;
                }
                byte[] b;
                try {
                    b = Base64.decode(clientCert, 0);
                } catch (IllegalArgumentException iex) {
                    AppLog.error(TAG, "Failed to decode inner tunnel cert");
                    return null;
                }
                KeyStore.PrivateKeyEntry e = parsePkcs12(b, clientCertPasswd);
                mCertCache.put(applicationId, e);
            } else {
                AppLog.debug(TAG, "Failed to retrieve inner tunnel cert and password.");
                result.close();
            }
        }

        // A missing entry, certificate or private key yields null.
        KeyStore.PrivateKeyEntry e = (KeyStore.PrivateKeyEntry) mCertCache.get(applicationId);
        if (e != null && e.getCertificate() != null && e.getPrivateKey() != null) {
            try {
                byte[] cert = e.getCertificate().getEncoded();
                byte[] priv = e.getPrivateKey().getEncoded();

                HashMap a = new HashMap();
                a.put("InnerCert", cert);
                a.put("InnerCertPrivKey", priv);
                return a;
            } catch (Exception x) {
                AppLog.error(TAG, "Exception when parsing cerificate: " + x.getMessage());
                x.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads the bytes as a PKCS#12 store and returns the first alias whose entry holds a private
     * key, using the same password for the store and the entry. A null password is passed as null.
     * Any failure is logged and gives null, and so does a store with no key entry.
     */
    public static KeyStore.PrivateKeyEntry parsePkcs12(byte[] raw, String password) {
        try {
            KeyStore trustStore = KeyStore.getInstance("pkcs12");
            ByteArrayInputStream ins = new ByteArrayInputStream(raw);
            trustStore.load(ins, password != null ? password.toCharArray() : null);
            Enumeration en = trustStore.aliases();
            if (en != null) {
                while (en.hasMoreElements()) {
                    KeyStore.Entry entry = trustStore.getEntry((String) en.nextElement(), new KeyStore.PasswordProtection(password != null ? password.toCharArray() : null));
                    if (entry instanceof KeyStore.PrivateKeyEntry) {
                        return (KeyStore.PrivateKeyEntry) entry;
                    }
                }
            }
        } catch (IOException ioex) {
            AppLog.error(TAG, "parsePKCS12: " + ioex);
        } catch (KeyStoreException ksex) {
            AppLog.error(TAG, "parsePKCS12: " + ksex);
        } catch (NoSuchAlgorithmException nsex) {
            AppLog.error(TAG, "parsePKCS12: " + nsex);
        } catch (CertificateException cers) {
            AppLog.error(TAG, "parsePKCS12: " + cers);
        } catch (UnrecoverableEntryException uex) {
            AppLog.error(TAG, "parsePKCS12: " + uex);
        } catch (ClassCastException ccex) {
            AppLog.error(TAG, "parsePKCS12: " + ccex);
        } catch (Exception ex) {
            AppLog.error(TAG, "parsePrivateKey: " + ex);
        }
        return null;
    }

    /**
     * DER certificate from the parsed key entry when there is one, otherwise the raw PKCS#12
     * bytes; null without a config.
     */
    private static byte[] getClientCertBytes() {
        byte[] clientCert = null;
        if (config != null && config.clientKeyEntry != null) {
            try {
                clientCert = config.clientKeyEntry.getCertificate().getEncoded();
            } catch (CertificateEncodingException ce) {
                AppLog.debug(TAG, "Client Cert: " + ce);
            }
        } else if (config != null) {
            clientCert = config.clientCert;
        }
        return clientCert;
    }

    /**
     * When a key entry was parsed this returns the DER-encoded private key, not a password.
     * Otherwise it returns the UTF-8 bytes of the configured password. usesRawClientCert tells
     * native code which form it got.
     */
    private static byte[] getClientCertPasswordBytes() {
        byte[] clientPasswd = null;
        if (config != null && config.clientKeyEntry != null) {
            clientPasswd = config.clientKeyEntry.getPrivateKey().getEncoded();
        } else if (config != null) {
            try {
                clientPasswd = config.clientCertPassword != null ? config.clientCertPassword.getBytes("UTF-8") : null;
            } catch (UnsupportedEncodingException uex) {
                AppLog.error(TAG, "UnsupportedEncodingException when converting clientCertPassword to bytes.");
            }
        }
        return clientPasswd;
    }

    /**
     * True when a config exists but its PKCS#12 did not parse.
     */
    private static boolean usesRawClientCert() {
        return config != null && config.clientKeyEntry == null;
    }

    /**
     * Value of the first header line whose key matches exactly.
     */
    public static String getHeaderValue(String key) {
        return config != null ? config.getHeaderValue(key) : null;
    }

    /**
     * Only TCP rules can match, because requiresTcp is true. With domainOnly the port is not
     * compared. All map values are strings.
     */
    public static HashMap getTunnelInfo(String host, int port, boolean domainOnly) {
        if (host != null) {
            TunnelConfig.Rule rule =
                    HttpTunnel.findRule(host, port, null, true, domainOnly);
            if (rule != null) {
                TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(rule.sentryId);
                HashMap info = new HashMap();
                info.put("ServiceName", rule.serviceName);
                info.put("SentryId", Long.toString(rule.sentryId));
                info.put("SentryHostName", sentry.host);
                info.put("SentryPort", Integer.toString(sentry.port));

                return info;
            }
        }

        return null;
    }

    /**
     * Null when no config is loaded or the id is unknown.
     */
    public static byte[] getSentryCert(long sentryId) {
        if (config != null) {
            TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(sentryId);
            if (sentry != null) {
                return sentry.cert;
            }
        }

        return null;
    }

    /**
     * Up-call from the native TCP tunnel: the TCP rules of the loaded policy, keyed by their
     * position among the TCP rules, each with the fields getTunnelInfo gives plus the rule's
     * domain pattern and port; null while no policy is loaded.
     */
    public static HashMap getTcpTunnelingRuleInfo(String packageName, int uid, boolean debug) {
        if (config == null) {
            return null;
        }
        HashMap rules = new HashMap();
        for (TunnelConfig.Rule rule : (ArrayList<TunnelConfig.Rule>) config.rules) {
            TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(rule.sentryId);
            // Rules whose sentry id is unknown are skipped, and keys stay dense. For example, TCP
            // rules at list positions 1 and 3 get keys "0" and "1".
            if (rule.isTcp() && sentry != null) {
                HashMap info = new HashMap();
                info.put("ServiceName", rule.serviceName);
                // This is the regex built by loadTunnelConfig, not the wildcard text from the
                // policy.
                info.put("DomainPattern", rule.domainPattern);
                info.put("Port", Integer.toString(rule.port));
                info.put("SentryId", Long.toString(rule.sentryId));
                info.put("SentryHostName", sentry.host);
                info.put("SentryPort", Integer.toString(sentry.port));
                rules.put(Integer.toString(rules.size()), info);
            }
        }
        return rules;
    }

    /**
     * Up-call from the native TCP tunnel: the policy's header lines as a URL query
     * ("key=value&..."), the same values the HTTP path sends as headers; null without a policy.
     */
    public static String getSentryQueryParams(String packageName) {
        if (config == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (TunnelConfig.HeaderEntry entry : (ArrayList<TunnelConfig.HeaderEntry>) config.headers) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are form-encoded; for example key "a b" with value "x&y" becomes
                // "a+b=x%26y".
                sb.append(java.net.URLEncoder.encode(entry.key, "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(entry.value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException uex) {
            AppLog.error(TAG, "UnsupportedEncodingException when encoding sentry query params.");
            return null;
        }
        return sb.toString();
    }

    /**
     * Up-call from native code for the inner tunnel certificate of an application: the same map
     * as getInnerTunnelCert ("InnerCert", "InnerCertPrivKey").
     */
    public static HashMap<String, byte[]> getInnerTunnelCertInfo(String applicationId) {
        return getInnerTunnelCert(applicationId);
    }

    /**
     * Parsed policy: header lines and rules in index order (findRule takes the first matching
     * rule), sentries keyed by id, the client PKCS#12 bytes, its password, and the parsed key
     * entry.
     */
    public static class TunnelConfig {
        ArrayList headers = new ArrayList();
        ArrayList rules = new ArrayList();
        HashMap sentries = new HashMap();
        byte[] clientCert;
        String clientCertPassword;
        KeyStore.PrivateKeyEntry clientKeyEntry;
        public static final String TCP_PREFIX = "<TCP_";
        public static final String TCP_LABEL = "TCP";

        /**
         * Shows only whether the client certificate, password and sentry certificates are present,
         * not their bytes or text; header values are printed in full.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Client cert : " + (clientCert == null ? "Not present" : "Present") + "\n");
            sb.append("Client cert password : " + (clientCertPassword == null ? "Not present" : "Present") + "\n");

            for (HeaderEntry entry : (ArrayList<HeaderEntry>) headers) {
                sb.append("Header key : " + entry.key + "\n");
                sb.append("Header value : " + entry.value + "\n");
            }

            for (Rule rule : (ArrayList<Rule>) rules) {
                sb.append("Rule regEx : " + rule.domainPattern + ", port : " + rule.port + ", service : " + rule.serviceName + ", sentryId : " + rule.sentryId + "\n");
            }

            for (Sentry sentry : (Collection<Sentry>) sentries.values()) {
                sb.append("Sentry id : " + sentry.id + ", host : " + sentry.host + ", port : " + sentry.port + ", protocol version : " + sentry.protocolVersion + ", sentryCert : " + (sentry.cert == null ? "Not present" : "Present") + "\n");
            }
            return sb.toString();
        }

        /**
         * Exact, case-sensitive key comparison; the first matching line wins.
         */
        public String getHeaderValue(String key) {
            for (HeaderEntry header : (ArrayList<HeaderEntry>) headers) {
                if (header.key.equals(key)) {
                    return header.value;
                }
            }
            return null;
        }

        /**
         * A gateway: rules refer to it by id; host and port are where tunneled traffic connects;
         * cert is the certificate the gateway must present; protocolVersion is sent in a header.
         */
        public static class Sentry {
            long id;
            byte[] cert;
            String host;
            int port;
            int protocolVersion;

            Sentry() {
            }

            Sentry(long id, byte[] cert, String host, int port, int protocolVersion) {
                this.id = id;
                this.cert = cert;
                this.host = host;
                this.port = port;
                this.protocolVersion = protocolVersion;
            }
        }

        /**
         * domainPattern holds the converted regex. port counts only for services that are not
         * wildcards. credentials holds the rule's Apache socket factory, read through
         * getSocketFactory.
         */
        public static class Rule {
            String domainPattern;
            int port;
            String serviceName;
            ApacheTunnelSocketFactory credentials;
            long sentryId;

            Rule() {
            }

            Rule(String domainPattern, int port, String serviceName, long sentryId) {
                this.domainPattern = domainPattern;
                this.port = port;
                this.serviceName = serviceName;
                this.sentryId = sentryId;
            }

            public ApacheTunnelSocketFactory getSocketFactory() {
                return credentials;
            }

            public void setSocketFactory(ApacheTunnelSocketFactory credentials) {
                this.credentials = credentials;
            }

            /**
             * Compares the upper-cased name. "<tcp_any>" and "tcpService" are TCP, while "<ANY>"
             * and "<CIFS_ANY>" are not. A rule with a null service name throws here.
             */
            public boolean isTcp() {
                return (serviceName.toUpperCase().startsWith(TCP_PREFIX)
                        || serviceName.toUpperCase().startsWith(TCP_LABEL));
            }
        }

        public static class HeaderEntry {
            String key;
            String value;

            HeaderEntry() {
            }

            HeaderEntry(String key, String value) {
                this.key = key;
                this.value = value;
            }
        }

    }

    // Builds a default HttpContext, copying the client's auth, cookie and credential state when possible.
    static class ContextFactory extends DefaultHttpClient {

        public ContextFactory() {
            super();
        }

        /**
         * An AbstractHttpClient's own auth scheme, cookie spec, cookie store and credential
         * objects are placed in the context by reference. Cookies set while following redirects
         * therefore land in the client's store. Other clients get the default context of a new
         * DefaultHttpClient.
         */
        static HttpContext copyClientContext(HttpClient client) {
            HttpContext originalContext = null;
            if (client instanceof AbstractHttpClient) {
                originalContext = new BasicHttpContext();
                AbstractHttpClient abstractClient = (AbstractHttpClient) client;
                originalContext.setAttribute(ClientContext.AUTHSCHEME_REGISTRY, abstractClient.getAuthSchemes());
                originalContext.setAttribute(ClientContext.COOKIESPEC_REGISTRY, abstractClient.getCookieSpecs());
                originalContext.setAttribute(ClientContext.COOKIE_STORE, abstractClient.getCookieStore());
                originalContext.setAttribute(ClientContext.CREDS_PROVIDER, abstractClient.getCredentialsProvider());
            } else {
                originalContext = new ContextFactory().createHttpContext();
            }
            return originalContext;
        }
    }

    /**
     * Everything needed to send one URL through its sentry with HttpsURLConnection or OkHttp. It
     * holds an https URL on the sentry host and port that keeps the path and query but drops the
     * fragment, the header map, a TLS factory bound to the sentry, and a verifier that accepts
     * only the sentry host name.
     */
    private static class TunnelRequest {
        public final URL url;
        public final Map headers;
        public final TunnelSocketFactory sslSocketFactory;
        public final HostnameVerifier hostnameVerifier;

        public TunnelRequest(URL url, TunnelConfig.Rule rule) throws IOException {
            TunnelConfig.Sentry sentry = (TunnelConfig.Sentry) config.sentries.get(rule.sentryId);
            final String host = sentry.host;
            this.url = new URL("https", host, sentry.port, url.getFile());
            this.headers = new HashMap();
            for (TunnelConfig.HeaderEntry entry : (ArrayList<TunnelConfig.HeaderEntry>) config.headers) {
                // Policy headers go in first, so a header line with the same name as a tunnel
                // header is overwritten by the tunnel value.
                headers.put(entry.key, entry.value);
            }
            headers.put(ORIGINAL_URL_HEADER, url.toString());
            headers.put(SERVICE_NAME_HEADER, rule.serviceName);
            headers.put(TUNNEL_VERSION_HEADER, Integer.toString(sentry.protocolVersion));
            this.sslSocketFactory = new TunnelSocketFactory(config.clientCert, config.clientCertPassword, rule.sentryId);
            this.hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Exact comparison with the configured sentry host; any other name, including
                    // one differing only in case, is rejected.
                    return hostname.equals(host);
                }
            };
        }
    }


    /**
     * Wraps an OkHttp call and performs redirect and authentication follow-ups itself. The visible
     * call runs on a clone whose added interceptor sends the request through doCall instead of the
     * normal chain. Each hop then goes through newTunneledCall on a second clone with redirects
     * off, so every hop is matched against the policy.
     */
    public static class FPCall {
        private boolean usedCallback;
        private Callback origCallback;
        private Call underlying;
        private OkHttpClient orig;
        private OkHttpClient noRedir;
        private boolean executed;
        private static final int HTTP_PERM_REDIRECT = 308;
        private static final int HTTP_TEMP_REDIRECT = 307;
        private static final int MAX_FOLLOW_UPS = 30;

        protected FPCall(OkHttpClient client, Request req) {
            // Cloned before orig gets the interceptor, so hops sent on it do not re-enter doCall.
            this.noRedir = client.clone();
            this.noRedir.setFollowRedirects(false);

            this.orig = client.clone();
            // The interceptor does not call chain.proceed; the final response from doCall becomes
            // the underlying call's response.
            this.orig.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request req = chain.request();

                    Response rsp = null;
                    try {
                        rsp = doCall(req);
                    } catch (IOException ex) {
                        if (origCallback != null) {
                            /* Report the failure through the original callback and
                             * suppress the later callbacks of the underlying call.
                             */
                            usedCallback = true;
                            origCallback.onFailure(req, ex);
                        } else {
                            throw ex;
                        }
                    }
                    // rsp is still null here when the failure was already reported through the
                    // original callback.
                    return rsp;
                }
            });

            this.underlying = orig.newCall(req);
        }

        public void cancel() {
            underlying.cancel();
        }

        /**
         * Single use, like Call: a second enqueue or execute throws. Results are passed on to the
         * caller's callback unless the interceptor has already reported a failure there.
         */
        public void enqueue(Callback callback) {
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already Executed");
                }

                executed = true;
            }
            origCallback = callback;

            underlying.enqueue(new Callback() {
                @Override
                public void onResponse(Response ersp) throws IOException {
                    if (!usedCallback) {
                        origCallback.onResponse(ersp);
                    }
                }

                @Override
                public void onFailure(Request req, IOException ex) {
                    if (!usedCallback) {
                        origCallback.onFailure(req, ex);
                    }
                }
            });
        }

        /**
         * Single use, shared with enqueue through the executed flag; the redirect loop runs inside
         * the interceptor on the calling thread.
         */
        public Response execute() throws IOException {
            synchronized (this) {
                if (executed) {
                    throw new IllegalStateException("Already Executed");
                }

                executed = true;
            }
            return underlying.execute();
        }

        public boolean isCanceled() {
            return underlying.isCanceled();
        }

        private static boolean sameConnection(Request req, HttpUrl newURL) {
            HttpUrl url = req.httpUrl();
            return url.host().equals(newURL.host())
                    && url.port() == newURL.port()
                    && url.scheme().equals(newURL.scheme());
        }

        /**
         * Each pass sends one hop, reads the status and either returns the response or builds the
         * next request. Example: a POST answered with 302 is resent as a GET without body headers
         * to the Location. A POST answered with 307 is returned as it is.
         */
        private Response doCall(Request req) throws IOException {
            int attempts = 0;

            while (true) {
                // Redirects/Auth follow the top-level OkHttpClient settings, but
                // each call gets tunnel configuration applied.
                Response rsp = HttpTunnel.newTunneledCall(noRedir, req).execute();

                int code = rsp.code();
                Proxy proxy = orig.getProxy();
                Request.Builder nreq;

                switch (code) {
                    case 307: /* HttpURLConnection.HTTP_TEMP_REDIRECT */
                    case 308: /* HTTP_PERM_REDIRECT */
                        // 307 and 308 are followed only for GET and HEAD, which then fall through
                        // into the 30x handling. Their method is kept because only methods that
                        // permit a body are switched to GET.
                        if (!req.method().equals("GET") && !req.method().equals("HEAD")) {
                            return rsp;
                        }
                    case 300: /* HttpURLConnection.HTTP_MULT_CHOICE */
                    case 301: /* HttpURLConnection.HTTP_MOVED_PERM */
                    case 302: /* HttpURLConnection.HTTP_MOVED_TEMP */
                    case 303: /* HttpURLConnection.HTTP_SEE_OTHER */
                        if (!orig.getFollowRedirects()) {
                            return rsp;
                        }
                        String location = rsp.header("Location");
                        if (location == null) {
                            return rsp;
                        }
                        // Resolved against the current URL, so a relative Location works; resolve
                        // returns null for a target that is not a valid HTTP or HTTPS URL.
                        HttpUrl url = req.httpUrl().resolve(location);
                        if (url == null) {
                            return rsp;
                        }

                        // Moving between http and https needs the client's SSL-redirect setting.
                        boolean sameProtocol = url.scheme().equals(req.httpUrl().scheme());
                        if (!sameProtocol && !orig.getFollowSslRedirects()) {
                            return rsp;
                        }

                        nreq = req.newBuilder();
                        if (HttpMethod.permitsRequestBody(req.method())) {
                            nreq.method("GET", null);
                            nreq.removeHeader("Transfer-Encoding");
                            nreq.removeHeader("Content-Length");
                            nreq.removeHeader("Content-Type");
                        }

                        // When redirecting across hosts, drop all authentication headers.
                        if (!sameConnection(req, url)) {
                            nreq.removeHeader("Authorization");
                        }

                        nreq.url(url);
                        break;
                    case 407: // HTTP_PROXY_AUTH
                        // A 407 without an HTTP proxy is a protocol error; with one it falls
                        // through to the authenticator.
                        if (proxy.type() != Proxy.Type.HTTP) {
                            throw new java.net.ProtocolException("Received HTTP_PROXY_AUTH (407) code while not using proxy");
                        }
                        // else continue: go and authenticate
                    case 401: // HTTP_UNAUTHORIZED
                        Authenticator authenticator = orig.getAuthenticator();
                        // Without an authenticator or credentials, the response is returned as is.
                        Request authRequest = authenticator == null ? null
                                : (code == 407 ? authenticator.authenticateProxy(proxy, rsp) :
                                authenticator.authenticate(proxy, rsp));
                        if (authRequest == null) {
                            return rsp;
                        }
                        nreq = authRequest.newBuilder();
                        break;
                    default:
                        return rsp;
                }

                // Example: with MAX_FOLLOW_UPS at 30, up to 30 follow-up requests are sent, and
                // the 31st throws before it is built; the first request is not counted.
                attempts++;
                if (attempts > MAX_FOLLOW_UPS) {
                    throw new java.net.ProtocolException("Too many follow-up requests: " + attempts);
                }

                req = nreq.build();
            }
        }
    }
}
