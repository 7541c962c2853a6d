package nl.telvevel.ibabsandroid.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valmelix.FPAccount;
import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.application.MdmSecurityPolicy;
import nl.telvevel.ibabsandroid.domain.Site;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.gcm.GcmRegistrationStore;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

/**
 * Login screen: site, e-mail address, password and API URL, with "remember password" (the
 * storePass/isStore preference that RestSession reads when it recovers the session) and, as a
 * login option, single sign-on through OAuth2Activity. Only key-gated: SecureActivity sends every
 * screen here while there is no session.
 */
public class LoginActivity extends LockSmithActivity {

    /**
     * Result of OAuth2Activity: logged in, go on to the main screen.
     */
    public static final int RESULT_RETRY = 2;

    /**
     * onActivityResult acts on this code only together with RESULT_RETRY.
     */
    static final int REQUEST_OAUTH2 = 4711;

    static final String EXTRA_LOGOUT_REASON = "logoutReason";

    static final String EXTRA_SITE = "site";

    /**
     * Why the user was sent back to this screen.
     */
    public enum logoutReason {
        /**
         * The constant names travel as the intent extra and are read back with valueOf, so
         * renaming one breaks that lookup.
         */
        LOGOUT_REASON_USER,
        LOGOUT_REASON_REFRESH_TOKEN_EXPIRED,
        LOGOUT_REASON_TOKEN_REFRESH_FAILED
    }

    /**
     * The login screen on show, for refreshLoginSite.
     */
    private static WeakReference<LoginActivity> shown;

