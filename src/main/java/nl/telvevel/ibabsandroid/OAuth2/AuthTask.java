/*
 * Obtains one OAuth2 token for a site and turns it into credentials, either on a background thread
 * or synchronously. requestToken builds a fresh TokenRequest on each call and picks the flow from
 * grantType. On the AsyncTask path, doInBackground calls it off the main thread, and onPostExecute
 * passes the token to deliverResult on the main thread. deliverResult wraps the token with the
 * site name and hands the result to the callback. OAuth2Authenticator.requestCredentials calls
 * requestToken directly, so that route skips deliverResult and the callback.
 */
package nl.telvevel.ibabsandroid.OAuth2;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.domain.user.Credentials;

import nl.telvevel.ibabsandroid.application.AppLogger;

class AuthTask extends AsyncTask {
    final OAuth2Authenticator authenticator;
    private OAuth2Authenticator.GrantType grantType = OAuth2Authenticator.GrantType.Password;
    private java.lang.String siteName;
    private OAuth2Config config;
    private java.lang.String authorizationCode;
    private Credentials credentials;
    private AuthCallback<Credentials> callback;

    /**
     * authorizationCode is read only for AuthorisationCode, and credentials only for Password and
     * RefreshToken, so either may be null for the other grants.
     */
    public AuthTask(OAuth2Authenticator authenticator, String siteName, OAuth2Config config, OAuth2Authenticator.GrantType grantType, String authorizationCode, Credentials credentials, AuthCallback callback) {
        super();
        this.authenticator = authenticator;
        this.siteName = siteName;
        this.config = config;
        this.grantType = grantType;
        this.authorizationCode = authorizationCode;
        this.credentials = credentials;
        this.callback = callback;
    }

    public OAuthToken requestToken() {
        OAuthToken oAuthToken = null;

        TokenRequest tokenRequest = new TokenRequest(authenticator, grantType, config);

        switch (grantType) {
            case Password:
                oAuthToken = tokenRequest.requestPasswordToken(credentials);
                break;
            case AuthorisationCode:
                oAuthToken = tokenRequest.requestAuthorizationCodeToken(authorizationCode);
                break;
            case RefreshToken:
                // A refresh needs credentials that already hold a token, and both its refresh and
                // access tokens are sent.
                OAuthToken oldOAuthToken = credentials.getOAuthToken();
                oAuthToken = tokenRequest.requestRefreshToken(oldOAuthToken.getRefreshToken(), oldOAuthToken.getAccessToken());
                break;
        }
        return oAuthToken;
    }




    /*
        Async Task Networking
     */


    protected void onPreExecute() {
        super.onPreExecute();
    }


    protected OAuthToken executeRequest(String... args) {
        return requestToken();
    }


    protected void deliverResult(OAuthToken oAuthToken) {
        Credentials credentials = null;

        // TokenRequest catches its own exceptions and returns null, so a null here stands for any
        // failure and the callback then receives null.
        if (oAuthToken != null) {
            credentials = new Credentials(siteName, oAuthToken);
        } else {
            AppLogger.logError("Network Error");
        }
        if (callback != null) {
            callback.onResult(credentials);
        }
    }


    @Override
    protected Object doInBackground(Object[] params) {
        return executeRequest((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((OAuthToken) o);
    }
}
