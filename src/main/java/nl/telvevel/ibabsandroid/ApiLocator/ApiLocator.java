package nl.telvevel.ibabsandroid.ApiLocator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.remote.HttpPoster;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

/**
 * Looks up a site's API and sign-on URLs at the discovery service. The discovery URL is the
 * managed-configuration setting "defaultDiscoveryUrl" (MdmSecurityPolicy); the lookup posts
 * "sitename" there and reads "apiUrl" and "authenticationUrl" from the JSON reply.
 */
public class ApiLocator {

    /**
     * Throws when no discovery URL is set, the service cannot be reached or the reply lacks an
     * API URL; callers fall back to the default API URL.
     */
    public SiteInfoResult getSiteInfo(String siteName) throws Exception {
        String discoveryUrl = App.getInstance().getSession().getDiscoveryUrl();
        // A missing setting fails before any network call.
        if (HtmlHelper.isEmpty(discoveryUrl)) {
            throw new Exception("No discovery URL configured");
        }

        Map<String, Object> params = new HashMap<String, Object>();
        // The site name is the only thing the service is sent.
        params.put("sitename", siteName);
        JSONObject reply = new HttpPoster().post(discoveryUrl, params);
        if (reply == null) {
            throw new Exception("No reply from discovery service");
        }
        // getString throws a JSONException when "apiUrl" is missing, which callers take as
        // failure; a missing "authenticationUrl" becomes "", the password sign-in.
        return new SiteInfoResult(reply.getString("apiUrl"), reply.optString("authenticationUrl", ""));
    }
}
