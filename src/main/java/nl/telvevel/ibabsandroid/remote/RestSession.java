/*
 * Holds the one session that every server call goes through: the API URL, current credentials,
 * site and HTTP sender, plus the step that adds credentials and a cmd field to each request map
 * before the sender posts it. setExecutor must run before executeCommand, download or
 * executeCommandAsync, since those use the sender field directly. The API URL and site are set
 * either by setApiUrl and setSite, or by recoverCredentials, which rebuilds them from the stored
 * account. mergeCredentials also refreshes an expired OAuth2 token and posts a logout reason on
 * the event bus when that fails.
 */
package nl.telvevel.ibabsandroid.remote;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.valmelix.FPAccount;
import com.valmelix.FPReflect;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.telvevel.ibabsandroid.OAuth2.OAuth2Config;
import nl.telvevel.ibabsandroid.OAuth2.OAuthToken;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.cachingdataadapter.CachingDataAdapter;
import nl.telvevel.ibabsandroid.domain.Site;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.gcm.NetworkUtils;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.LoginActivity;
import nl.telvevel.ibabsandroid.ui.model.LogoutReasonHolder;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

import timber.log.Timber;

import org.json.JSONObject;

public class RestSession {

    private static RestSession instance = new RestSession();

    private HttpSender executor;

    private String apiUrl;

    private Credentials credentials;

    private Site site;

    /**
     * Keys of the JSON text kept as the account password for OAuth2 logins: tokenKey holds the
     * token JSON as a string and createdKey its creation time in epoch milliseconds, as
     * recoverCredentials reads them back.
     */
    public static String tokenKey = "token";

    public static String createdKey = "created";

    private RestSession() {
    }

    private Boolean isOnline() {
        return NetworkUtils.isNetworkConnected(App.getAppContext());
    }

    public static RestSession getInstance() {
        return instance;
    }

    /**
     * Fills the caller's map in place, or a new map when data is null, so the caller's map also
     * gains the credential keys. Synchronized so requests on this instance do not recover or
     * refresh at the same time. Any exception is logged and the map is returned as filled so far;
     * with no credentials the request carries no credential fields.
     */
    public synchronized Map<String, Object> mergeCredentials(Map<String, Object> data) {
        /* Recover credentials if they are null */
        if (credentials == null) {
            recoverCredentials();
        }

        try {
            if (data == null) {
                data = new HashMap<String, Object>();
            }

            if (credentials == null) {
                Timber.w("Credentials null");
                return data;
            }

            // Password accounts send site, emailaddress and password on every request, while
            // OAuth2 accounts send only the access token.
            switch (credentials.getAccountType()) {
                case iBabs:
                    data.put("site", credentials.getSiteName());
                    data.put("emailaddress", credentials.getUsername());
                    data.put("password", credentials.getPassword());
                    break;
                case OAuth2:
                    OAuthToken token = credentials.getOAuthToken();
                    // A refresh is tried only when the token has expired and the network is up;
                    // offline, the expired token is still sent.
                    if (token.isExpired() && isOnline()) {
                        try {
                            Credentials newCredentials = token.refresh(credentials);
                            if (newCredentials != null && newCredentials.getOAuthToken() != null) {
                                token = newCredentials.getOAuthToken();
                                Timber.d("Token refreshed");

                                // Replaces the session credentials with the refreshed token and
                                // writes them to the account store only when the isStore
                                // preference is set.
                                setCredentials(new Credentials(credentials.getSiteName(), token));

                                /* Update values in Account manager */
                                Context context = App.getContext();
                                SharedPreferences prefs = context.getSharedPreferences("storePass", 0);
                                boolean store = prefs.getBoolean("isStore", false);

                                if (store) {
                                    LoginActivity.saveCredentialsForSite(newCredentials, site);
                                }
                            }
                            else {
                                // When the refresh gives nothing or throws, a logout reason is
                                // posted for the UI, but this request still goes out with the old
                                // token.
                                Timber.d("Refreshing token failed; newCredentials " +
                                        "or token is null. Force logout");
                                EventBusHolder.getBus().post(new LogoutReasonHolder(LoginActivity.logoutReason.LOGOUT_REASON_REFRESH_TOKEN_EXPIRED));
                            }
                        }
                        catch (Exception e) {
                            Timber.w("Error refreshing token", e);
                            EventBusHolder.getBus().post(new LogoutReasonHolder(LoginActivity.logoutReason.LOGOUT_REASON_TOKEN_REFRESH_FAILED));
                        }
                    }
                    data.put("token", token.getAccessToken());
                    break;
            }
        }
        catch (Exception e) {
            Timber.e(e, "mergeCredentials");
        }

        return data;
    }

    public JSONObject executeCommand(String command, Map<String, Object> data) {
        Timber.d("Execute REST command: %s", command);
        Map<String, Object> mergedData = mergeCredentials(data);
        // cmd is put after merging, so it overrides any cmd the caller supplied.
        mergedData.put("cmd", command);
        return executor.post(apiUrl, mergedData);
    }

    public Boolean download(String filename, OutputStream outputStream) {
        Map<String, Object> mergedMap = mergeCredentials(null);
        // The filename is appended to the site's download URL with no separator added; site must
        // already be set by setSite or recoverCredentials.
        String downloadUrl = site.getDownloadUrl() + filename;
        return executor.downloadTo(downloadUrl, mergedMap, outputStream);
    }

    /**
     * Posts the file together with the merged credentials and cmd fields and returns the sender's
     * Boolean result.
     */
    public Boolean executeCommandAsync(String command, FPFile file, Map data) {
        Map<String, Object> mergedData = mergeCredentials(data);
        mergedData.put("cmd", command);
        return executor.uploadFile(apiUrl, mergedData, file);
    }

