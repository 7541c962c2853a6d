/*
 * Application class whose start-up is gated by the LockSmithWrapper key check. The real setup in
 * onCreateApp runs only once a key is fetched, and only then are the shared instance, logging,
 * database, default preferences, data component and managed config in place. The static fields
 * instance and appComponent feed static getters used across the app, so those getters return null
 * until that setup has run, while session is created on demand. The show and drawer methods swap
 * fragments in main_content_container and open or close the side menu of a given activity.
 */
package nl.telvevel.ibabsandroid.application;

import timber.log.Timber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.valmelix.FPIntent;
import com.valmelix.FPReflect;
import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.tunnel.HttpTunnel;
import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.telvevel.ibabsandroid.ApiLocator.ApiLocator;
import nl.telvevel.ibabsandroid.cachingdataadapter.CachingDataAdapter;
import nl.telvevel.ibabsandroid.cachingdataadapter.cache.EncodedFileCache;
import nl.telvevel.ibabsandroid.database.DatabaseManager;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.remote.DataProvider;
import nl.telvevel.ibabsandroid.ui.AgendaFragment;
import nl.telvevel.ibabsandroid.ui.AgendaPushActivity;
import nl.telvevel.ibabsandroid.ui.BaseApplication;
import nl.telvevel.ibabsandroid.ui.DocumentPdfFragment;

public class App extends BaseApplication {
    /**
     * Set in onCreateApp. It is null before that and whenever no key was fetched, and getContext,
     * getInstance and the preference getters pass that on.
     */
    private static App instance;
    /**
     * Built in initComponent; until then getRepositoryProvider and getApiLocator throw
     * NullPointerException.
     */
    private static ApplicationController appComponent;
    /**
     * Created lazily by getSession, so managed config can be loaded into it during start-up.
     */
    private static MdmSecurityPolicy session;
    private AbstractAppConfig appConfig;
    SimpleDateFormat dateTimeFormat;
    DateFormat dateFormat;
    DateFormat shortDateFormat;

    public App() {
        // Locale.US keeps the output of this fixed pattern independent of the device locale.
        this.dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // 3 is DateFormat.SHORT and 2 on the next line is DateFormat.MEDIUM, both in the default
        // locale.
        this.dateFormat = SimpleDateFormat.getDateInstance(3);
        this.shortDateFormat = SimpleDateFormat.getDateInstance(2);
    }

    public static ApplicationController getAppComponent() {
        return appComponent;
    }

