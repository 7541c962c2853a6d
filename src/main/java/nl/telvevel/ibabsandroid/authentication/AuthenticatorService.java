package nl.telvevel.ibabsandroid.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the binder of the app's AccountAuthenticator (bound with the action
 * android.accounts.AccountAuthenticator, see the manifest and res/xml/authenticator.xml).
 */
public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate because it needs the Service as its Context; onBind runs after
        // onCreate.
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the binder of this one authenticator.
        return authenticator.getIBinder();
    }
}
