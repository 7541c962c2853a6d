/*
 * Routes WebView loads and client registration through one place. Each WebView gets a single
 * DelegatingWebViewClient, recorded in the weak map clientsByView under that map's lock, and a
 * caller's own client becomes its delegate. Before loading, URLs and markup pass through
 * encodeLocalUrls, which rewrites quoted content: URLs, and file: URLs unless JNIUtils.USE_VFS is
 * set, with EncryptedFileProvider.encodeUri; a file URL naming an image is shown inside the
 * IMAGE_HTML page instead. The dispatch methods then send each call to a WebViewBridge's own
 * method or to the plain WebView method, and the Compat entry points skip all of this for views
 * that implement Marker.
 */
package com.valmelix.transformer.wrapper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.provider.Browser;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.JNIUtils;
import com.valmelix.locksmith.LockSmithWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import unnamed.Marker;
import unnamed.WebViewBridge;

/**
 * Helper methods for loading content into WebViews and delegating their clients.
 */
public final class WebViewHelper {

    /*
     * Template to show image given a content uri
     */
    public static final String IMAGE_HTML =
            "<html><body>"
            + "<img src=\"img_src\"/>"
            + "</body></html>";




    /**
     * WebViewClient that forwards every callback to a delegate, if one is set.
     */
    public static class DelegatingWebViewClient extends WebViewClient {

        /**
         * volatile, so a delegate set on one thread is seen by callbacks on the WebView's thread;
         * null makes each callback fall back to WebViewClient's own behaviour.
         */
        private volatile WebViewClient delegate;

        /**
         * May be called again at any time to swap or clear the delegate; the WebView keeps this
         * same client throughout.
         */
        public void setDelegate(final WebViewClient delegate) {
            this.delegate = delegate;
        }

        /**
         * Each callback below forwards unchanged to the delegate when one is set and otherwise
         * runs the WebViewClient default; a callback not overridden here never reaches the
         * delegate.
         */
        public void doUpdateVisitedHistory(final WebView view,
                                           final String url,
                                           final boolean isReload) {
            if (delegate == null) {
                super.doUpdateVisitedHistory(view, url, isReload);
            } else {
                delegate.doUpdateVisitedHistory(view, url, isReload);
            }
        }

        public void onFormResubmission(final WebView view,
                                       final Message dontResend,
                                       final Message resend) {
            if (delegate == null) {
                super.onFormResubmission(view, dontResend, resend);
            } else {
                delegate.onFormResubmission(view, dontResend, resend);
            }
        }

        public void onLoadResource(final WebView view, final String url) {
            if (delegate == null) {
                super.onLoadResource(view, url);
            } else {
                delegate.onLoadResource(view, url);
            }
        }

        public void onPageFinished(final WebView view, final String url) {
            if (delegate == null) {
                super.onPageFinished(view, url);
            } else {
                delegate.onPageFinished(view, url);
            }
        }

        public void onPageStarted(final WebView view,
                                  final String url,
                                  final Bitmap favicon) {
            if (delegate == null) {
                super.onPageStarted(view, url, favicon);
            } else {
                delegate.onPageStarted(view, url, favicon);
            }
        }

        public void onReceivedClientCertRequest(final WebView view,
                                                final ClientCertRequest request) {
            if (delegate == null) {
                super.onReceivedClientCertRequest(view, request);
            } else {
                delegate.onReceivedClientCertRequest(view, request);
            }
        }

