package unnamed;

import android.webkit.WebViewClient;

import java.util.Map;

/** A WebView with its own loading entry points, which WebViewHelper uses in place of the plain ones. */
public interface WebViewBridge {
    /**
     * Takes the arguments of WebView.loadDataWithBaseURL, in the same order.
     */
    void injectScriptWithParams(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    void loadUrlWithHeaders(String url, Map map);

    /**
     * Same argument order as WebView.loadData.
     */
    void injectScript(String data, String mimeType, String encoding);

    void setWebViewClientDirect(WebViewClient client);
}
