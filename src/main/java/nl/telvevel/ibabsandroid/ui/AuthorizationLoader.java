/*
 * Starts a background lookup of the authorization for one key and handles the result when it is
 * done. A null result shows an error dialog on the callback's activity, and any other result goes
 * to the callback.
 */
package nl.telvevel.ibabsandroid.ui;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;
import nl.telvevel.ibabsandroid.me.R;

public class AuthorizationLoader {
    AuthorizationCallback callback;
    String key;

    public AuthorizationLoader(AuthorizationCallback callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    public void load() {
        // The task runs on the executor from ExecutorProvider, with the key as its only parameter.
        new AuthorizationTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), new String[]{key});
    }

    final void deliverAuthorization(Authorization authorization) {
        if (authorization == null) {
            App.showErrorDialog(callback.getActivity(), R.string.error_failed_get_authorization);
        } else {
            if(callback != null)
                callback.onAuthorization(authorization);
        }
    }
}