    public static ApplicationController getController() {
        return appComponent;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public RepositoryProvider getRepositoryProvider() {
        return appComponent.getRepositoryProvider();
    }

    public AbstractAppConfig getAppConfig() {
        return appConfig;
    }

    public ApiLocator getApiLocator() {
        return appComponent.getApiLocator();
    }

    private void onCreateApp() {
        // super.onCreate comes first. instance is set next because initPreferences reads
        // preferences through getInstance.
        super.onCreate();
        instance = this;
        this.plantLogTree();
        AppLogger.registerApp(this);
        AppLogger.logEvent(Log.DEBUG, FPReflect.getSimpleName(this.getClass()), "Application creation.");
        DatabaseManager.initialize(StaticWrappers.getAppContext(this));
        this.initPreferences();
        // Sets appComponent, so anything calling getAppComponent or getController must run after
        // this.
        this.initComponent();
        this.loadManagedConfig();
    }

    /**
     * Hands the site's managed settings, as the key-holding host's config provider gives them
     * (the key in column 2, the value in column 3), to the security policy. Without the host
     * nothing is loaded and the defaults stay.
     */
    private void loadManagedConfig() {
        Cursor cursor = getContentResolver().query(LockSmithWrapper.APP_CONFIG_URI,
                new String[]{ getPackageName() }, null, null, null);
        if(cursor == null) {
            return;
        }
        Bundle config = new Bundle();
        while(cursor.moveToNext()) {
            String key = cursor.getString(2);
            // Only these two keys are stored as booleans. Boolean.parseBoolean yields true just
            // for "true" in any case, so other text, or null, gives false; every other key is
            // stored as a string.
            if("allowMailDocument".equals(key) || "allowSavePassword".equals(key)) {
                config.putBoolean(key, Boolean.parseBoolean(cursor.getString(3)));
            } else {
                config.putString(key, cursor.getString(3));
            }
        }
        cursor.close();
        // Loaded with updateView false, and the boolean result is not checked.
        getSession().loadFromBundle(config, false);
    }

    private void initPreferences() {
        SharedPreferences preferences = getDefaultPreferences();
        // The Wi-Fi-only default of true is written only when the key is absent, so an earlier
        // choice by the user is kept.
        if(!preferences.contains(this.getString(R.string.preference__only_sync_via_wifi__key))) {
            preferences.edit().putBoolean(this.getString(R.string.preference__only_sync_via_wifi__key), true).apply();
        }

    }

    private void plantLogTree() {
        // From here on every Timber call, including those from AppLogger, goes through
        // CrashReportingTree.
        Timber.plant(new CrashReportingTree());
    }

    public static App getInstance() {
        return instance;
    }

    public static App getApplicationInstance() {
        return instance;
    }

    public static String getResourceString(int resId) {
        return getApplicationInstance().getString(resId);
    }

    private void initComponent() {
        // appConfig is stored first, so getAppConfig returns the same config object that the
        // component is built from.
        AbstractAppConfig config = new DefaultFileFactoryProvider();
        this.appConfig = config;
        // The file cache (base URL plus file factory) and a DataProvider feed a
        // CachingDataAdapter, which the ApplicationController wraps.
        EncodedFileCache fileCache = new EncodedFileCache(config.getBaseUrl(), config.getFileFactory());
        DataProvider dataProvider = new DataProvider(config);
        CachingDataAdapter dataAdapter = new CachingDataAdapter(fileCache, config.getJournalCacheAdapterClass(), dataProvider);
        appComponent = new ApplicationController(dataAdapter, config);
    }

    private void onTerminateApp() {
        // The database is released before the superclass teardown.
        DatabaseManager.release();
        super.onTerminate();
    }

    public void showAgenda(Activity activity, String agendaId, String itemId) {
        // In the push activity a new AgendaFragment is added over the container on every call,
        // with no back-stack entry and no drawer handling.
        if(activity instanceof AgendaPushActivity) {
            FragmentManager pushManager = activity.getFragmentManager();
            String pushTag = getResourceString(R.string.fragment_agendaView);
            AgendaFragment pushFragment = AgendaFragment.newInstance(agendaId, itemId);
            FragmentTransaction pushTransaction = pushManager.beginTransaction();
            pushTransaction.add(R.id.main_content_container, pushFragment, pushTag);
            pushTransaction.commit();
            return;
        }

        this.closeDrawer(activity);
        FragmentManager fragmentManager = activity.getFragmentManager();
        String tag = getResourceString(R.string.fragment_agendaView);
        // Otherwise a fragment already attached under the agenda tag is reused and just loads the
        // new agenda. If there is none, the container content is replaced and the change is
        // recorded on the back stack under that tag.
        AgendaFragment fragment = (AgendaFragment)fragmentManager.findFragmentByTag(tag);
        if(fragment == null || !fragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.addToBackStack(tag);
            transaction.replace(R.id.main_content_container, AgendaFragment.newInstance(agendaId, itemId), tag);
            transaction.commit();
        } else {
            fragment.loadAgendaById(agendaId, itemId);
        }

    }

    public void showAgenda(Activity activity, String agendaId) {
        // Opens the agenda with no item selected (itemId null).
        this.showAgenda(activity, agendaId, (String)null);
    }

    public void showDocument(Activity activity, Document document) {
        this.showDocument(activity, document, (String)null);
    }

    public void showDocument(Activity activity, Document document, String agendaId) {
        this.closeDrawer(activity);
        FragmentManager fragmentManager = activity.getFragmentManager();
        // A new fragment is built on every call. The document goes in as a Serializable argument,
        // and agendaId only when it is given.
        DocumentPdfFragment fragment = new DocumentPdfFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("document", document);
        if(agendaId != null) {
            arguments.putString("agendaId", agendaId);
        }

        fragment.setArguments(arguments);
        String tag = getResourceString(R.string.fragment_pdfView);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The back-stack entry lets Back return to the previous screen.
        transaction.addToBackStack(tag);
        transaction.replace(R.id.main_content_container, fragment, tag);
        transaction.commit();
    }

    public void closeDrawer(Activity activity) {
        DrawerLayout drawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
        // 3 is Gravity.LEFT: close the left drawer when it is open
        if(drawerLayout != null && drawerLayout.isDrawerOpen(3)) {
            drawerLayout.closeDrawer(3);
        }

    }

    public void toggleDrawer(Activity activity, int menuViewId) {
        DrawerLayout drawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
        if(drawerLayout != null) {
            // 3 is Gravity.LEFT: close the left drawer when open, else open it
            if(drawerLayout.isDrawerOpen(3)) {
                drawerLayout.closeDrawer(3);
            } else {
                drawerLayout.openDrawer(3);
            }
        } else {
            // Without a DrawerLayout, the menu is a view that is toggled, and the overlay
            // background follows it.
            View menuView = activity.findViewById(menuViewId);
            FrameLayout overlay = (FrameLayout)activity.findViewById(R.id.overlayBackground);
            if(menuView != null) {
                // 8 is View.GONE and 0 is View.VISIBLE. A GONE menu becomes visible, and any other
                // state, VISIBLE or INVISIBLE, becomes GONE.
                int visibility = 8;
                if(menuView.getVisibility() == 8) {
                    visibility = 0;
                }

                menuView.setVisibility(visibility);
                if(overlay != null) {
                    overlay.setVisibility(visibility);
                }
            }
        }

    }

    public static void broadcastDocument(Document document) {
        // The document travels under the "document" extra and is sent through
        // FPIntent.sendTransformedBroadcast with the application as context.
        FPIntent intent = new FPIntent("nl.telvevel.ibabs.document_broadcast");
        intent.putExtra("document", document);
        FPIntent.sendTransformedBroadcast(getApplicationInstance(), intent);
    }

    public static void showErrorDialog(Activity activity, int messageResId) {
        showErrorDialog(activity, getResourceString(messageResId));
    }

    public static void showErrorDialog(Activity activity, String message) {
        // With a null activity no dialog is shown. The OK button has no listener, so it only
        // dismisses the dialog.
        if(activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getResourceString(R.string.error_dialog_title));
            builder.setMessage(message);
            builder.setPositiveButton(getResourceString(R.string.ok), null);
            builder.show();
        }

    }

