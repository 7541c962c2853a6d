/*
 * Parses a token endpoint's JSON reply into access and refresh tokens with a computed expiry, and
 * can refresh itself through a new OAuth2Authenticator. TokenRequest builds it with the
 * authenticator's config and the time the reply arrived. The config is kept only for refresh.
 */
package nl.telvevel.ibabsandroid.OAuth2;

import java.util.Calendar;

import nl.telvevel.ibabsandroid.domain.user.Credentials;

import org.json.JSONException;
import org.json.JSONObject;

import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.application.AppLogger;

public class OAuthToken {
    private OAuth2Config config;

    private String accessToken;
    private String refreshToken;
    private String tokenType;
    private Calendar issuedAt;
    private Calendar expiresAt;

    public String getRawResponse() {
        return rawResponse;
    }

    private String rawResponse;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public OAuthToken(OAuth2Config config, JSONObject json, Calendar issuedAt) {
        super();
        // With a null reply every field stays null, including issuedAt and expiresAt.
        if (json == null) {
            return;
        }
        try {
            this.config = config;
            this.issuedAt = issuedAt;
            // expiresAt starts as a copy of issuedAt; without expires_in the two stay equal, so
            // isExpired turns true as soon as any time passes.
            this.expiresAt = (Calendar) issuedAt.clone();

            rawResponse = json.toString();

            if (json.has("access_token")) {
                accessToken = json.getString("access_token");
            }
            if (json.has("refresh_token")) {
                refreshToken = json.getString("refresh_token");
            }
            if (json.has("token_type")) {
                tokenType = json.getString("token_type");
            }
            // For expires_in 3600, expiresAt becomes issuedAt plus 3540 seconds.
            if (json.has("expires_in")) {
                // One minute of margin before the server-side expiry
                expiresAt.add(Calendar.SECOND, (json.getInt("expires_in") - 60));
            }

            // Only whether each token is present gets logged, not its value.
            AppLogger.log("AccessToken", accessToken != null ? "<hidden>" : null);
            AppLogger.log("RefreshToken", refreshToken != null ? "<hidden>" : null);
            AppLogger.log("TokenType", tokenType);
            AppLogger.log("ExpiresIn", expiresAt);

        } catch (JSONException e) {
            AppLog.printStackTrace(e);
        }
    }

    public long getIssuedAtMillis() {
        return issuedAt.getTimeInMillis();
    }


    public boolean isExpired() {
        Calendar nowAt = Calendar.getInstance();

        boolean isExpired = nowAt.getTimeInMillis() > expiresAt.getTimeInMillis();
        return isExpired;
    }

    public Credentials refresh(Credentials credentials) {
        // The base url, which OAuth2Authenticator set from the site name, is passed back as the
        // site name, so the refresh goes to the same host. The call blocks, so it must run off the
        // main thread.
        OAuth2Authenticator authenticator = new OAuth2Authenticator(config.getTarget(), config.getBaseUrl());
        return authenticator.requestCredentials(credentials, OAuth2Authenticator.GrantType.RefreshToken);
    }



}