    /**
     * Makes createContent build the screen once, whichever of onCreate or onResume gets there
     * first.
     */
    private boolean contentCreated;
    private TextView messageView;
    private EditText siteView;
    private EditText emailView;
    private EditText passwordView;
    private EditText apiUrlView;
    private CheckBox rememberView;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns without building when the key is not valid yet, and onResume tries again.
        createContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        createContent();
        if (contentCreated) {
            // Only a screen with content is registered, because fillFromPolicy needs its fields;
            // the weak reference lets a destroyed screen be freed.
            shown = new WeakReference<LoginActivity>(this);
        }
    }

    @Override
    protected void onPause() {
        // Cleared only when it still points here, so a newer login screen's entry is kept.
        if (shown != null && shown.get() == this) {
            shown = null;
        }
        super.onPause();
    }

    /**
     * Builds the screen once the key gate has let the activity in (in onCreate, or on the first
     * resume after a deferred create).
     */
    private void createContent() {
        // Every view field stays null until this passes, so nothing that uses them may run before
        // it.
        if (contentCreated || isFinishing() || !LockSmithWrapper.hasValidKey()) {
            return;
        }
        contentCreated = true;
        setContentView(R.layout.activity_login);
        setTitle(R.string.login__title);

        messageView = (TextView) findViewById(R.id.login_message);
        siteView = (EditText) findViewById(R.id.login_site);
        emailView = (EditText) findViewById(R.id.login_email);
        passwordView = (EditText) findViewById(R.id.login_password);
        apiUrlView = (EditText) findViewById(R.id.login_api_url);
        rememberView = (CheckBox) findViewById(R.id.login_remember);
        loginButton = (Button) findViewById(R.id.login_button);
        Button oauth2Button = (Button) findViewById(R.id.login_oauth2);

        // Mode 0 is MODE_PRIVATE, and the box stays unchecked unless an earlier choice stored
        // true.
        rememberView.setChecked(getSharedPreferences("storePass", 0).getBoolean("isStore", false));
        // The default comes first so that an API URL from the policy overrides it.
        apiUrlView.setText(getString(R.string.default_api_url));
        fillFromPolicy(App.getSession());

        // The API URL and single sign-on are the login options.
        boolean showOptions = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.preference__show_login_options__key), true);
        apiUrlView.setVisibility(showOptions ? View.VISIBLE : View.GONE);
        oauth2Button.setVisibility(showOptions ? View.VISIBLE : View.GONE);

        String reason = getIntent().getStringExtra(EXTRA_LOGOUT_REASON);
        if (reason != null) {
            // valueOf throws for a value that is not a logoutReason name; logout puts name() in
            // this extra.
            showMessage(getString(getReasonText(logoutReason.valueOf(reason))));
        }

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        oauth2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithOAuth2();
            }
        });
    }

    private void fillFromPolicy(MdmSecurityPolicy policy) {
        if (!HtmlHelper.isEmpty(policy.getSiteName())) {
            siteView.setText(policy.getSiteName());
        }
        if (!HtmlHelper.isEmpty(policy.getEmailAddress())) {
            emailView.setText(policy.getEmailAddress());
        }
        if (!HtmlHelper.isEmpty(policy.getApiUrl())) {
            apiUrlView.setText(policy.getApiUrl());
        }
    }

    /**
     * Any reason other than the two token ones, LOGOUT_REASON_USER included, reads as a user
     * logout.
     */
    private static int getReasonText(logoutReason reason) {
        switch (reason) {
            case LOGOUT_REASON_REFRESH_TOKEN_EXPIRED:
                return R.string.logout__refresh_token_expired;
            case LOGOUT_REASON_TOKEN_REFRESH_FAILED:
                return R.string.logout__token_refresh_failed;
            default:
                return R.string.logout__by_user;
        }
    }

    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    private void storeRememberChoice() {
        getSharedPreferences("storePass", 0).edit().putBoolean("isStore", rememberView.isChecked()).apply();
    }

    /**
     * Site, e-mail address and password must be filled in; the API URL may be empty (then the
     * data layer looks it up).
     */
    void login() {
        // Checked in this order, and only the first empty field gets the error and the focus.
        EditText[] required = {siteView, emailView, passwordView};
        for (EditText field : required) {
            if (HtmlHelper.isEmpty(field.getText().toString().trim())) {
                field.setError(getString(R.string.login__field_required));
                field.requestFocus();
                return;
            }
        }

        // Site and e-mail address are trimmed, but the password is passed exactly as typed because
        // spaces may belong to it.
        Credentials credentials = new Credentials(siteView.getText().toString().trim(),
                emailView.getText().toString().trim(), passwordView.getText().toString());
        // The choice is stored whatever the login's outcome.
        storeRememberChoice();
        // Stored before the login, so the data layer can put the API URL on the account.
        if (rememberView.isChecked()) {
            saveCredentials(credentials);
        }
        // Stays disabled until onLoginResult, so a second tap cannot start a second login.
        loginButton.setEnabled(false);
        showMessage(getString(R.string.login__logging_in));
        new LoginTask(this, credentials, apiUrlView.getText().toString().trim())
                .executeOnExecutor(ExecutorProvider.getExecutor());
    }

    private void loginWithOAuth2() {
        storeRememberChoice();
        FPIntent intent = new FPIntent(this, OAuth2Activity.class);
        intent.putExtra(EXTRA_SITE, siteView.getText().toString().trim());
        LockSmithWrapper.startActivityForResultWrapped(this, intent, REQUEST_OAUTH2);
    }

    final void onLoginResult(boolean success) {
        loginButton.setEnabled(true);
        if (success) {
            onLoggedIn();
        } else {
            // The accounts saved just before the login are removed again, and so is every other
            // account of the app's type.
            if (rememberView.isChecked()) {
                removeAccounts(this);
            }
            showMessage(getString(R.string.login_failed));
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void onLoggedIn() {
        GcmRegistrationStore.getInstance().register();
        LockSmithWrapper.startActivityWrapped(this, new FPIntent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other codes, other results, or a key that is not valid leave the screen as it is.
        if (LockSmithWrapper.keyValid && requestCode == REQUEST_OAUTH2 && resultCode == RESULT_RETRY) {
            // Reads the stored choice, which storeRememberChoice wrote before OAuth2Activity
            // started.
            if (getSharedPreferences("storePass", 0).getBoolean("isStore", false)) {
                saveCredentials(RestSession.getInstance().getCredentials());
                // The data layer kept the API URL before the account existed: put it on the account now.
                RestSession.getInstance().setApiUrl(RestSession.getInstance().getApiUrl());
            }
            onLoggedIn();
        }
    }

    /**
     * Ends the session: no credentials in memory or in the account manager, no syncing, and the
     * login screen on top with the reason.
     */
    public static void logout(Activity activity, logoutReason reason) {
        ApplicationController controller = App.getAppComponent();
        // getAppComponent can return null here, and then there is no sync to stop.
        if (controller != null) {
            controller.stopCacheDataSync();
        }
        ApplicationController.setInitialized(false);
        RestSession.getInstance().setCredentials(null);
        removeAccounts(activity);

        FPIntent intent = new FPIntent(activity, LoginActivity.class);
        intent.putExtra(EXTRA_LOGOUT_REASON, reason.name());
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so back cannot return to a
        // screen from the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LockSmithWrapper.startActivityWrapped(activity, intent);
        activity.finish();
    }

    /**
     * Managed configuration changed: show its site, e-mail address and API URL on the login screen
     * when it is showing.
     */
    public static void refreshLoginSite(MdmSecurityPolicy policy) {
        LoginActivity activity = shown != null ? shown.get() : null;
        if (activity != null) {
            activity.fillFromPolicy(policy);
        }
    }

    public static void saveCredentialsForSite(Credentials credentials, Site site) {
        saveCredentials(credentials);
    }

    /**
     * Keeps the login where RestSession.recoverCredentials finds it: one account of the app's
     * type named after the site, whose password is the plain password or, for OAuth2, the JSON
     * {"created": millis, "token": "token JSON"}; user data "accounttype" and "emailaddress".
     */
    public static void saveCredentials(Credentials credentials) {
        Context context = App.getContext();
        AccountManager accountManager = AccountManager.get(context);
        String accountType = App.getResourceString(R.string.accountType);
        String password = credentials.getPassword();
        // An OAuth2 login stores the token in place of a password.
        if (credentials.getAccountType() == Credentials.AccountType.OAuth2) {
            try {
                JSONObject stored = new JSONObject();
                stored.put(RestSession.createdKey, credentials.getOAuthToken().getIssuedAtMillis());
                stored.put(RestSession.tokenKey, credentials.getOAuthToken().getRawResponse());
                password = stored.toString();
            } catch (JSONException e) {
                // Then nothing is saved, and the accounts stay as they were.
                return;
            }
        }

        Account account = null;
        // Keeps at most one account: the one named after the site is reused and every other
        // account of the type is removed.
        for (Account existing : FPAccount.getAccountsByType(accountManager, accountType)) {
            if (existing.name.equals(credentials.getSiteName())) {
                account = existing;
            } else {
                FPAccount.removeAccount(accountManager, existing, null, null);
            }
        }
        // A new account gets the password when it is created, and an existing one has its password
        // replaced.
        if (account == null) {
            account = new Account(credentials.getSiteName(), accountType);
            FPAccount.addAccountExplicitly(accountManager, account, password, null);
        } else {
            FPAccount.setPassword(accountManager, account, password);
        }
        FPAccount.setUserData(accountManager, account, "accounttype", credentials.getAccountType().toString());
        // A null username leaves the earlier e-mail address on a reused account.
        if (credentials.getUsername() != null) {
            FPAccount.setUserData(accountManager, account, "emailaddress", credentials.getUsername());
        }
    }

    /**
     * Removes every account of the app's type, whatever the site.
     */
    private static void removeAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : FPAccount.getAccountsByType(accountManager, App.getResourceString(R.string.accountType))) {
            FPAccount.removeAccount(accountManager, account, null, null);
        }
    }
}
