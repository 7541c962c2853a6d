package nl.telvevel.ibabsandroid.OAuth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;
import nl.telvevel.ibabsandroid.ui.model.LogoutReasonHolder;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuth2SignInTest {

    public static class LogoutListener {
        final List<LogoutReasonHolder> events = new ArrayList<>();

        @Subscribe
        public void onLogout(LogoutReasonHolder event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        // The site's sign-on is found through the discovery URL of the host's managed configuration.
        BehindKeyCheck.hostConfig("defaultDiscoveryUrl", ServerSession.server.getDiscoveryUrl());
        // The restart makes the app's start run again, so it reads the discovery URL set just
        // above.
        ServerSession.restart();
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheRequest() {
        // Tokens that live 30 s count as expired at once (the client keeps a minute in hand).
        ServerSession.server.setTokenLifetimeSeconds(30);
        assertTrue(ServerSession.login("demo-sso", "anna@example.org", "secret", ""));
        assertEquals(Credentials.AccountType.OAuth2, RestSession.getInstance().getCredentials().getAccountType());
        // Two token calls: the login itself, then the refresh that the 30 s lifetime forces before
        // the agenda-types read.
        assertEquals(2, ServerSession.server.count("token"));
        assertEquals(6, App.getAppComponent().getAgendaTypes().size());
    }

    @Test
    public void failedRefreshPostsTheLogoutEvent() {
        ServerSession.server.setTokenLifetimeSeconds(30);
        assertTrue(ServerSession.login("demo-sso", "anna@example.org", "secret", ""));
        LogoutListener listener = new LogoutListener();
        EventBusHolder.getBus().register(listener);
        try {
            // With refresh tokens revoked, the next read cannot renew the expired token and posts
            // exactly one logout event.
            ServerSession.server.revokeRefreshTokens();
            App.getAppComponent().getAgendaTypes();
        } finally {
            // Unregistered in finally, so a failing read does not leave the listener on the shared
            // bus.
            EventBusHolder.getBus().unregister(listener);
        }
        assertEquals(1, listener.events.size());
    }

    @Test
    public void authorizationCodeIsExchangedForCredentials() throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(ServerSession.server.getAuthUrl() + "OAuth/Authorize").openConnection();
        con.setInstanceFollowRedirects(false);
        con.setDoOutput(true);
        con.getOutputStream().write("sitename=demo-sso&username=anna%40example.org&password=secret&redirect_uri=oauthcallback%3A%2F%2F%2F".getBytes(StandardCharsets.US_ASCII));
        String location = con.getHeaderField("Location");
        // Takes everything after "code=" (5 characters), so the code must be the last parameter in
        // Location.
        String code = location.substring(location.indexOf("code=") + 5);

        final Credentials[] result = new Credentials[1];
        new OAuth2Authenticator(OAuth2Config.Target.iBabs, ServerSession.server.getAuthUrl()).authorise("demo-sso", code, new AuthCallback<Credentials>() {
            @Override
            public void onResult(Credentials credentials) {
                result[0] = credentials;
            }
        });
        // Polls at most 200 × 25 ms = 5 s, idling the main looper each time so a result posted
        // there is delivered.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no result came within 5 s, result[0] is null and this line fails with a
        // NullPointerException.
        assertNotNull(result[0].getOAuthToken().getAccessToken());
    }
}