        public void onReceivedError(final WebView view,
                                    final int errorCode,
                                    final String description,
                                    final String failingUrl) {
            if (delegate == null) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            } else {
                delegate.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        public void onReceivedHttpAuthRequest(final WebView view,
                                              final HttpAuthHandler handler,
                                              final String host,
                                              final String realm) {
            if (delegate == null) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            } else {
                delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        public void onReceivedLoginRequest(final WebView view,
                                           final String realm,
                                           final String account,
                                           final String args) {
            if (delegate == null) {
                super.onReceivedLoginRequest(view, realm, account, args);
            } else {
                delegate.onReceivedLoginRequest(view, realm, account, args);
            }
        }

        /**
         * With no delegate the WebViewClient default cancels the load on any SSL error.
         */
        public void onReceivedSslError(final WebView view,
                                       final SslErrorHandler handler,
                                       final SslError error) {
            if (delegate == null) {
                super.onReceivedSslError(view, handler, error);
            } else {
                delegate.onReceivedSslError(view, handler, error);
            }
        }

        public void onScaleChanged(final WebView view, final float oldScale, final float newScale) {
            if (delegate == null) {
                super.onScaleChanged(view, oldScale, newScale);
            } else {
                delegate.onScaleChanged(view, oldScale, newScale);
            }
        }

        public void onTooManyRedirects(final WebView view,
                                       final Message cancelMsg,
                                       final Message continueMsg) {
            if (delegate == null) {
                super.onTooManyRedirects(view, cancelMsg, continueMsg);
            } else {
                delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
            }
        }

        public void onUnhandledKeyEvent(final WebView view,
                                        final android.view.KeyEvent event) {
            if (delegate == null) {
                super.onUnhandledKeyEvent(view, event);
            } else {
                delegate.onUnhandledKeyEvent(view, event);
            }
        }

        public android.webkit.WebResourceResponse shouldInterceptRequest(
                final WebView view,
                final android.webkit.WebResourceRequest request) {
            // The field is copied to a local so the null check and the call use the same delegate
            // even if setDelegate runs on another thread in between.
            final WebViewClient current = delegate;
            if (current == null) {
                return super.shouldInterceptRequest(view, request);
            } else {
                return current.shouldInterceptRequest(view, request);
            }
        }

        public android.webkit.WebResourceResponse shouldInterceptRequest(
                final WebView view,
                final String url) {
            // Same single read of delegate, for the URL-string form of the callback.
            final WebViewClient current = delegate;
            if (current == null) {
                return super.shouldInterceptRequest(view, url);
            } else {
                return current.shouldInterceptRequest(view, url);
            }
        }

        public boolean shouldOverrideKeyEvent(final WebView view,
                                              final android.view.KeyEvent event) {
            if (delegate == null) {
                return super.shouldOverrideKeyEvent(view, event);
            } else {
                return delegate.shouldOverrideKeyEvent(view, event);
            }
        }

        public boolean onRenderProcessGone(final WebView view,
                                           final android.webkit.RenderProcessGoneDetail detail) {
            if (delegate == null) {
                return super.onRenderProcessGone(view, detail);
            } else {
                return delegate.onRenderProcessGone(view, detail);
            }
        }

        public void onReceivedHttpError(final WebView view,
                                        final android.webkit.WebResourceRequest request,
                                        final android.webkit.WebResourceResponse errorResponse) {
            if (delegate == null) {
                super.onReceivedHttpError(view, request, errorResponse);
            } else {
                delegate.onReceivedHttpError(view, request, errorResponse);
            }
        }

        /**
         * With no delegate, links are handed to other apps instead of loading in this view.
         */
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (delegate == null) {
                // Returning false lets the WebView handle a null or empty URL itself.
                if (url == null || url.length() == 0) {
                    return false;
                }

                final FPIntent intent = new FPIntent(Intent.ACTION_VIEW, Uri.parse(url));
                // BROWSABLE limits the match to activities that accept links from a browser, and
                // EXTRA_APPLICATION_ID carries this app's package name so a browser can reuse one
                // window for repeated links from it.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                        LockSmithWrapper.context.getPackageName());
                try {
                    view.getContext().startActivity(intent);
                    // true tells the WebView that the URL was handled and must not be loaded here.
                    return true;
                } catch (ActivityNotFoundException e) {
                    com.valmelix.logger.AppLog.printStackTrace(e);
                    // When no activity can take the URL, the exception is logged and false lets
                    // the WebView load the URL itself.
                    return false;
                }
            } else {
                // A delegate decides the outcome alone, and none of the intent handling above
                // runs.
                return delegate.shouldOverrideUrlLoading(view, url);
            }
        }

    }

    /*
     * Keep track of whether or not our framework has registered a client for a
     * webview.
     */
    public static final WeakHashMap clientsByView = new WeakHashMap();

    /**
     * Prevents this class from being instantiated.
     */
    private WebViewHelper() {
    }

    /**
     * Loads the given URL.
     */
    public static void loadUrl(final WebView webView, final String url) {
        // An empty header map makes this the same as the headers overload with no extra headers.
        loadUrl(webView, url, new HashMap());
    }

