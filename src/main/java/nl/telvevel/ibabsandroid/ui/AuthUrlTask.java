/*
 * Looks up site info for OAuth2Activity on a background thread, then on the main thread either
 * loads the OAuth2 authorize URL into the activity's web view or shows a login-failed toast and
 * closes the screen. It reads and writes the activity's locator, config and webView fields. It
 * also fills in activity.locator when it is unset, and OAuth2LoginTask later uses that locator.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import com.valmelix.transformer.wrapper.WebViewHelper;

import nl.telvevel.ibabsandroid.ApiLocator.SiteInfoResult;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

class AuthUrlTask extends AsyncTask<String, Void, SiteInfoResult> {
	
	final OAuth2Activity activity;
	
		
	AuthUrlTask(OAuth2Activity activity) {
		
		this.activity = activity;
		
	}

	@Override
	protected SiteInfoResult doInBackground(String... params) {
		return fetchSiteInfo(params);
	}

	@Override
	protected void onPostExecute(SiteInfoResult siteInfo) {
		onSiteInfoLoaded(siteInfo);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	protected SiteInfoResult fetchSiteInfo(String... params) {
		
		SiteInfoResult siteInfo = null;
		
		try {
			
			if (activity.locator == null) {
						
				activity.locator = App.getInstance().getApiLocator();				
				
			}

			// Any exception from the lookup is caught and leaves siteInfo null, which sends
			// onSiteInfoLoaded down the failure branch.
			siteInfo = activity.locator.getSiteInfo("SOME_RANDOM_UNKNOWN_SITENAME");
			
		} catch (Exception e) {
			
		}
		
		return siteInfo;
		
	}
	
	protected void onSiteInfoLoaded(SiteInfoResult siteInfo) {
		
		if (siteInfo != null) {
			
			String url = siteInfo.getAuthenticationUrl();
			
			// The base URL is replaced only when the authentication URL is non-empty; otherwise
			// config keeps its current base.
			if (!HtmlHelper.isEmpty(url)) {
				
				activity.config.setBaseUrl(url);
				
			}
			
			// This must run after setBaseUrl, because the authorize URL is built from config.
			WebViewHelper.loadUrlCompat(activity.webView, activity.config.buildAuthorizeUrl());
			
		} else {
			
			Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_LONG).show();
			
			activity.closeScreen();
			
		}
		
	}
	
}
