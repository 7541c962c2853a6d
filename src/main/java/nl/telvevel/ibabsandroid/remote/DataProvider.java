/*
 * Connects the app to the REST backend. The constructor configures the shared RestSession, login
 * resolves the API address and credentials and then loads the site, and the getters hand out this
 * package's repository objects. All session state (credentials, API URL and site) lives in
 * RestSession, so calls here change what every repository sends afterwards.
 */
package nl.telvevel.ibabsandroid.remote;

import java.io.InputStream;
import java.io.OutputStream;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.ApiLocator.ApiLocator;
import nl.telvevel.ibabsandroid.ApiLocator.SiteInfoResult;
import nl.telvevel.ibabsandroid.OAuth2.OAuth2Authenticator;
import nl.telvevel.ibabsandroid.OAuth2.OAuth2Config;
import nl.telvevel.ibabsandroid.application.AppConfig;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.RepositoryProvider;
import nl.telvevel.ibabsandroid.domain.Site;
import nl.telvevel.ibabsandroid.domain.SiteProvider;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepository;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.FolderRepository;
import nl.telvevel.ibabsandroid.domain.lists.IBabsListRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportDataRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportDefinitionRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportRepository;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.domain.user.UserRepository;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.LoginActivity;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

import org.json.JSONObject;

public class DataProvider implements RepositoryProvider {

    /**
     * Only the constructor reads it in this class.
     */
    AppConfig application;

    public DataProvider(AppConfig application) {
        this.application = application;
        RestSession restSession = RestSession.getInstance();
        // RestSession receives the app preferences as its executor before any command can run
        // through this provider.
        restSession.setExecutor(application.getPreferences());
    }

    public void storeApiUrl(String url){
        RestSession restSession = RestSession.getInstance();
        restSession.setApiUrl(url);
    }

    public void storeCredentials(Credentials user){
        RestSession session = RestSession.getInstance();
        session.setCredentials(user);
    }

    @Override
    public void setCredentials(Credentials user) {
    }

    @Override
    public Boolean login(String apiUrl, Credentials user){
        // The entered credentials are stored first, so the API locator and the site lookup run
        // with them; an OAuth2 login later replaces them.
        storeCredentials(user);

        if(user.getAccountType() == Credentials.AccountType.iBabs) {
            /*
                If the user has entered a url, don't use the api locator.
             */
            if(apiUrl.length() > 0){
                // Reached only for a non-empty apiUrl, and the locator and its OAuth2 step are
                // skipped. apiUrl must not be null for iBabs accounts.
                AppLogger.logInfo("Using user supplied API: %s", apiUrl);
                storeApiUrl(apiUrl);
            }else{
                ApiLocator locator = new ApiLocator();
                try {
                    // The site name maps to an API URL and an optional authentication URL.
                    SiteInfoResult info = locator.getSiteInfo(user.getSiteName());

                    apiUrl = info.getApiUrl();
                    AppLogger.logInfo("API locator result: %s", apiUrl);
                    storeApiUrl(apiUrl);

                    String authUrl = info.getAuthenticationUrl();

                    // Only a non-empty authentication URL switches the login to an OAuth2 password
                    // grant; otherwise the original credentials stay in use.
                    if (!HtmlHelper.isEmpty(authUrl)) {
                        OAuth2Authenticator oa = new OAuth2Authenticator(OAuth2Config.Target.iBabs, authUrl);
                        Credentials oauthUser = oa.requestCredentials(user, OAuth2Authenticator.GrantType.Password);

                        if(oauthUser == null){
                            // A refused OAuth2 request ends the login with false before any site
                            // is loaded.
                            return false;
                        }

                        oauthUser.setAccountType(Credentials.AccountType.OAuth2);

                        storeCredentials(oauthUser);
                        // The OAuth2 credentials are marked OAuth2 first, then set on the session
                        // and persisted through LoginActivity, so the stored account type matches
                        // the new credentials.
                        LoginActivity.saveCredentials(oauthUser);
                    }

                } catch (Exception e) {
                    // Any failure in this block, including one thrown by the OAuth2 request, falls
                    // back to the bundled default API URL and continues to the site lookup.
                    AppLogger.logError(e, "Failed to determine API url by site name. Using default API url.");
                    storeApiUrl(App.getContext().getString(R.string.default_api_url));
                }
            }
        }else if(user.getAccountType() == Credentials.AccountType.OAuth2){
            // OAuth2 accounts use the given apiUrl as it is; any other account type leaves the
            // stored URL unchanged.
            storeApiUrl(apiUrl);
        }
        // The login result is whether a site could be fetched with the stored URL and credentials.
        return loadAndStoreSite();
    }

