/*
 * Callback that is handed a URL once that URL is ready for use.
 */
package nl.telvevel.ibabsandroid.ui;

public interface UrlCallback {

	void onUrlReady(String url);

}