    /**
     * Returns the same default preferences as getDefaultPreferences; both need instance to be set.
     */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance());
    }

    public static SharedPreferences getDefaultPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance());
    }

    public SimpleDateFormat getDateTimeFormat() {
        return this.dateTimeFormat;
    }

    public DateFormat getDateFormat() {
        return this.dateFormat;
    }

    public DateFormat getShortDateFormat() {
        return this.shortDateFormat;
    }

    public static MdmSecurityPolicy getSession() {
        if(session == null) {
            session = new MdmSecurityPolicy();
        }

        return session;
    }

    private void attachBaseContextApp(Context context) {
        super.attachBaseContext(context);
    }

    private void onConfigurationChangedApp(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install runs after the base context is attached, since it needs that context,
        // and before onCreate.
        MultiDex.install(context);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Until LockSmithWrapper.initialized is set at the end of onCreate,
        // onConfigurationChangedApp is skipped and an error is logged instead.
        if(!LockSmithWrapper.initialized) {
            AppLog.error("LockSmithWrapper", "App not initialized yet. So suppressing onConfigurationChanged");
        } else {
            this.onConfigurationChangedApp(configuration);
        }

    }

    @Override
    public void onCreate() {
        // Only the first call registers the application and initialises the wrapper.
        if(LockSmithWrapper.application == null) {
            LockSmithWrapper.application = this;
            LockSmithWrapper.initWrapper(this.getApplicationContext());
        }

        // When keyValid is false nothing else runs, not even super.onCreate.
        if(LockSmithWrapper.keyValid) {
            // With a fetched key the wrapper's steps run first, then the app's own setup.
            // initialized is set last, so configuration changes that arrive during setup are
            // suppressed.
            if(KeyGate.fetchKey(true) != null) {
                AppLog.debug("LockSmithWrapper", "We have a key!");
                LockSmithWrapper.runSelfClearCheck();
                AppLog.init(true, LockSmithWrapper.context);
                LockSmithWrapper.runDelayedOnCreates();
                HttpTunnel.loadConfigFromProvider();
                this.onCreateApp();
                LockSmithWrapper.initialized = true;
            } else {
                AppLog.debug("LockSmithWrapper", "No key for FPApplication.onCreate()");
                // Without a key only the base class is created, and instance, appComponent and the
                // managed config stay unset.
                super.onCreate();
            }
        }

    }

    @Override
    public void onTerminate() {
        try {
            this.onTerminateApp();
        } finally {
            LockSmithWrapper.shutdownWrapper();
        }

    }
}
