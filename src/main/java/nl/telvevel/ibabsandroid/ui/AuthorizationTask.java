/*
 * Background task that looks up an authorization by key through the app component and hands the
 * result to its loader on the UI thread. doInBackground casts the raw parameter array to strings
 * and uses only the first one. onPostExecute casts the result back to Authorization before passing
 * it to the loader's deliverAuthorization.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;

class AuthorizationTask extends AsyncTask {
    final AuthorizationLoader loader;

    AuthorizationTask(AuthorizationLoader authorizationLoader) {
        this.loader = authorizationLoader;
    }

    protected Authorization loadAuthorization(String... authorizationKey) {
        return App.getAppComponent().getAuthorization(authorizationKey[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((Authorization) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void deliverResult(Authorization authorization) {
        super.onPostExecute(authorization);
        loader.deliverAuthorization(authorization);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadAuthorization((String[]) params);
    }
}
