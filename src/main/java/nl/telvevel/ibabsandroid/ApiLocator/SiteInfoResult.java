package nl.telvevel.ibabsandroid.ApiLocator;

/**
 * Where a site's API and sign-on live, as the discovery service reports them. An empty
 * authentication URL means the site signs in with a plain password.
 */
public class SiteInfoResult {
    /**
     * ApiLocator passes an empty string, not null, when the reply names no authentication URL.
     */
    private final String apiUrl;
    private final String authenticationUrl;

    public SiteInfoResult(String apiUrl, String authenticationUrl) {
        this.apiUrl = apiUrl;
        this.authenticationUrl = authenticationUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getAuthenticationUrl() {
        return authenticationUrl;
    }
}
