/*
 * Logs in on a background thread using the given credentials against the API URL from the
 * locator's site info. Then, on the main thread, it either sets LoginActivity.RESULT_RETRY and
 * finishes the activity, or shows a login-failed toast and closes the screen. It relies on
 * activity.locator already being set, as AuthUrlTask does.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;
import android.widget.Toast;

import nl.telvevel.ibabsandroid.ApiLocator.SiteInfoResult;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.me.R;

class OAuth2LoginTask extends AsyncTask<String, Void, Boolean> {

	final OAuth2Activity activity;
	private Credentials credentials;
	
	public OAuth2LoginTask(OAuth2Activity activity, Credentials credentials) {
		
		this.activity = activity;
		this.credentials = credentials;
		
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		return login(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLoginResult(result);
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		
	}
	
	protected Boolean login(String... params) {
		
		// Stays false when any step throws, for example when the locator or site info is null, so
		// those cases count as a failed login.
		Boolean success = false;
		
		try {
			
			// activity.locator should exist for this basic login..
			SiteInfoResult siteInfo = activity.locator.getSiteInfo("SOME_RANDOM_UNKNOWN_SITENAME");
			
			String serviceUrl = siteInfo.getApiUrl();
			
			success = App.getAppComponent().login(credentials, serviceUrl);
			
		} catch (Exception e) {}
				
		return success;
		
	}
	
	protected void onLoginResult(Boolean success) {
		
		if (success) {				
			// login succeeded
			activity.setResult(LoginActivity.RESULT_RETRY);
			// setResult comes before finish so the calling activity receives RESULT_RETRY.
			activity.finish();
		} else {			
			// login failed
			Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_LONG).show();
			activity.closeScreen();
		}
		
	}
	
}
