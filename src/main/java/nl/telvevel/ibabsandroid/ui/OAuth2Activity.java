package nl.telvevel.ibabsandroid.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.transformer.wrapper.WebViewHelper;

import nl.telvevel.ibabsandroid.ApiLocator.ApiLocator;
import nl.telvevel.ibabsandroid.OAuth2.AuthCallback;
import nl.telvevel.ibabsandroid.OAuth2.OAuth2Authenticator;
import nl.telvevel.ibabsandroid.OAuth2.OAuth2Config;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.me.R;

/**
 * Single sign-on: AuthUrlTask finds the sign-on page and loads it into the web view; when the
 * page redirects to the app's redirect URI with an authorisation code, the code is exchanged for
 * a token and OAuth2LoginTask logs in with it. The result RESULT_RETRY tells the login screen to go
 * on to the main screen.
 */
public class OAuth2Activity extends LockSmithActivity {

    ApiLocator locator;
    OAuth2Config config;
    WebView webView;

    /**
     * Set once the screen is built; createContent runs from both onCreate and onResume.
     */
    private boolean contentCreated;
    private String site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        createContent();
    }

    private void createContent() {
        // Nothing is built without a valid key or while finishing; the next resume tries again.
        if (contentCreated || isFinishing() || !LockSmithWrapper.hasValidKey()) {
            return;
        }
        contentCreated = true;
        setContentView(R.layout.activity_oauth2);
        setTitle(R.string.login__oauth2);
        // The site chosen on the login screen, sent along when the code is authorised.
        site = getIntent().getStringExtra(LoginActivity.EXTRA_SITE);
        config = new OAuth2Config(OAuth2Config.Target.iBabs);
        webView = (WebView) findViewById(R.id.oauth2_webview);
        // The catcher is set before AuthUrlTask loads the sign-on page, so the redirect is caught.
        WebViewHelper.setWebViewClientCompat(webView, new RedirectCatcher());
        new AuthUrlTask(this).execute();
    }

    /**
     * Catches the redirect to the app's redirect URI and takes the authorisation code from it.
     */
    private class RedirectCatcher extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Other URLs, the sign-on pages among them, load in the web view as usual.
            if (url == null || !url.startsWith(config.getRedirectUri())) {
                return false;
            }
            String code = Uri.parse(url).getQueryParameter("code");
            // A redirect without a code ends the screen with a failure message.
            if (code == null) {
                Toast.makeText(OAuth2Activity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                closeScreen();
            } else {
                onAuthorisationCode(code);
            }
            // The redirect URI itself is never loaded in the web view.
            return true;
        }
    }

    void onAuthorisationCode(String code) {
        new OAuth2Authenticator(config.getTarget(), config.getBaseUrl())
                .authorise(site, code, new AuthCallback<Credentials>() {
                    @Override
                    public void onResult(Credentials credentials) {
                        // Null credentials mean the code could not be exchanged for a token.
                        if (credentials == null) {
                            Toast.makeText(OAuth2Activity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                            closeScreen();
                        } else {
                            new OAuth2LoginTask(OAuth2Activity.this, credentials).execute();
                        }
                    }
                });
    }

    /**
     * Back to the login screen without a login.
     */
    void closeScreen() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
