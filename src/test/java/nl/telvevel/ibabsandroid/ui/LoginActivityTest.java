package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valmelix.FPAccount;

import java.net.HttpURLConnection;
import java.net.URL;

import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Robolectric tests of the login screen. Each test runs against the test server that ServerSession
 * starts, which counts the requests it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, because fill and the assertions read
        // ServerSession.server.
        ServerSession.begin();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        // The activity runs through its whole lifecycle before the session ends, so nothing
        // started by the screen outlives the server.
        controller.pause().stop().destroy();
        ServerSession.end();
    }

    private void fill(String site, String email, String password) {
        ((EditText) login.findViewById(R.id.login_site)).setText(site);
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        ((EditText) login.findViewById(R.id.login_api_url)).setText(ServerSession.server.getApiUrl());
    }

    private Intent waitForNextActivity() throws Exception {
        // A one-element array lets the lambda store the intent, since a lambda can capture only
        // effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue as it reads it, so the first
        // non-null result has to be kept here.
        Waiting.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void goodLoginOpensTheMainScreenAndRemembersIt() throws Exception {
        fill("demo", "anna@example.org", "secret");
        login.findViewById(R.id.login_remember).performClick();
        login.findViewById(R.id.login_button).performClick();

        assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(ApplicationController.isInitialized());
        assertTrue(login.getSharedPreferences("storePass", 0).getBoolean("isStore", false));
        assertEquals(1, FPAccount.getAccountsByType(AccountManager.get(login), login.getString(R.string.accountType)).length);
        // Stored under the type the app's authenticator declares (a device refuses any other).
        XmlResourceParser authenticator = login.getResources().getXml(R.xml.authenticator);
        // The parser starts before the document, so it is advanced to the first start tag: the
        // root element that carries the accountType attribute.
        while (authenticator.getEventType() != XmlResourceParser.START_TAG) {
            authenticator.next();
        }
        assertEquals(authenticator.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"),
                AccountManager.get(login).getAccounts()[0].type);
    }

    @Test
    public void emptyFieldShowsItsErrorAndStays() {
        fill("demo", "", "secret");
        login.findViewById(R.id.login_button).performClick();

        assertEquals(login.getString(R.string.login__field_required), ((EditText) login.findViewById(R.id.login_email)).getError().toString());
        assertFalse(login.isFinishing());
        // No "site" request reached the server, so an empty field stops the login before any
        // network call.
        assertEquals(0, ServerSession.server.count("site"));
    }

    @Test
    public void wrongPasswordShowsLoginFailedAndStays() throws Exception {
        fill("demo", "anna@example.org", "wrong");
        login.findViewById(R.id.login_button).performClick();

        TextView message = (TextView) login.findViewById(R.id.login_message);
        // The failure arrives asynchronously, so the test waits for the message text instead of
        // reading it once.
        Waiting.until(() -> login.getString(R.string.login_failed).equals(message.getText().toString()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(ApplicationController.isInitialized());
    }

    @Test
    public void singleSignOnLogsInThroughTheWebView() throws Exception {
        // The site's sign-on is found through the discovery URL of the host's managed configuration.
        BehindKeyCheck.hostConfig("defaultDiscoveryUrl", ServerSession.server.getDiscoveryUrl());
        // The session is restarted and the screen rebuilt, so the new login screen is created
        // after the host configuration above is set.
        ServerSession.restart();
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        ((EditText) login.findViewById(R.id.login_site)).setText("demo-sso");
        login.findViewById(R.id.login_remember).performClick();
        login.findViewById(R.id.login_oauth2).performClick();
        Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
        ActivityController<OAuth2Activity> oauth = Robolectric.buildActivity(OAuth2Activity.class, open).setup();
        WebView webView = oauth.get().webView;

        // The wait also ends if the sign-on screen finishes, so a failure shows up as the
        // assertion below rather than a timeout.
        Waiting.until(() -> shadowOf(webView).getLastLoadedUrl() != null || oauth.get().isFinishing());
        assertNotNull("sign-on page", shadowOf(webView).getLastLoadedUrl());
        // The user signs in on the sign-on page, which redirects to the app's redirect URI.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()
                + "&sitename=demo-sso&username=anna@example.org&password=secret").openConnection();
        // Redirects are not followed, so the Location header holds the redirect URI that the
        // WebView client must intercept.
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // true means the client took over the redirect instead of letting the WebView load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        Waiting.until(() -> oauth.get().isFinishing());

        assertEquals(LoginActivity.RESULT_RETRY, shadowOf(oauth.get()).getResultCode());
        // The result is delivered to the login screen by hand, since the two activities were built
        // separately.
        shadowOf(login).receiveResult(open, LoginActivity.RESULT_RETRY, null);
        assertEquals(MainActivity.class.getName(), waitForNextActivity().getComponent().getClassName());
        assertTrue(ApplicationController.isInitialized());
        // Remembered, the sign-on holds at the next start.
        ServerSession.restart();
        ApplicationController.isInitialized();
        assertTrue(ApplicationController.isInitialized());
    }
}
