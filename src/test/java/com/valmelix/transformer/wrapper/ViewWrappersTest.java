package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmelix.locksmith.LockSmithWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wrapper's view helpers: the login web view and the window flags. */
@RunWith(RobolectricTestRunner.class)
public class ViewWrappersTest {

    @Test
    public void loginPageLoadsAndItsRedirectReachesTheAppsClient() {
        Context context = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(context);
        final List<String> seen = new ArrayList<String>();
        // The helper wraps the app's client, so the installed client is not this anonymous one.
        WebViewHelper.setWebViewClientCompat(webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                seen.add(url);
                // True means the app takes the URL over; the wrapper must hand this result back
                // unchanged.
                return true;
            }
        });

        WebViewHelper.loadUrlCompat(webView, "https://login.example/oauth/authorize?client_id=app");

        assertEquals("https://login.example/oauth/authorize?client_id=app", shadowOf(webView).getLastLoadedUrl());
        WebViewClient installed = shadowOf(webView).getWebViewClient();
        assertTrue(installed instanceof WebViewHelper.DelegatingWebViewClient);
        // Asks the installed wrapper, which has to pass the call and its result through to the
        // app's client.
        assertTrue(installed.shouldOverrideUrlLoading(webView, "app://oauth?code=42"));
        assertEquals("app://oauth?code=42", seen.get(0));
    }

    @Test
    public void windowFlagsKeepTheSecureFlagWhileSecureWindowsAreOn() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // Precondition: with secure windows off, FLAG_SECURE could be cleared and the last check
        // would fail for the wrong reason.
        assertTrue(LockSmithWrapper.isSecureWindowEnabled());

        WindowFlags.addFlags(window, WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This clear is expected to be dropped while secure windows are on, whereas the add above
        // still applies.
        WindowFlags.clearFlags(window, WindowManager.LayoutParams.FLAG_SECURE);

        int flags = window.getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
    }
}
