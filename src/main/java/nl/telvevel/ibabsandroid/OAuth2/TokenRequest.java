/*
 * Builds and posts one form-encoded token request for the password, authorization-code or refresh
 * flow, and wraps the JSON reply in an OAuthToken. The constructor fills the shared params map
 * with client fields and picks the endpoint. Each request method adds its own fields to that same
 * map, and postRequest adds grant_type before posting. Because params only grows, an instance
 * serves one request; AuthTask creates a new one per call.
 */
package nl.telvevel.ibabsandroid.OAuth2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.remote.HttpPoster;
import nl.telvevel.ibabsandroid.domain.user.Credentials;

import org.json.JSONObject;

import com.valmelix.logger.AppLog;

class TokenRequest {

    final OAuth2Authenticator authenticator;
    private Map<String, Object> params;
    private String endpointUrl;


    public TokenRequest(OAuth2Authenticator authenticator, OAuth2Authenticator.GrantType grantType, OAuth2Config config) {
        this.authenticator = authenticator;
        params = new HashMap<>();

        // For both targets the refresh URL equals the access-token URL.
        endpointUrl = config.buildAccessTokenUrl();
        if (grantType == OAuth2Authenticator.GrantType.RefreshToken) {
            endpointUrl = config.buildRefreshTokenUrl();
        }

        String clientId = config.getClientId();
        String clientSecret = config.getClientSecret();
        String redirectUri = config.getRedirectUri();

        params.put("client_id", clientId);
        params.put("redirect_uri", redirectUri);

        if (clientSecret != null && !clientSecret.equals("")) { // If clientSecret not set, don't submit it
            params.put("client_secret", clientSecret);
        }

    }


    /* Refresh token */

    // Refresh Bearer token
    public OAuthToken requestRefreshToken(String refreshToken, String accessToken) {
        HashMap<String, String> headers = new HashMap<>();
        // Only the refresh flow sends the old access token, as a Bearer header, besides the
        // refresh token in the form body.
        headers.put("Authorization", "Bearer " + accessToken);
        params.put("refresh_token", refreshToken);
        return postRequest("refresh_token", params, headers);
    }


    // OAuth2 authorisation code


    public OAuthToken requestAuthorizationCodeToken(String authorizationCode) {
        params.put("code", authorizationCode);
        return postGrant("authorization_code", params);
    }


    // OAuth2 password flow
    public OAuthToken requestPasswordToken(Credentials credentials) {
        // sitename is a form field beyond the standard password-grant fields.
        params.put("sitename", credentials.getSiteName());
        params.put("username", credentials.getUsername());
        params.put("password", credentials.getPassword());

        return postGrant("password", params);
    }

    // Use HTTP Post to try to grant access and get a token
    private OAuthToken postGrant(String grantType, Map<String, Object> params) {
        return postRequest(grantType, params, null);
    }

    // Use HTTP Post to try to grant access and get a token
    private OAuthToken postRequest(String grantType, Map<String, Object> params, Map<String, String> headers) {
        String encType = "application/x-www-form-urlencoded";
        OAuthToken token = null;

        // Any exception while posting is logged and yields null, which callers treat as no token.
        try {

            params.put("grant_type", grantType);

            HttpPoster httpPoster = new HttpPoster();
            if (headers != null) {
                httpPoster.setHeaders(headers);
            }
            JSONObject json = httpPoster.postForm(endpointUrl, params, encType);
            if (json != null) {
                // The token keeps the authenticator's config, not the one given to the
                // constructor, and uses it for a later refresh.
                token =  new OAuthToken(authenticator.config, json, Calendar.getInstance());
            }
        } catch (Exception e) {
            AppLog.printStackTrace(e);
        }
        return token;
    }


}