    Map<String, String> buildHeaders() {
        String version = "";

        try {
            PackageInfo pi = StaticWrappers.getPackageInfo(App.getAppContext().getPackageManager(), StaticWrappers.getPackageAuthority(App.getAppContext()), 0);
            // Gives a version text such as "1.2-a.b-android-10" from version name, package name
            // and OS release; the %1s widths never pad a non-empty value.
            version = String.format("%1s-%2s-android-%3s", pi.versionName, pi.packageName, android.os.Build.VERSION.RELEASE);
        }
        catch (Exception ex) {
            // On failure the version stays empty and the header is still sent, with an empty
            // value.
            ex.getMessage();
        }

        String lang = Locale.getDefault().getLanguage();

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Language", "en-US");
        headers.put("X-iBabs-Client-Version", version);
        headers.put("X-iBabs-Client-Language", lang);
        return headers;
    }

    /**
     * Recovers stored credentials on first use; when nothing is stored the result stays null and
     * recovery is tried again on each later call.
     */
    public Credentials getCredentials() {
        /* If we don't have any credentials in memory, attempt to get from account manager stored credentials! */
        if (credentials == null) {
            recoverCredentials();
        }

        return credentials;
    }

    /**
     * Restores the session only when the isStore preference is set: it takes the first account of
     * the app's account type, needs the site already cached under "site", rebuilds credentials
     * from the account's user data and password, and then reads the API URL. Only when that URL is
     * found are the credentials handed to the repository provider and the app marked initialized.
     */
    public void recoverCredentials() {
        AppLogger.log(Log.DEBUG, FPReflect.getSimpleName(this.getClass()), "Attempting to recover credentials.");
        Context context = App.getContext();
        SharedPreferences prefs = context.getSharedPreferences("storePass", 0);
        boolean store = prefs.getBoolean("isStore", false);

        if (store) {
            AccountManager am = AccountManager.get(App.getContext());
            String accountType = App.getResourceString(R.string.accountType);
            Account[] accounts = FPAccount.getAccountsByType(am, accountType);
            if (accounts.length > 0) {
                Account account = accounts[0];

                /* Get site from cache */
                site = (Site) CachingDataAdapter.getInstance().get("site");

                if (site != null) {
                    /* Get Account Type from user data*/
                    String acctTypeString = FPAccount.getUserData(am, account, "accounttype");

                    /* Default to iBabs account type if missing */
                    if (acctTypeString == null) {
                        // Accounts stored without an accounttype entry are treated as the username
                        // and password type.
                        acctTypeString = Credentials.AccountType.iBabs.toString();
                    }

                    if (!HtmlHelper.isEmpty(acctTypeString)) {
                        switch (Credentials.AccountType.valueOf(acctTypeString)) {
                            case iBabs:
                                String username = FPAccount.getUserData(am, account, "emailaddress");
                                String password = FPAccount.getPassword(am, account);
                                credentials = new Credentials(account.name, username,
                                        password);
                                break;
                            case OAuth2:
                                try {
                                    OAuth2Config myOAuth2Config = new OAuth2Config(OAuth2Config.Target.iBabs);
                                    // The OAuth2 password holds JSON with the creation time and
                                    // the token JSON text; any parse failure logs and returns
                                    // before apiUrl is read.
                                    JSONObject jsonObject = new JSONObject(FPAccount.getPassword(am, account));
                                    Calendar created = Calendar.getInstance();
                                    created.setTimeInMillis(jsonObject.getLong(RestSession.createdKey));
                                    JSONObject tokenObject = new JSONObject(jsonObject.getString(RestSession.tokenKey));

                                    OAuthToken oAuthToken = new OAuthToken(myOAuth2Config, tokenObject, created);

                                    credentials = new Credentials(account.name, oAuthToken);
                                }
                                catch (Exception e) {
                                    Timber.e(e, e.getMessage());
                                    return;
                                }
                                break;
                        }
                    }
                    apiUrl = FPAccount.getUserData(am, account, "apiurl");

                    if (apiUrl == null) {
                        Timber.w("Api URL as stored in account is null");
                    }
                    else {
                        AppLogger.log(Log.DEBUG, FPReflect.getSimpleName(this.getClass()), "Recovery successful. Attempting database creating and start syncing.");

                        /* Set credentials to repository provider so databases
                         * can be initialized and sync can happen. */
                        App.getInstance().getRepositoryProvider().setCredentials(credentials);

                        ApplicationController.setInitialized(true);
                    }
                }
            }
        }
    }

    /**
     * Stores the URL on the first account so recoverCredentials can restore it; the field is set
     * even when no account exists.
     */
    public void setApiUrl(String apiUrl) {
        AccountManager mAccountManager = AccountManager.get(App.getContext());
        Account[] accounts = FPAccount.getAccountsByType(mAccountManager, App.getResourceString(R.string.accountType));
        if (accounts.length > 0) {
            FPAccount.setUserData(mAccountManager, accounts[0], "apiurl", apiUrl);
        }
        this.apiUrl = apiUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }

    public void setSite(Site site) {
        // Cached under the "site" key that recoverCredentials reads back when credentials are
        // missing.
        CachingDataAdapter.getInstance().put("site", site);
        this.site = site;
    }

    void setExecutor(HttpSender executor) {
        this.executor = executor;
        // Headers are built once here, so the version and language headers keep the values from
        // the moment the sender is set.
        executor.setHeaders(buildHeaders());
    }
}