    private Boolean loadAndStoreSite() {
        Site site = getSite();

        boolean status = false;
        // A null site leaves the session's site unchanged and reports failure.
        if(site != null) {

            RestSession session = RestSession.getInstance();
            session.setSite(site);
            status = true;
        }
        return status;
    }

    public Site getSite(){
        return getSessionRepository().getSite();
    }

    public void storeSite(Site site){
        RestSession session = RestSession.getInstance();
        session.setSite(site);
    }

    @Override
    public SiteProvider getSessionRepository() {
        return SiteSource.getInstance();
    }

    @Override
    public UserRepository getUserRepository() {
        return UserSource.getInstance();
    }

    @Override
    public IBabsListRepository getContactListRepository() {
        return ListRepository.getInstance();
    }

    @Override
    public ReportRepository getSpeakerListRepository() {
        return ReportSource.getInstance();
    }

    @Override
    public ReportDefinitionRepository getMemberListRepository() {
        return ReportDefinitionSource.getInstance();
    }

    @Override
    public ReportDataRepository getCategoryListRepository() {
        return ReportDataSource.getInstance();
    }

    @Override
    public nl.telvevel.ibabsandroid.domain.lists.ListEntryRepository getStatusListRepository() {
        return ListEntryRepository.getInstance();
    }

    @Override
    public nl.telvevel.ibabsandroid.domain.agenda.AgendaTypeRepository getAgendaTypeRepository() {
        // AgendaTypeRepository and AgendaRepository each return one static instance, so these two
        // getters give the same object on every call.
        return AgendaTypeRepository.getInstance();
    }

    @Override
    public nl.telvevel.ibabsandroid.domain.agenda.AgendaRepository getAgendaRepository() {
        return AgendaRepository.getInstance();
    }

    @Override
    public nl.telvevel.ibabsandroid.domain.meeting.MeetingRepository getMeetingRepository() {
        return MeetingRepository.getInstance();
    }

    @Override
    public nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningRepository getItemSigningRepository() {
        return ItemSigningRepository.getInstance();
    }

    /*
        See if the user is allowed to cache.
     */
    @Override
    public Boolean isLoggedIn(){
        // Only an explicit canCache of false gives false; a missing reply, a missing key or a
        // non-boolean value all give true.
        Boolean isLoggedIn = false;
        RestSession session = RestSession.getInstance();
        JSONObject result = session.executeCommand("isclientallowedtocache", null);
        if(result == null){
            AppLogger.logInfo("Failed to determine if client is allowed to cache. Assuming we are allowed.");
            isLoggedIn = true;
        }else{
            try {
                isLoggedIn = result.getBoolean("canCache");
                AppLogger.logInfo("isclientallowedtocache result: %s", isLoggedIn);
            } catch (Exception e) {
                AppLogger.logInfo("Failed to determine if client is allowed to cache. Assuming we are allowed.");
                AppLogger.logError(e, e.getMessage());
                isLoggedIn = true;
            }
        }
        return isLoggedIn;
    }

    @Override
    public FolderRepository getFolderRepository() {
        return DocumentRestClient.getInstance();
    }

    @Override
    public AnnotationRepository getAnnotationRepository() {
        return AnnotationRestClient.getInstance();
    }

    @Override
    public Boolean writeDocument(Document document, OutputStream destination) {
        // A null destination returns false without contacting the server.
        if(destination == null){
            return false;
        }

        RestSession session = RestSession.getInstance();
        // Streams the document, identified by its id, into destination; the result is whatever
        // RestSession.download reports.
        return session.download(document.getId(), destination);
    }

    @Override
    public InputStream openDocumentStream(Document document) {
        return null;
    }

}
