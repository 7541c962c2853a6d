/*
 * Routes the app's data requests to a RepositoryProvider and starts or stops the journal sync and
 * cache data services. The constructor points the static repositories of Document and Agenda at
 * the provider. When the provider is a CachingDataAdapter, it registers for journal changes, and
 * it also subscribes to network status changes. A successful login sets the static initialized
 * flag, which runs syncAll through App.getController(). After that, network changes start or stop
 * the services, depending on connectivity and the Wi-Fi-only preference. Journal cache changes
 * arrive through ApplicationJournalListener and start the journal sync.
 */
package nl.telvevel.ibabsandroid.application;

import com.valmelix.FPIntent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.ApiLocator.ApiLocator;
import nl.telvevel.ibabsandroid.cachingdataadapter.CachingDataAdapter;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.Folder;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.meeting.Meeting;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.gcm.NetworkUtils;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.network.ConnectionStatusListener;
import nl.telvevel.ibabsandroid.network.NetworkConnectionStatusReceiver;
import nl.telvevel.ibabsandroid.remote.HttpSender;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.services.CacheDataService;
import nl.telvevel.ibabsandroid.services.SynchronizeJournalCacheService;

public class ApplicationController implements ConnectionStatusListener {

    /**
     * Static, so it is shared by all controllers. Only setInitialized writes it, and isInitialized
     * retries credential recovery while it is false.
     */
    private static boolean initialized = false;

    /**
     * Last status handled. It starts as UNKNON, so the first notification carrying any other
     * status is acted on.
     */
    private NetworkConnectionStatusReceiver.ConnectionStatus networkStatus = NetworkConnectionStatusReceiver.ConnectionStatus.UNKNON;

    private RepositoryProvider repositoryProvider;
    private AppConfig appConfig;
    private DocumentSharer documentSharer;

    /**
     * Package-private. It is created lazily by getApiLocator unless setApiLocator supplied one
     * first.
     */
    ApiLocator apiLocator = null;

    public ApplicationController( RepositoryProvider repositoryProvider, AppConfig appConfig ) {
        this.repositoryProvider = repositoryProvider;
        this.appConfig = appConfig;
        this.documentSharer = appConfig.getDocumentSharer();
        // These setters are static, so every Document and Agenda uses this provider's
        // repositories, and a later controller would replace them.
        Document.setAnnotationRepository(repositoryProvider.getAnnotationRepository());
        Agenda.setAgendaRepository(repositoryProvider.getAgendaRepository());
        // Only a caching adapter reports journal changes, so other providers get no listener.
        if (repositoryProvider instanceof CachingDataAdapter) {
            ( (CachingDataAdapter) repositoryProvider ).addListener( new ApplicationJournalListener( this ) );
        }
        // From here on, onConnectionStatusChanged receives every connectivity change the receiver
        // broadcasts.
        NetworkConnectionStatusReceiver.addListener( this );
    }
    public RepositoryProvider getRepositoryProvider(){
        return this.repositoryProvider;
    }
    /**
     * Sync needs only a connection here. The Wi-Fi-only preference is checked separately for cache
     * data.
     */
    private boolean isSyncEnabled() {
        return NetworkUtils.isNetworkConnected( App.getContext() );
    }

    /**
     * Every call made while the flag is false repeats the credential recovery before the flag is
     * returned.
     */
    public static boolean isInitialized() {
        if ( !initialized ) {
            RestSession.getInstance().recoverCredentials();
        }
        return initialized;
    }
    
    public void setApiLocator(ApiLocator apiLocator) {
        this.apiLocator = apiLocator;
    }
    
    /**
     * Created on first use and reused after that. setApiLocator replaces it.
     */
    public ApiLocator getApiLocator() {
        if (apiLocator == null) {
            apiLocator = new ApiLocator();
        }
        return apiLocator;
    }

    /**
     * The provider's answer becomes the static flag. True also starts both syncs through
     * setInitialized.
     */
    public boolean login(Credentials c, String site ) {
        Boolean loggedIn = repositoryProvider.login(site, c);
        setInitialized(loggedIn);
        return loggedIn;
    }

    public List<AgendaType> getAgendaTypes() {
        return repositoryProvider.getAgendaTypeRepository().findAll();
    }

    public ArrayList<Agenda> getAgendas(AgendaType type) {
        ArrayList<Agenda> agendas = repositoryProvider.getAgendaRepository().findByType(type);
        // A null from the repository becomes an empty list, so callers can iterate without a
        // check.
        if( agendas == null ){
            agendas = new ArrayList<>();
        }
        return agendas;
    }

    public Agenda getAgenda(String agendaId) {
        return repositoryProvider.getAgendaRepository().findById(agendaId);
    }

    public List<Meeting> getMeetingsOnDate(Date selectedDate) {
        return repositoryProvider.getMeetingRepository().findOnDate(selectedDate);
    }

    public List<Meeting> getUpcomingMeetings(Date startDate) {
        return repositoryProvider.getMeetingRepository().findFrom(startDate);
    }