    /**
     * Loads the given URL with the specified additional HTTP headers.
     */
    public static void loadUrl(final WebView webView,
                               final String url,
                               Map additionalHttpHeaders) {
        final String imageTpl = IMAGE_HTML;
        // The delegating client is installed before the load starts, so its callbacks already see
        // this load.
        ensureDelegate(webView);
        final Uri uri = Uri.parse(url);
        final String tpl;
        if ("file".equals(uri.getScheme())) {
            final String fName = new FPFile(uri.getPath()).getName();
            final int dIdx = fName.lastIndexOf('.');
            if (dIdx >= 0) {
                // Lowercasing makes "JPG" and "jpg" look up the same extension.
                final String ext = fName.substring(dIdx + 1).toLowerCase();
                if(ext != null) {
                    final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    if (mime != null && mime.startsWith("image")) {
                        // img_src is replaced by the encoded URI, so the page shows the image
                        // through EncryptedFileProvider and not through the raw file path.
                        tpl = imageTpl.replace("img_src",
                                EncryptedFileProvider.encodeUri(Uri.parse(url)).toString());
                    } else {
                        tpl = null;
                    }
                } else {
                    tpl = null;
                }
            } else {
                tpl = null;
            }
        } else {
            tpl = null;
        }

        if (tpl != null) {
            // The image page is loaded with EncryptedFileProvider.BASE_URI as its base and no
            // history URL.
            dispatchLoadDataWithBaseUrl(webView, EncryptedFileProvider.BASE_URI,
                    tpl, "text/html", "UTF-8", null);
        } else {
            // Every other URL, non-image files included, goes through encodeLocalUrls, so a bare
            // content: URL, or a file: URL when USE_VFS is off, is encoded as a whole.
            dispatchLoadUrl(webView, encodeLocalUrls(url), additionalHttpHeaders);
        }
    }

    /**
     * Loads the given data into this WebView using a 'data' scheme URL.
     */
    public static void loadData(final WebView webView,
                                final String data,
                                final String mimeType,
                                final String encoding) {
        ensureDelegate(webView);
        // data is scanned for quoted local URLs before loading; mimeType and encoding pass through
        // unchanged.
        dispatchLoadData(webView, encodeLocalUrls(data), mimeType, encoding);
    }

    /**
     * Loads the given data into this WebView, using baseUrl as the base URL for
     * the content.
     */
    public static void loadDataWithBaseUrl(final WebView webView,
                                           final String baseUrl,
                                           final String data,
                                           final String mimeType,
                                           final String encoding,
                                           final String historyUrl) {
        ensureDelegate(webView);
        // Only data is rewritten; baseUrl and historyUrl are passed on as given.
        dispatchLoadDataWithBaseUrl(webView, baseUrl, encodeLocalUrls(data),
                mimeType, encoding, historyUrl);
    }

    /**
     * Checks if this class has already registered a client for a webview. If
     * the webview does not have a client currently, create a delegating client and
     * set it on the webview.
     */
    public static void ensureDelegate(final WebView webView) {
        // Locking clientsByView makes the check and the put one step, so concurrent callers for
        // one view install a single client; later calls for a view already in the map do nothing.
        synchronized (clientsByView) {
            if (!clientsByView.containsKey(webView)) {
                final DelegatingWebViewClient delegatingClient = new DelegatingWebViewClient();
                clientsByView.put(webView, delegatingClient);
                dispatchSetWebViewClient(webView, delegatingClient);
            }
        }
    }

    /**
     * Returns the earliest index at or after idx where any token starts, or -1 if none does. In x
     * 'content:/a' "file:/b" with both tokens present, the match at 2 beats the later one.
     */
    public static int indexOfAny(final StringBuilder builder,
                                 final String[] tokens,
                                 final int idx) {
        int min = -1;
        for (String token : tokens) {
            int tmp = builder.indexOf(token, idx);
            if (tmp != -1) {
                // The first hit seeds min, and a later hit replaces it only when it comes earlier
                // in the text.
                if (min == -1) {
                    min = tmp;
                } else if (tmp < min) {
                    min = tmp;
                }
            }
        }
        return min;
    }

    /**
     * If the data like html contains content/file uris scan through and replace them with content uris.
     *
     * @param src Html text
     * @return Html with replaced content uris
     */
    public static String encodeLocalUrls(final String src) {
        if (src == null) {
            return src;
        }
        boolean replaced = false;
        final StringBuilder builder = new StringBuilder(src);

        // Each token starts with a double or single quote, so only quoted URLs such as attribute
        // values are matched; with USE_VFS on, file: URLs are left alone.
        final String[] tokens = JNIUtils.USE_VFS ? new String[]{
                "\"content:/", "'content:/"
        } : new String[]{
                "\"file:/", "'file:/",
                "\"content:/", "'content:/"
        };

        int idx = 0;
        do {
            final int start = indexOfAny(builder, tokens, idx);
            if (start == -1) {
                break;
            }
            // Every token begins with its quote, so the character at start is the quote that must
            // close the URL.
            final String term = builder.substring(start, start + 1);
            final int end = builder.indexOf(term, start + 1);
            // An unclosed quote ends the scan and leaves that text, and everything after it,
            // unchanged.
            if (end == -1) {
                break;
            } else {
                final String u = builder.substring(start + 1, end);
                final String r = term + EncryptedFileProvider.encodeUri(Uri.parse(u)) + term;
                builder.replace(start, end + 1, r);
                replaced = true;
                // Scanning resumes after the inserted text, so an encoded URL is never matched
                // again: a 40-character r placed at index 10 resumes the scan at 50.
                idx = start + r.length();
            }
        } while (idx < builder.length());

        // When nothing quoted was found, a src that is itself a bare content: URL, or a file: URL
        // with USE_VFS off, is encoded whole.
        if (!replaced && (src.startsWith("content:/")
                || !JNIUtils.USE_VFS && src.startsWith("file:/"))) {
            return EncryptedFileProvider.encodeUri(Uri.parse(src)).toString();
        } else {
            return builder.toString();
        }
    }

