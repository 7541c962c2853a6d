package nl.telvevel.ibabsandroid.OAuth2;

import nl.telvevel.ibabsandroid.domain.user.Credentials;

public class OAuth2Authenticator {

    OAuth2Config config;

    public OAuth2Authenticator(OAuth2Config.Target target, String siteName) {
        super();
        config = new OAuth2Config(target);
        config.setBaseUrl(siteName);
    }

    /**
     * Starts an asynchronous exchange of the authorization code; the callback runs on completion
     * and receives null credentials if no token came back.
     */
    public void authorise(String siteName, String authorizationCode, AuthCallback<Credentials> callback) {
        (new AuthTask(this, siteName, config, GrantType.AuthorisationCode, authorizationCode, null, callback)).execute(new String[0]);
    }

    public enum GrantType {Password, RefreshToken, AuthorisationCode}

    /**
     * Runs the token request synchronously on the calling thread, so it must not be called from
     * the main thread. The new credentials keep the site name of the ones passed in; null when no
     * token came back.
     */
    public Credentials requestCredentials(Credentials credentialsToRefresh, GrantType grantType) {
        AuthTask task = new AuthTask(this, credentialsToRefresh.getSiteName(), config, grantType, null, credentialsToRefresh, null);
        OAuthToken token = task.requestToken();
        return token == null ? null : new Credentials(credentialsToRefresh.getSiteName(), token);
    }

};