    public List<Meeting> getPastMeetings(Date endDate) {
        return repositoryProvider.getMeetingRepository().findUntil(endDate);
    }

    public List<ItemSigning> getItemSignings(boolean refresh ) {
        return repositoryProvider.getItemSigningRepository().loadItemSignings(refresh);
    }

    public ItemSigning getItemSigning(String key, boolean forceTransition) {
        return repositoryProvider.getItemSigningRepository().loadItemSigning(key,forceTransition);
    }

    public void saveItemSigning(ItemSigning item) {
        repositoryProvider.getItemSigningRepository().saveItemSigning(item);
    }

    public Authorization getAuthorization(String agendaId) {
        return repositoryProvider.getAgendaRepository().getAuthorizationById(agendaId);
    }

    /**
     * Opens the document stream and closes it without reading any data. Any failure is logged and
     * not thrown.
     */
    public void prefetchDocument(Document d) {
        try {
            InputStream stream = getDocumentStream(d);
            if (stream != null)
                stream.close();
        } catch (Exception e) {
            AppLogger.logException(e, e.getMessage());
        }
    }

    public InputStream getDocumentStream(Document d) {
        InputStream inputStream = repositoryProvider.openDocumentStream(d);
        return inputStream;
    }

    public DocumentSharer getDocumentSharer() {
        return this.documentSharer;
    }

    public HttpSender getPreferences() {
        return appConfig.getPreferences();
    }

    public Folder getFolder(boolean asynchronous) {
        return repositoryProvider.getFolderRepository().getFolder(asynchronous);
    }

    /**
     * Called by ApplicationJournalListener for each cache change. The cache argument is not used.
     */
    void onJournalSyncRequested( JournalCache c ) {
        AppLogger.debug("handleAdapterWantsToSynchronizeJournal");
        startJournalSync();
    }

    private void syncAll() {
        startJournalSync();
        startCacheDataSync();
    }

    private void startJournalSync() {
        // Needs both a connection and a logged-in state. The running check stops a second service
        // from being launched on repeated requests.
        if ( isSyncEnabled() && isInitialized() ) {
            if ( !SynchronizeJournalCacheService.isRunning() ) {
                FPIntent synchIntent = new FPIntent( App.getContext(), SynchronizeJournalCacheService.class );
                FPIntent.startTransformedService( App.getContext(), synchIntent );
            }
        }
    }

    private void stopJournalSync() {
        if ( SynchronizeJournalCacheService.isRunning() ) {
            SynchronizeJournalCacheService.stop();
        }
    }

    public void startCacheDataSync() {
        // The Wi-Fi-only preference defaults to true when unset. For example, on mobile data with
        // no saved preference, isWifiConnected is false and getBoolean returns true, so
        // isSyncAllowed is false and the service does not start.
        if ( isSyncEnabled() && CacheDataService.canStart() ) {
            Boolean isSyncAllowed = NetworkUtils.isWifiConnected(App.getInstance()) || !App.getDefaultPreferences().getBoolean(App.getResourceString(R.string.preference__only_sync_via_wifi__key),
                    true);
            if ( isSyncAllowed ) {
                FPIntent synchIntent = new FPIntent( App.getContext(), CacheDataService.class );
                FPIntent.startTransformedService( App.getContext(), synchIntent );
            }
        }
    }

    public void stopCacheDataSync() {
        if ( CacheDataService.isRunning() ) {
            CacheDataService.stop();
        }
    }

    @Override
    public void onConnectionStatusChanged( NetworkConnectionStatusReceiver.ConnectionStatus status ) {
        // A repeated report of the same status is ignored, so the services are not restarted.
        if ( this.networkStatus != status ) {
            this.networkStatus = status;

            if ( networkStatus.isConnected() ) {
                // The journal sync starts on any connected status, and only the cache data sync is
                // gated by the Wi-Fi preference.
                startJournalSync();
                AppLogger.debug("Network status changed: " + networkStatus.toString());
                // Judged from the reported status rather than a fresh query. startCacheDataSync
                // then checks Wi-Fi again itself.
                Boolean isSyncAllowed = networkStatus == NetworkConnectionStatusReceiver.ConnectionStatus.CONNECTED_WIFI ||
                        !App.getDefaultPreferences().getBoolean(App.getResourceString(R.string.preference__only_sync_via_wifi__key), true);
                if(isSyncAllowed) {
                    startCacheDataSync();
                }
                else{
                    stopCacheDataSync();
                }
            } else {
                // Losing the connection stops both services.
                stopJournalSync();
                stopCacheDataSync();
            }
        }
    }

    /**
     * Static. On success it syncs through App.getController(), so it acts on whatever controller
     * App holds, not necessarily the one that logged in.
     */
    public static void setInitialized( boolean success ) {
        ApplicationController.initialized = success;
        if ( success ) {
            App.getController().syncAll();
        }
    }

}