    /**
     * Checks if this class has already registered a client for a webview. If
     * the webview does not have a client currently, create a delegating client
     * with the given one and set it on the webview. If there is a client set,
     * change it to the given one.
     *
     * @param webView The webview to set the client on.
     * @param client  The user's client that will receive all calls to the
     *                delegating client.
     */
    public static void setDelegateClient(final WebView webView, final WebViewClient client) {
        // Uses the same lock as ensureDelegate, so registration and delegate changes cannot
        // interleave; for a view already known only the delegate changes, and null restores the
        // default behaviour.
        synchronized (clientsByView) {
            if (!clientsByView.containsKey(webView)) {
                final DelegatingWebViewClient delegatingClient = new DelegatingWebViewClient();
                clientsByView.put(webView, delegatingClient);
                // The delegate is set before the client is installed, so no callback reaches the
                // client while its delegate is still null.
                delegatingClient.setDelegate(client);
                dispatchSetWebViewClient(webView, delegatingClient);
            } else {
                ((DelegatingWebViewClient) clientsByView.get(webView)).setDelegate(client);
            }
        }

    }

    public static void dispatchLoadDataWithBaseUrl(final WebView webView,
                                                   final String baseUrl,
                                                   final String data,
                                                   final String mimeType,
                                                   final String encoding,
                                                   final String historyUrl) {
        // A WebViewBridge view receives the load through its own method with the same arguments,
        // and any other view gets the standard WebView call.
        if (webView instanceof WebViewBridge) {
            ((WebViewBridge) webView).injectScriptWithParams(
                    baseUrl, data, mimeType, encoding, historyUrl);
        } else {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public static void dispatchLoadUrl(final WebView webView,
                                       final String url,
                                       final Map map) {
        // The header map is passed as is, including the empty one from the one-argument loadUrl.
        if (webView instanceof WebViewBridge) {
            ((WebViewBridge) webView).loadUrlWithHeaders(url, map);
        } else {
            webView.loadUrl(url, map);
        }
    }

    public static void dispatchLoadData(final WebView webView,
                                        final String data,
                                        final String mimeType,
                                        final String encoding) {
        // Same split for data loads that have no base URL.
        if (webView instanceof WebViewBridge) {
            ((WebViewBridge) webView).injectScript(data, mimeType, encoding);
        } else {
            webView.loadData(data, mimeType, encoding);
        }
    }

    /**
     * Marker views load directly, with no delegating client and no URL rewriting; every other view
     * goes through loadUrl.
     */
    public static void loadUrlCompat(final WebView webView, final String url) {
        if (webView instanceof Marker) {
            webView.loadUrl(url);
        } else {
            loadUrl(webView, url);
        }
    }

    public static void loadDataCompat(final WebView webView,
                                      final String data,
                                      final String mimeType,
                                      final String encoding) {
        if (webView instanceof Marker) {
            webView.loadData(data, mimeType, encoding);
        } else {
            loadData(webView, data, mimeType, encoding);
        }
    }

    public static void loadDataWithBaseUrlCompat(final WebView webView,
                                                 final String baseUrl,
                                                 final String data,
                                                 final String mimeType,
                                                 final String encoding,
                                                 final String historyUrl) {
        if (webView instanceof Marker) {
            webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        } else {
            loadDataWithBaseUrl(webView, baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    public static void loadUrlCompat(final WebView webView,
                                     final String url,
                                     final Map map) {
        if (webView instanceof Marker) {
            webView.loadUrl(url, map);
        } else {
            loadUrl(webView, url, map);
        }
    }

    /**
     * For Marker views the client is set on the view itself; otherwise it becomes the delegate of
     * the view's DelegatingWebViewClient, which is created on first use.
     */
    public static void setWebViewClientCompat(final WebView webView, final WebViewClient client) {
        if (webView instanceof Marker) {
            webView.setWebViewClient(client);
        } else {
            setDelegateClient(webView, client);
        }
    }

    /**
     * Within this class this runs only under the clientsByView lock, after the view has been
     * recorded in the map.
     */
    public static void dispatchSetWebViewClient(final WebView webView, final WebViewClient client) {
        if (webView instanceof WebViewBridge) {
            ((WebViewBridge) webView).setWebViewClientDirect(client);
        } else {
            webView.setWebViewClient(client);
        }
    }
}
