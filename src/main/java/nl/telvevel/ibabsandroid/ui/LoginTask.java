package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.domain.user.Credentials;

/**
 * Logs in with the credentials and API URL typed on the login screen, off the main thread, and
 * hands the outcome back to the screen.
 */
class LoginTask extends AsyncTask<Void, Void, Boolean> {

    final LoginActivity activity;
    private final Credentials credentials;
    private final String apiUrl;

    LoginTask(LoginActivity activity, Credentials credentials, String apiUrl) {
        this.activity = activity;
        this.credentials = credentials;
        this.apiUrl = apiUrl;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any exception counts as a failed login and is logged, so the screen always gets an
        // outcome.
        try {
            return App.getAppComponent().login(credentials, apiUrl);
        } catch (Exception e) {
            AppLogger.logError(e, "Login failed");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // onLoginResult enables the login button again, whatever the outcome.
        activity.onLoginResult(success);
    }
}
