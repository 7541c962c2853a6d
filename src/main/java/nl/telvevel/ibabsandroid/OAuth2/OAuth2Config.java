/*
 * Holds the OAuth2 endpoints and client settings for one of two identity providers and builds the
 * authorize and token URLs from them. The constructor fills the fields by target.
 * OAuth2Authenticator then replaces the base url with the site name. TokenRequest reads the token
 * URLs and client fields from here, and sends client_secret only when it is non-empty.
 */
package nl.telvevel.ibabsandroid.OAuth2;

import java.net.URLEncoder;

public class OAuth2Config {

    public enum Target {iBabs, Azure };

    // Filled in per target by the constructor; the base url can be overridden
    protected String baseUrl = "";
    protected String authorizePath = "";
    protected String accessTokenPath = "";
    protected String refreshTokenPath = "";
    protected String redirectUri = "";
    protected String scope = "";
    protected String clientId = "";
    protected String clientSecret = "";
    /**
     * Only Azure sets resourceId, and only iBabs sets scope and clientSecret; unset fields stay
     * empty strings, not null.
     */
    protected String resourceId = "";
    protected Target target;


    public OAuth2Config(Target target) {
        super();
        this.target = target;
        switch (target) {
            case Azure:
                baseUrl = "https://login.windows.net/common/";
                authorizePath = "oauth2/authorize";
                accessTokenPath = "oauth2/token";
                refreshTokenPath = "oauth2/token";
                redirectUri = "http://TodoListClient";
                resourceId = "http://vendor.example/TodoListService";
                clientId = "YOUR_AZURE_CLIENT_ID";
                break;
            case iBabs:
                baseUrl = "https://signon.example/";
                authorizePath = "OAuth/Authorize";
                accessTokenPath = "OAuth/Token";
                refreshTokenPath = "OAuth/Token";
                redirectUri = "oauthcallback:///";
                scope = "ibabs-android-scope";
                clientId = "YOUR_CLIENT_ID";
                clientSecret = "YOUR_CLIENT_SECRET";
                break;
        }
    }


    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }


    public Target getTarget() {
        return target;
    };

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }


    /**
     * Every parameter is emitted even when empty, so an iBabs URL carries '&resource=' and an
     * Azure one '&scope='. Values go through the one-argument URLEncoder.encode, which uses the
     * platform default charset.
     */
    public String buildAuthorizeUrl()
    {
        String encodedClientId = URLEncoder.encode(clientId);
        String encodedRedirectUri = URLEncoder.encode(redirectUri);
        String encodedResourceId = URLEncoder.encode(resourceId);
        String encodedScope = URLEncoder.encode(scope);

        // The paths have no leading slash, so baseUrl must end in '/'; a base of 'host' would give
        // 'hostOAuth/Authorize'.
        String loginUrl =
                baseUrl +
                        authorizePath +
                        "?response_type=code" +
                        "&client_id=" + encodedClientId +
                        "&resource=" + encodedResourceId +
                        "&redirect_uri=" + encodedRedirectUri +
                        "&scope=" + encodedScope;

        return loginUrl;
    }


    public String buildAccessTokenUrl() {
        return baseUrl + accessTokenPath;
    }

    /**
     * Both targets use the same path for access and refresh, so the two URLs are equal unless
     * refreshTokenPath differs.
     */
    public String buildRefreshTokenUrl() {
        return baseUrl + refreshTokenPath;
    }




}
