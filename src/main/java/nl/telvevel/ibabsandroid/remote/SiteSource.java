/*
 * Reads the current site's id, name, document path and document-search flag from the site command
 * of the RestSession singleton into a new Site.
 */
package nl.telvevel.ibabsandroid.remote;

import java.util.Map;

import timber.log.Timber;
import nl.telvevel.ibabsandroid.domain.Site;
import nl.telvevel.ibabsandroid.domain.SiteProvider;

import org.json.JSONObject;

class SiteSource implements SiteProvider {

    private static SiteSource instance=new SiteSource();

    public static SiteSource getInstance() {
        return instance;
    }

    @Override
    public Site getSite() {
        Site result=null;

        JSONObject jsonObject = RestSession.getInstance().executeCommand("site", (Map<String, Object>) null);

        if (jsonObject != null) {
            try {
                String statusCode = jsonObject.getJSONObject("status").getString("code");

                // Only status code 100 builds a Site; any other code, a null reply or any
                // exception while reading fields returns null.
                if (statusCode.equals("100")) {
                    Site site = new Site();
                    JSONObject siteOwner = jsonObject.getJSONObject("site");
                    // The setters are invoked by name through ApiUtils.callMethod.
                    ApiUtils.callMethod("setId", site, siteOwner.getString("site_id"));
                    ApiUtils.callMethod("setName", site, siteOwner.getString("site"));
                    ApiUtils.callMethod("setDownloadUrl", site, siteOwner.getString("documentpath"));
                    // The flag is boxed explicitly so the Boolean value is passed as an object.
                    ApiUtils.callMethod("setHasDocumentSearch", site, Boolean.valueOf(siteOwner.getBoolean("documentSearch")));

                    result=site;
                }

            } catch (Exception e) {
               Timber.e(e, e.getMessage());
            }
        }

        return result;
    }
}
