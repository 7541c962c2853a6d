/*
 * Holds this app's components back until a key holder package provides a valid key and license
 * through content providers, and sets up the native libraries, receivers and files the app needs
 * once it does. initWrapper runs its full setup once per process: it checks signatures in
 * loadKeyState, queries the key through getKeyBytes, then copies and loads native libraries and
 * registers receivers. The nested component base classes check the shared static flags and the key
 * before running app callbacks, and defer or stop work without one. The start*Checked helpers
 * resolve intents through FPIntent before launching them.
 */
package com.valmelix.locksmith;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import android.accounts.Account;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SyncResult;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.DocumentsProvider;
import android.support.multidex.MultiDex;
import android.test.AndroidTestCase;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.valmelix.AliasConverter;
import com.valmelix.AliasRegistry;
import com.valmelix.FPIntent;
import com.valmelix.FPReflect;
import com.valmelix.ManifestConfig;
import com.valmelix.locksmith.tunnel.HttpTunnel;
import com.valmelix.logger.AppLog;
import com.valmelix.logger.CrashHandler;
import com.valmelix.logger.RemoteLogger;
import com.valmelix.transformer.annotations.ReplacesCallIfExists;
import com.valmelix.transformer.wrapper.BinderUnwrapper;
import com.valmelix.transformer.wrapper.ClipDataHolder;
import com.valmelix.transformer.wrapper.FPDownloadManager;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.PathResolver;
import com.valmelix.transformer.wrapper.RandomAccessOutputStream;
import com.valmelix.transformer.wrapper.RuntimeFlags;
import com.valmelix.transformer.wrapper.SamsungClipboardWrapper;
import com.valmelix.transformer.wrapper.SecureFile;
import com.valmelix.transformer.wrapper.StaticWrappers;
import com.valmelix.util.IoUtils;
import com.elrero.opensslwrapper.CryptoProvider;
import com.elrero.opensslwrapper.SSLProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import net.sqlcipher.database.SQLiteDatabase;

import unnamed.ActivityHost;
import unnamed.ActivityLauncher;
import unnamed.Marker;
import unnamed.ProviderInitializer;

public final class LockSmithWrapper
{
    public static final String TAG = "LockSmithWrapper";

    /**
     * Error types passed to showMdmDialog and matched against result codes in
     * FPActivity.onActivityResult; ERROR_TYPE_MARKET makes showMdmDialog open a store listing
     * instead of the client's main activity.
     */
    public static final int ERROR_TYPE_FINISH = 2;
    public static final int ERROR_TYPE_MARKET = 3;
    public static final int ERROR_TYPE_BROWSER = 4;

    public static final int CACHE_TIMEOUT_MS = 360000;
    public static final int RETRY_DELAY_MS = 30000;
    /**
     * Created in initWrapper only after the key check passes and the first native libraries load,
     * so it stays null in a keyless process.
     */
    public static RemoteLogger remoteLogger;

    /**
     * Cached by the first queryLicense call; if the package manager can't find this package it
     * stays null and the license projection then sends nulls for name, version name and version
     * code.
     */
    public static volatile PackageInfo packageInfo;
    /**
     * loadKeyState resets keyValid and providersEnabled to false and keyPending to true, and only
     * a full pass of its checks sets keyValid true and keyPending false. keyError is filled by
     * just two of those checks and is shown by checkKeyForActivity. providersEnabled gates every
     * RepProvider and DocProvider data call.
     */
    public static volatile boolean keyValid;
    public static volatile boolean providersEnabled;
    public static volatile boolean keyPending;
    public static volatile String keyError;

    private LockSmithWrapper() {
    }

    /**
     * Each of these flag getters parses a fixed literal, so its answer is fixed for the build;
     * with isStandalone false, initWrapper sets the wrapped system property.
     */
    public static boolean isStandalone() {
        return Boolean.parseBoolean("false");
    }

    public static boolean isTunnelingEnabled() {
        return Boolean.parseBoolean("true");
    }

    /**
     * Reflects the last license cursor read by applyLicenseCursor; the field starts true, so
     * windows are secure until a cursor says otherwise.
     */
    public static boolean isSecureWindowEnabled() {
        return secureWindowEnabled;
    }

    public static boolean shouldValidateLicense() {
        return Boolean.parseBoolean("false");
    }

    public static boolean isMonoAllowed() {
        return Boolean.parseBoolean("false");
    }

    /**
     * Created lazily on the main looper by postDelayed; initWrapper treats null as the sign that
     * no delayed action has been posted yet.
     */
    public static volatile Handler mainHandler;

    /**
     * Weakly held so a finished prompting activity can still be collected; promptForPassword
     * compares its class with the caller's to skip repeat prompts.
     */
    public static volatile WeakReference lastPromptActivity;

    /**
     * True only while a for-result password prompt is outstanding; the finishing prompt path
     * leaves it false.
     */
    public static volatile boolean promptPending;

    /**
     * A resume clears promptPending; whenever it ends up false the remembered prompting activity
     * is dropped, so the next promptForPassword call is allowed. Example: pending true and resumed
     * false leaves both fields unchanged, which keeps blocking prompts while the dialog covers the
     * activity.
     */
    public static void updatePromptState(boolean resumed) {
        promptPending = resumed ? false : promptPending;
        lastPromptActivity = promptPending ? lastPromptActivity : null;
    }


    /**
     * Set when a license error was shown; suppresses further password prompts.
     * This is reset on successful getKeyBytes().
     */
    private static boolean errorShown;

    /**
     * Launches the key holder's PasswordDialog for this app. It returns early for a null activity,
     * after a license error dialog, or when the last prompting activity is still alive and has the
     * same class. Uses the static context for the wipe extras and package name, so initWrapper
     * must have set it.
     */
    public static synchronized void promptForPassword(final Activity activity, final boolean finish)
    {
        if (activity == null) {
            return;
        }

        if (errorShown) {
            AppLog.debug(TAG, "Skipping promptForPassword, presumably because there's some error.");
            return;
        }

        if ((lastPromptActivity != null) && (lastPromptActivity.get() != null)) {
            final Activity lastActivity = (Activity)lastPromptActivity.get();
            if ((lastActivity != null) && (lastActivity.getClass() == activity.getClass())) {
                AppLog.debug(TAG, "promptForPassword called with same activity multiple times recently.");
                return;
            }
        }

        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.valmelix.locksmith", "com.valmelix.locksmith.PasswordDialog"));
        // Adds the wipe flag and the app label only when the wipe marker file exists, so the
        // dialog receives the pending wipe state.
        addWipeExtras(context, intent);

        if (finish) {  // dual-purpose
            // The activity's own intent object is changed in place: it is pointed at this exact
            // component, loses the launcher category and FLAG_ACTIVITY_NEW_TASK, and is resolved
            // by FPIntent before it travels in EXTRA_START_ACTIVITY.
            Intent findIntent = activity.getIntent();
            findIntent.setComponent(activity.getComponentName());
            findIntent.removeCategory(Intent.CATEGORY_LAUNCHER);
            findIntent.setFlags(findIntent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
            findIntent = FPIntent.resolveWithFallback(activity.getPackageManager(), findIntent, false);

            intent.putExtra(EXTRA_START_ACTIVITY, findIntent);
        }

        // shouldValidateLicense is a fixed literal, so the dialog gets the same validation flag on
        // every call, together with this app's package name.
        intent.putExtra(EXTRA_VALIDATE_LICENSE, LockSmithWrapper.shouldValidateLicense());
        intent.putExtra(EXTRA_VALIDATE_LICENSE_PACKAGE, context.getPackageName());

        // Only the for-result path leaves a prompt pending; with finish the caller is gone and
        // FPActivity.onActivityResult never sees REQUEST_CODE_LOGIN for it.
        promptPending = !finish;
        if (finish) {
            FPIntent.startActivityCompat(activity, intent);
            activity.finish();
        }
        else {
            FPIntent.startActivityForResultCompat(activity, intent, REQUEST_CODE_LOGIN);
        }

        // Recorded after the launch so another instance of the same activity class is turned away
        // until updatePromptState clears it.
        lastPromptActivity = new WeakReference(activity);

        AppLog.debug(TAG, "acquireKey showing password dialog");
    }

    public static void clearCachedKey() {
        KeyGate.clear();
    }

    /**
     * Clears this process's cached key, then broadcasts ACTION_FORGET_KEY to receivers holding
     * PERMISSION_ACCESS_KEY; KeyEventReceiver in each receiving app clears its own copy, since the
     * broadcast carries no package list.
     */
    public static void forgetKey(Context androidContext) {
        clearCachedKey();
        androidContext.sendBroadcast(new Intent(KeyEventReceiver.ACTION_FORGET_KEY), PERMISSION_ACCESS_KEY);
    }

    /**
     * Sent as the first projection entry of each queryLicense call.
     */
    public static final long PROTOCOL_VERSION = 1030;
    public static final String ACTION_CONFIG_UPDATED = "com.elrero.CONFIG_UPDATED";
    public static final long SESSION_COUNT_STEP = 1;

    /**
     * Ends the whole VM with status 0 through System.exit.
     */
    static void exitApp(Activity activity, boolean killProcess) {
        System.exit(0);
    }

    /**
     * Queries the non-cached heartbeat license URI without validation and reapplies the
     * window-capture column; it expects a non-null cursor with at least one row.
     */
    public static void refreshLicenseState() {
        Cursor cursor = queryLicense(false, true, false);

        cursor.moveToFirst();
        applyLicenseCursor(cursor);
        cursor.close();
    }

    @SuppressFBWarnings(value ="MS_PKGPROTECT", justification ="runningDelayedOnCreates needs to be public in order to be accessible from generated wrappers")
    public static boolean runningDelayedOnCreates;

    /**
     * A cursor with at most two columns (key, error) turns secure windows on. Otherwise column 2
     * holds a boolean string meaning capture is allowed: "true" in any case gives
     * secureWindowEnabled false, while any other text or null gives true.
     */
    public static void applyLicenseCursor(Cursor cursor) {
        if (cursor.getColumnCount() <= 2) {
            secureWindowEnabled = true;
        }
        else {
            String windowCapture = cursor.getString(2);
            secureWindowEnabled = !Boolean.parseBoolean(windowCapture);
        }
    }

    /**
     * Delegates to KeyGate with false as its flag, in contrast to hasValidKey and the component
     * bases, which pass true.
     */
    public static byte[] fetchKeyBytes() {
        return KeyGate.fetchKey(false);
    }

    /**
     * Runs a non-cached, no-heartbeat key query with no activity, so no dialog is shown and no
     * activity finishes. Returns the provider's error text, or null when getKeyBytes returned
     * normally, including its early null returns for an unset context or a null cursor.
     */
    private static String checkKeyError()
    {
        try
        {
            getKeyBytes(null, false, false);
        }
        catch(InvalidKeyException e)
        {
            return e.getMessage();
        }

        return null;
    }

    /**
     * Reads the isLockSmithValid flag from the config provider with this package as the projection
     * entry.
     */
    public static boolean isLockSmithValid() {
        return queryBoolean(LOCKSMITH_VALID_URI);
    }

    public static String getTranslatedString(String toTranslate) {
        String TAG_NAME = "FPTranslation";

        // The text to translate travels as the selection argument; projection and selection
        // arguments are empty arrays and the sort order is an empty string.
        Cursor resultCursor = context.getContentResolver()
                .query(Uri.parse("content://com.valmelix.translation/get_string"),
                        new String[0], toTranslate, new String[0], "");
        String rv = null;

        // A null or empty cursor is logged and gives null; otherwise only the first column of the
        // first row is returned.
        if (resultCursor == null) {
            AppLog.error(TAG_NAME, "Received null cursor");
        }
        else {
            // Make sure there is at least one result
            if (resultCursor.getCount() == 0) {
                AppLog.error(TAG_NAME, "Received empty cursor");
            }
            else {
                // There *should* only be one result
                resultCursor.moveToFirst();
                rv = resultCursor.getString(0);
            }
        }

        return rv;
    }

    /**
     * Only the side effect of querying the show_toast path is wanted; the returned cursor is
     * ignored.
     */
    public static void showTranslatedToast(String toTranslate) {
        context.getContentResolver()
                .query(Uri.parse("content://com.valmelix.translation/show_toast"),
                        new String[0], toTranslate, new String[0], "");
    }

    /**
     * Under the class lock and at most once until unregisterReceivers: KeyEventReceiver takes the
     * wipe, forget, key-available and config-updated actions and only accepts senders holding
     * PERMISSION_ACCESS_KEY; PackageChangeReceiver takes package add, data-clear and remove. The
     * flag lets the reinit path in initWrapper register them again after shutdownWrapper.
     */
    public static synchronized void registerReceivers(Context androidContext) {
        if (!receiversRegistered) {
            IntentFilter filter = new IntentFilter(KeyEventReceiver.ACTION_WIPE);
            filter.addAction(KeyEventReceiver.ACTION_FORGET_KEY);
            filter.addAction(KeyEventReceiver.ACTION_KEY_AVAILABLE);
            filter.addAction(ACTION_CONFIG_UPDATED);

            keyReceiver = new KeyEventReceiver();
            androidContext.registerReceiver(keyReceiver, filter, PERMISSION_ACCESS_KEY, null);

            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry package: URIs, so without this data scheme the filter would
            // match none of them.
            filter.addDataScheme("package");

            packageReceiver = new PackageChangeReceiver();
            androidContext.registerReceiver(packageReceiver, filter);

            receiversRegistered = true;
        }
    }

    /**
     * Removes both receivers only if registerReceivers ran, which keeps unregisterReceiver from
     * throwing for receivers that were never registered.
     */
    public static synchronized void unregisterReceivers(Context androidContext) {
        if (receiversRegistered) {
            androidContext.unregisterReceiver(keyReceiver);
            androidContext.unregisterReceiver(packageReceiver);
            receiversRegistered = false;
        }
    }

    /**
     * Swaps in wrapped objects for a few names: the clipboard comes from ClipDataHolder on API
     * 14+, "unwrappedClipboard" falls back to the real clipboard service when that name isn't
     * registered, "clipboardEx" is wrapped when the device returns it, and the download service
     * becomes an FPDownloadManager bound to the caller's resolver and package. Any other name goes
     * to getSystemServiceCompat.
     */
    public static Object getSystemServiceWrapped2(Context hostContext, String serviceName)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Context.CLIPBOARD_SERVICE.equals(serviceName))
        {
            return ClipDataHolder.getClipboardManager(hostContext);
        }
        else if ("unwrappedClipboard".equals(serviceName))
        {
            Object clipboard = getSystemServiceCompat(hostContext, serviceName);
            if (clipboard == null) clipboard = getSystemServiceCompat(hostContext, Context.CLIPBOARD_SERVICE);
            return clipboard;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && "clipboardEx".equals(serviceName))
        {
            Object clipboard = getSystemServiceCompat(hostContext, serviceName);

            // A null result means the device has no such service; it is logged and null is
            // returned to the caller.
            if (clipboard == null)
            {
                AppLog.error("getSystemService(): ", "Asking for " + serviceName + " service on non-Samsung device?");
                clipboard = null;
            }
            else
            {
                clipboard = SamsungClipboardWrapper.wrap(clipboard);
            }

            return clipboard;
        }
        else if (Context.DOWNLOAD_SERVICE.equals(serviceName)) {
            return new FPDownloadManager(getContentResolverCompat(hostContext), getPackageNameCompat(hostContext));
        }

        return getSystemServiceCompat(hostContext, serviceName);
    }

    /**
     * Set once FPApplication.onCreate finishes with a key; callApplicationOnCreate and
     * FPApplication.onConfigurationChanged read it.
     */
    public static volatile boolean initialized;


    /**
     * Set by FPApplication on its first onCreate; callApplicationOnCreate uses it to run the app's
     * initialization later.
     */
    public static volatile Application application;


    public static void setApplication(Application app) {
        application = app;
    }


    public static void setInitialized(boolean init) {
        initialized = init;
    }


    /**
     * Lets component entry points run the app's Application.onCreate when FPApplication skipped it
     * for lack of a key. Exceptions are logged and swallowed so the component callback still runs.
     * It never sets initialized itself, so it reaches application.onCreate again on each call
     * until something does.
     */
    public static void callApplicationOnCreate() {
        if (application != null && !initialized) {
            try {
                application.onCreate();
            }
            catch (Exception e) {
                AppLog.printStackTrace(e);
            }
        }
    }


    /**
     * Under the class lock. The full path runs once per process; after shutdownWrapper a later
     * call only rebinds context and registers the receivers again. The crash handler and key state
     * come first, and an invalid key or a license error schedules a process kill and returns, so
     * native libraries are only copied and loaded for a licensed app.
     */
    public static synchronized void initWrapper(Context androidContext)
    {
        if (initStarted)
        {
            if (needsReinit)
            {
                context = androidContext;
                registerReceivers(context);

                needsReinit = false;
            }

            return;
        }

        initStarted = true;

        // Publishes a JVM-wide system property marking the process as wrapped; skipped in
        // standalone builds.
        if (!isStandalone()) {
            System.setProperty(ELRERO_WRAPPED_PROPERTY, Boolean.toString(true));
        }

        context = androidContext;

        installExceptionHandler();
        loadKeyState();

        // Without a valid key, a kill is queued only when no handler exists yet, so repeated inits
        // don't stack delayed kills; nothing below runs.
        if (!keyValid)
        {
            if (mainHandler == null)
                restartAfterDelay(2000);
            return;
        }

        // context was just set to androidContext, so both checks ask the same object; a null
        // filesDir means the directory couldn't be made, so it is created by hand under dataDir
        // and a failure is only logged.
        if (context.getFilesDir() == null && androidContext.getFilesDir() == null) {
            // Create the application files directory by hand
            File f = new File(androidContext.getApplicationInfo().dataDir + "/files");
            boolean success = f.exists() || f.mkdirs();
            if (!success) {
                AppLog.debug(TAG, "Unable to create application files directory");
            }
        }

        PathResolver.refreshPackageList();

        StaticWrappers.filesDir(context);

        // Removes any app_aclogs._ac tree under the data directory on each full init.
        IoUtils.deleteRecursive(new File(androidContext.getApplicationInfo().dataDir, "app_aclogs._ac"));

        // Storing java preferences is enabled
        System.setProperty("java.util.prefs.PreferencesFactory", "com.valmelix.transformer.wrapper.FilePreferencesFactoryImpl");

        // This license query also applies the window-capture column; any error text clears
        // keyValid and the process is killed after two seconds, before any native library loads.
        String error = checkKeyError();

        if (error != null)
        {
            keyValid = false;

            restartAfterDelay(2000);
            return;
        }

        // From API 23 the libraries are first copied into files/ac_libs so loadNativeLib can load
        // them by path; older versions ask the library provider for a path at load time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            loadNativeLibs();
        }

        // These two load before RemoteLogger is created and before setIcuRoot, which loads the
        // crypto and database libraries through setNativeLibs.
        loadNativeLib("gnustl_shared");
        loadNativeLib("logging");

        remoteLogger = new RemoteLogger(androidContext);

        setIcuRoot();

        registerReceivers(context);

        AppLog.init(false, context);

        // True only when an older, different version file was found; a fresh install gives false.
        boolean newVersion = isVersionChanged();

        if (newVersion) {
            AppLog.debug(TAG, "We were updated!");

            // Only one specific package name gets this cleanup of an old secondary dex file; with
            // VFS enabled that path throws instead.
            if (context.getPackageName().equalsIgnoreCase("valmelix.com.tf.thinkdroid.elreRo")) {
                if (JNIUtils.USE_VFS) {
                    throw new RuntimeException("Old unsupported code path invoked!");
                } else {
                    FPFile splitDex = new FPFile(new File(context.getDir("dex", Context.MODE_PRIVATE) + "/secondary_R202887.jar"));

                    if (splitDex.delete())
                    {
                        AppLog.debug(TAG, "Clearing old secondary.jar file.");
                    }
                }
            }
        }
        else {
            AppLog.debug(TAG, "We were not updated!");
        }

        SamsungClipboardWrapper.verifySamsungAPI2();
    }

    /**
     * Set by setIcuRoot after setNativeLibs even when ICU setup failed; both setNativeLibs and
     * setIcuRoot return at once while it is set, and getKeyBytes only pushes the key into native
     * code after it is set.
     */
    public static volatile boolean nativeInitialized;

    /**
     * Only copies libraries and records them in loadedLibraries; nothing is loaded into the VM
     * here. icu is copied but never loaded by name, because setIcuRoot points the database at the
     * ac_libs directory instead. The optional libraries follow the same JNIUtils flags as in
     * setNativeLibs, so the later loads find their files.
     */
    private static void loadNativeLibs() {
        resolveLibrary("gnustl_shared");
        resolveLibrary("logging");
        resolveLibrary("libcrypto.so.1.0.0");
        resolveLibrary("libssl.so.1.0.0");
        resolveLibrary("opensslwrapper");
        resolveLibrary("libstlport_shared.so");
        resolveLibrary("libsqlcipher_android.so");
        resolveLibrary("libdatabase_sqlcipher.so");
        resolveLibrary("icu");
        if (JNIUtils.USE_FUNCTION_PATCHING) {
            resolveLibrary("function_patch");
            resolveLibrary("fdwrapper");
        }
        if (JNIUtils.USE_VFS) {
            resolveLibrary("vfs");
        }
        if (JNIUtils.ENABLE_JNI_PATCHING) {
            resolveLibrary("reverse_jni");
        }
        else if (RuntimeFlags.isLegacyLoading()) {
            resolveLibrary("fpw");
        }
    }

    /**
     * Replaces the default handler with CrashHandler unless one is already installed, so repeated
     * inits don't stack handlers; the previous handler's class is only logged.
     */
    public static void installExceptionHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) {
            AppLog.debug(TAG, "Current handler=" + handler.getClass());
        }

        if (!(handler instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }

    public static final Uri LIBRARY_URI = Uri.parse("content://com.valmelix.library");
    /**
     * Library name to its copied File, filled by resolveLibrary and read by loadNativeLib on API
     * 23+. A failed copy stores null under the name, which loadNativeLib treats like a missing
     * entry.
     */
    private static HashMap loadedLibraries = new HashMap();

    /**
     * The projection carries the library name and this package. The row holds a local name, a
     * content URI string, the size and the modification time. A null name is logged with a stack
     * trace rather than thrown. Expects a non-null cursor with a row.
     */
    private static File resolveLibrary(String name) {
        Cursor c = context.getContentResolver()
                .query(LIBRARY_URI, new String[] { name, context.getPackageName() }, null, null, null);
        c.moveToFirst();
        String lib = c.getString(0);
        String libUriString = c.getString(1);
        long size = c.getLong(2);
        long mtime = c.getLong(3);
        c.close();
        File newLib = null;

        if (lib == null) {
            AppLog.printStackTrace(new RuntimeException("Couldn't resolve: " + name));
        }
        else {
            Uri libUri = Uri.parse(libUriString);
            newLib = copyLibraryFile(libUri, libUri.getLastPathSegment(), size, mtime);
            loadedLibraries.put(name, newLib);
        }

        return newLib;
    }

    /**
     * Below API 23 the provider's first column is an absolute path passed straight to System.load;
     * from 23 only files copied by resolveLibrary are used, so a library that was never resolved
     * gives a logged error instead of a load.
     */
    public static void loadNativeLib(String name) {
        String libPath = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Cursor c = context.getContentResolver()
                    .query(LIBRARY_URI, new String[] { name }, null, null, null);
            c.moveToFirst();
            libPath = c.getString(0);
            c.close();
        }
        else {
            File file = (File)loadedLibraries.get(name);
            if (file != null) {
                libPath = file.getAbsolutePath();
            }
        }
        if (libPath == null) {
            AppLog.printStackTrace(new RuntimeException("Couldn't resolve: " + name));
        }
        else {
            // System.load needs an absolute path and throws UnsatisfiedLinkError if the file can't
            // be linked.
            System.load(libPath);
        }
    }


    /**
     * Mirrors the provider URI's path under files/ac_libs: the last segment is cut off to get the
     * subdirectory. Example: path /x/y/libfoo.so with name libfoo.so gives
     * files/ac_libs/x/y/libfoo.so. Returns the copy, or null when opening or copying fails.
     */
    private static File copyLibraryFile(Uri uri, String libraryName, long size, long mtime) {
        File destFile, destDir;
        FileOutputStream outStream = null;
        InputStream inStream = null;
        ParcelFileDescriptor inFd = null;
        File libDir = new File(context.getFilesDir(), "ac_libs");
        String uriPathWithoutName = uri.getPath().substring(0, uri.getPath().length() - libraryName.length());
        destDir = new File(libDir, uriPathWithoutName);

        // A failed mkdirs is only logged; the FileOutputStream below then fails with
        // FileNotFoundException and the method returns null.
        if (!destDir.exists() && !destDir.mkdirs()) {
            AppLog.error(TAG, "Error creating " + destDir);
        }

        destFile = new File(destDir, libraryName);
        // An existing copy is reused when its length equals the provider's size and its mtime is
        // at least the provider's. Example: size 4096 and mtime 1000 against a local 4096-byte
        // file stamped 1000 skips the copy.
        if ((destFile.exists()) && (destFile.length() == size)
                && (mtime <= destFile.lastModified())) {
            AppLog.info(TAG, "Not updating: " + destFile);
            return destFile;
        }

        AppLog.info(TAG, "Updating: " + destFile + " from: " + uri);

        try {
            ContentResolver cr = context.getContentResolver();
            inFd = cr.openFileDescriptor(uri, "r");
            inStream = new FileInputStream(inFd.getFileDescriptor());
            outStream = new FileOutputStream(destFile);
            int read;
            byte[] buffer = new byte[8192];

            // Streams the bytes in 8 KiB chunks until read returns -1.
            while ((read = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, read);
            }
            outStream.flush();
        } catch (FileNotFoundException e) {
            AppLog.error(TAG, "Failed to copy shared lib from SAM");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            AppLog.error(TAG, "Failed to copy shared lib from SAM");
            e.printStackTrace();
            return null;
        } finally {
            // Each stream is closed in its own try so one failing close doesn't skip the others;
            // close errors are ignored.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
            if (inFd != null) {
                try {
                    inFd.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
        // Stamping the provider's mtime on the copy is what lets the size and time check above
        // skip the copy on the next start.
        if (!destFile.setLastModified(mtime)) {
            AppLog.warn(TAG, "Failed to update modification time for: " + destFile);
        }
        return destFile;
    }

    /**
     * Returns at once after setIcuRoot has finished. SSLProvider and CryptoProvider are
     * initialized right after the three crypto libraries load and before the database libraries.
     * The VFS block, which needs function patching as well, throws and stops startup when the jail
     * paths or the function wrapping can't be set.
     */
    public static void setNativeLibs() {
        if (nativeInitialized) {
            return;
        }

        loadNativeLib("libcrypto.so.1.0.0");
        loadNativeLib("libssl.so.1.0.0");
        loadNativeLib("opensslwrapper");
        SSLProvider.nativeInitSSL();
        CryptoProvider.initCipher();

        loadNativeLib("libstlport_shared.so");
        loadNativeLib("libsqlcipher_android.so");
        loadNativeLib("libdatabase_sqlcipher.so");

        if (JNIUtils.USE_FUNCTION_PATCHING) {
            loadNativeLib("function_patch");
            loadNativeLib("fdwrapper");

            if (JNIUtils.USE_VFS) {
                loadNativeLib("vfs");

                try {
                    // nativeInitialized is still false here, so this key fetch refreshes the
                    // license state without pushing the key into native code; a license error is
                    // only printed.
                    getKeyBytes(null, false, false);
                }
                catch(InvalidKeyException e) {
                    e.printStackTrace();
                }

                if (JNIUtils.USE_VFS) {
                    if (!JNIUtils.setupVFSJails(context.getPackageName(), PathResolver.getPrimaryJailPath(),
                            PathResolver.getSecondaryJailPath(),
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
                        throw new RuntimeException("Unable to set VFS jail paths");
                    }

                    if (RuntimeFlags.isTestMode()) {
                        AppLog.warn(TAG, "Disabling mmap lazy load");
                        JNIUtils.disableLazyLoad();
                    }

                    if (!JNIUtils.wrapNativeFunctions(JNIUtils.ENABLE_TCP_TUNNEL, RuntimeFlags.isLegacyLoading())) {
                        throw new RuntimeException("Unable to wrap native functions");
                    }

                    // Trace logging comes from the config provider, and KeyEventReceiver refreshes
                    // it on ACTION_CONFIG_UPDATED.
                    JNIUtils.setTraceLogging(isTraceLoggingEnabled());

                    // Every package known to PackageSignatureCache is registered as read-only with
                    // the native layer.
                    if (FPIntent.SIGNATURE_LOOKUP_ENABLED) {
                        Set<String> credentialForeignPackages = PackageSignatureCache.getKnownPackages();
                        for (String packageName : credentialForeignPackages) {
                            JNIUtils.addReadOnlyPackage(packageName);
                        }
                    }

                    // Create the cache, external files and external cache directories.
                    File baseCacheDir = context.getCacheDir();
                    // Each directory is created only when the context returns a path; a failed
                    // mkdirs is a warning, not fatal.
                    if (baseCacheDir != null) {
                        if (!baseCacheDir.exists() && !baseCacheDir.mkdirs()) {
                            AppLog.warn(TAG, "Failed to create cache directories.");
                        }
                    }

                    File baseExtFilesDir = context.getExternalFilesDir(null);
                    if (baseExtFilesDir != null) {
                        if (!baseExtFilesDir.exists() && !baseExtFilesDir.mkdirs()) {
                            AppLog.warn(TAG, "Failed to create external files directories.");
                        }
                    }

                    File baseExtCacheDir = context.getExternalCacheDir();
                    if (baseExtCacheDir != null) {
                        if (!baseExtCacheDir.exists() && !baseExtCacheDir.mkdirs()) {
                            AppLog.warn(TAG, "Failed to create external cache directories.");
                        }
                    }

                    File filesDir = context.getFilesDir();
                    if (filesDir != null) {
                        if (!filesDir.exists() && !filesDir.mkdirs()) {
                            AppLog.warn(TAG, "Failed to create files directory.");
                        }
                    }
                }
            }
            // reverse_jni loads only when function patching is also on; without function patching,
            // legacy loading brings in fpw instead.
            if (JNIUtils.ENABLE_JNI_PATCHING) {
                loadNativeLib("reverse_jni");
            }
        }
        else if (RuntimeFlags.isLegacyLoading()) {
            loadNativeLib("fpw");
        }
    }

    /**
     * Completes native setup once under the class lock: it loads the libraries, then calls
     * SQLiteDatabase's private static setICURoot by reflection with the directory that holds the
     * ICU data. Any reflective failure is logged, and nativeInitialized is set either way so later
     * calls return at once.
     */
    public static synchronized void setIcuRoot() {
        if (nativeInitialized) {
            return;
        }

        setNativeLibs();

        try {
            String path;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below API 23 the path is the key holder package's files directory, reached
                // through a package context made with CONTEXT_IGNORE_SECURITY; from 23 it is this
                // app's own files/ac_libs, where loadNativeLibs put the copies.
                Context packageContext = context.createPackageContext("com.valmelix.locksmith", Context.CONTEXT_IGNORE_SECURITY);

                File dir = packageContext.getFilesDir();

                path = dir.getAbsolutePath();
            }
            else {
                File dir = new File(context.getFilesDir(), "ac_libs");
                path = dir.getAbsolutePath();
            }

            AppLog.debug(TAG, "dir: " + path);

            Method setICURootMethod = SQLiteDatabase.class.getDeclaredMethod("setICURoot", String.class);
            setICURootMethod.setAccessible(true);
            setICURootMethod.invoke(null, path);
        }
        catch (Exception e) {
            AppLog.printStackTrace(e);
        }

        nativeInitialized = true;
    }

    /**
     * Undoes what the reinit path of initWrapper restores: logs are flushed, receivers
     * unregistered, cipher state cleaned and context cleared, and needsReinit makes the next
     * initWrapper call rebind instead of returning. Native libraries stay loaded, so
     * nativeInitialized keeps its value.
     */
    public static synchronized void shutdownWrapper() {
        if (context == null) return;

        AppLog.flushLogs();
        unregisterReceivers(context);
        CryptoProvider.cleanCipher();
        context = null;
        needsReinit = true;
    }

    /**
     * Checks whether the APK has a key.
     */
    public static boolean hasValidKey() {
        // Needs both the package checks from loadKeyState and a non-null key from
        // KeyGate.fetchKey(true); a correctly signed app whose key isn't available yet gets false.
        return keyValid && (KeyGate.fetchKey(true) != null);
    }

    /**
     * Uses this app's package name as the single projection entry.
     */
    private static boolean queryBoolean(Uri uri) {
        return queryBoolean(uri, context.getPackageName());
    }

    /**
     * Gives false for a null or empty cursor, a null first column, any text other than "true" in
     * any case, and a SecurityException from the provider, which is logged. Other exceptions
     * propagate.
     */
    private static boolean queryBoolean(Uri uri, String profile) {
        boolean result = false;

        try {
            Cursor cursor = context.getContentResolver()
                    .query(uri, new String[] { profile }, null, null, null);
            // Check if we get an empty cursor back.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = cursor.moveToNext() ? Boolean.parseBoolean(cursor.getString(0)) : false;
                }
                cursor.close();
            }
        }
        catch (SecurityException e) {
            AppLog.debug(TAG, "Unable to communicate with LockSmith");
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isRetireInProgress() {
        return queryBoolean(RETIRE_IN_PROGRESS_URI);
    }

    public static boolean isTraceLoggingEnabled() {
        return queryBoolean(TRACE_LOGGING_URI);
    }

    /**
     * Kept as a string so that null can mean not asked yet; KeyEventReceiver resets it on
     * ACTION_CONFIG_UPDATED so the next call asks the provider again.
     */
    private static String cachedAutoLockIgnored;

    public static boolean isIgnoreAutoLockAllowed() {
        boolean result;

        if (cachedAutoLockIgnored != null) {
            result = Boolean.parseBoolean(cachedAutoLockIgnored);
        }
        else {
            result = queryBoolean(IGNORE_AUTO_LOCK_URI);
            cachedAutoLockIgnored = Boolean.toString(result);
        }

        return result;
    }

    /**
     * Sends the given package name in place of this app's name as the projection entry.
     */
    public static boolean isVerifyMdmPackage(String mdmPackageName) {
        return queryBoolean(VERIFY_MDM_PACKAGE_URI, mdmPackageName);
    }

    /**
     * Providers whose creation waited for a key, in the order they registered; only touched by the
     * synchronized add, has and run methods.
     */
    private static List pendingProviders = new ArrayList();

    /**
     * Takes a snapshot and clears the list first, so a provider added while the loop runs waits
     * for the next call instead of running twice. Each provider gets attachInfo with manifest
     * ProviderInfo, then onCreate, while runningDelayedOnCreates makes the overrides skip their
     * key check. If the manifest lookup fails it is logged and onCreate still runs.
     */
    public static synchronized void runDelayedOnCreates() {
        AppLog.debug(TAG, "runDelayedOnCreates called : " + pendingProviders);

        List pp = new ArrayList(pendingProviders);
        pendingProviders.clear();

        runningDelayedOnCreates = true;
        Iterator iter = pp.iterator();

        while (iter.hasNext()) {
            ContentProvider provider = (ContentProvider)iter.next();

            // Built from the static context and the provider's runtime class, so the manifest
            // lookup uses the class the provider actually has.
            ComponentName name = new ComponentName(context, provider.getClass().getName());

            // The original provider.attachInfo() was never called, so call it now.
            try {
                ProviderInfo providerInfo = context.getPackageManager().getProviderInfo(name, 0);
                provider.attachInfo(context, providerInfo);
            }
            catch (PackageManager.NameNotFoundException e) {
                AppLog.error(TAG, "Could not resolve content provider info.");
            }

            provider.onCreate();
        }

        runningDelayedOnCreates = false;
    }

    /**
     * Duplicates are not filtered here; the RepProvider and DocProvider classes track
     * pendingRegistered so each instance adds itself once.
     */
    public static synchronized void addDelayedProvider(ContentProvider pProvider) {
        pendingProviders.add(pProvider);
    }

    public static synchronized boolean hasDelayedProvider(ContentProvider pProvider) {
        return pendingProviders.contains(pProvider);
    }

    ///// INITIALIZATION /////

    public static volatile Context context;
    private static KeyEventReceiver keyReceiver;
    private static PackageChangeReceiver packageReceiver;
    private static boolean receiversRegistered;
    /**
     * initStarted limits the full initWrapper path to one run; needsReinit is set by
     * shutdownWrapper and cleared by the next initWrapper call.
     */
    private static boolean initStarted;
    private static boolean needsReinit;
    /**
     * Marker file names in the app's files directory: the last seen app version, the native mode
     * written next to it, and the plain enctest file read by isEncTestNeeded.
     */
    private static final String VERSION_FILE_NAME = "version";
    private static final String VFS_VERSION_FILE_NAME = "versionVFS";
    private static final String ENC_TEST_FILE_NAME = "enctest";
    /**
     * runSelfClearCheck does its work at most once per process, guarded by its own lock instead of
     * the class lock.
     */
    private static boolean encTestDone;
    private static Object selfClearLock = new Object();

    /**
     * Returns true only if a version file from an earlier, different version was found.
     */
    private static boolean isVersionChanged()
    {
        try
        {
            // Reads the version file with native raw I/O and compares its trimmed text with the
            // current version name as passed through StaticWrappers.tagSuffix. Example: file
            // "1.2\n" and current "1.3" gives true; a missing or empty file gives false but both
            // files are still written. Lookup and I/O failures give false.
            String currentVersion = StaticWrappers.tagSuffix(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            String filePath = context.getFileStreamPath(VERSION_FILE_NAME).getPath();
            byte[] data = JNIUtils.rawRead(filePath);
            boolean hadVersion;

            if ((data != null) && (data.length > 0))
            {
                hadVersion = true;
                if (currentVersion.equals(new String(data, "UTF-8").trim()))
                {
                    return false;
                }
            }
            else
            {
                hadVersion = false;
            }

            // The trailing newline is harmless because the stored text is trimmed before the
            // comparison on the next start.
            if (!JNIUtils.rawWrite(filePath, (currentVersion + '\n').getBytes("UTF-8")))
            {
                AppLog.debug(TAG, "Error writing version file!");
            }

            String vfsVersion;

            // Records the native mode of this build; VFS takes priority over function patching.
            if (JNIUtils.USE_VFS) {
                vfsVersion = "vfs-0";
            }
            else if (JNIUtils.USE_FUNCTION_PATCHING) {
                vfsVersion = "fnpatch-0";
            }
            else {
                vfsVersion = "none";
            }

            if (!JNIUtils.rawWrite(context.getFileStreamPath(VFS_VERSION_FILE_NAME).getPath(), (vfsVersion + '\n').getBytes("UTF-8"))) {
                AppLog.debug(TAG, "Error writing vfs version file!");
            }

            return hadVersion;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    private static boolean isEncTestNeeded()
    {
        // Stays true when a plain enctest file is readable, when the encrypted test file reads raw
        // but FPFile reports it missing, or when FileNotFoundException or IntegrityException
        // interrupts. With no test file at all, an empty encrypted one is created and false
        // returned, as on a fresh install. Other I/O errors are rethrown unchecked.
        boolean needTest = true;
        try {
            try {
                if (JNIUtils.rawRead(context.getFileStreamPath(ENC_TEST_FILE_NAME).getPath()) == null) {
                    FPFile encTestFile = StaticWrappers.getFileStreamFile(context, ENC_TEST_FILE);
                    String filePath = encTestFile.getExternalPath();
                    if (JNIUtils.rawRead(filePath) != null) {
                        if (encTestFile.exists()) {
                            needTest = false;
                        }
                    }
                    else {
                        RandomAccessOutputStream outStream = new RandomAccessOutputStream(encTestFile);
                        outStream.close();
                        needTest = false;
                    }
                }
            }
            catch (FileNotFoundException | SecureFile.IntegrityException ignore) {
            }

            return needTest;
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * If the test fails, all app data is cleared and the test runs again so that a fresh test file
     * exists; the second result is ignored.
     */
    public static void runSelfClearCheck() {
        synchronized (selfClearLock) {
            if (!encTestDone) {
                encTestDone = true;
                if (isEncTestNeeded()) {
                    clearAppData();
                    isEncTestNeeded();
                }
            }
        }
    }

    /**
     * Builds the data directory path as data/<package> under Environment.getDataDirectory() and
     * clears it through native code; failure is only logged.
     */
    public static synchronized void clearAppData() {
        AppLog.debug(TAG, "Self-clearing data");

        File dataDir = new File(new File(Environment.getDataDirectory(), "data"), context.getPackageName());

        if (!JNIUtils.clearData(dataDir.getPath())) {
            AppLog.debug(TAG, "Couldn't clear data directory!");
        }
    }

    ///// KEY HANDLING /////

    public static final String CONFIG_AUTHORITY = "com.valmelix.config";
    /**
     * Endpoints on the config provider; the boolean ones are read by queryBoolean from the first
     * column of the first row.
     */
    public static final Uri TUNNELING_URI = Uri.parse("content://com.valmelix.config/tunneling");
    public static final Uri RETIRE_IN_PROGRESS_URI = Uri.parse("content://com.valmelix.config/retireInProgress");
    public static final Uri LOCKSMITH_VALID_URI = Uri.parse("content://com.valmelix.config/isLockSmithValid");
    public static final Uri INNER_TUNNEL_CERT_URI = Uri.parse("content://com.valmelix.config/innerTunnelCert");
    public static final Uri ES_CERT_AUTH_URI = Uri.parse("content://com.valmelix.config/esCertAuthServices");
    public static final Uri TRACE_LOGGING_URI = Uri.parse("content://com.valmelix.config/isTraceLoggingEnabled");
    public static final Uri IGNORE_AUTO_LOCK_URI = Uri.parse("content://com.valmelix.config/ignoreAutoLockAllowed");
    public static final Uri VERIFY_MDM_PACKAGE_URI = Uri.parse("content://com.valmelix.config/verifyMDMClientPackage");

    private static Cursor queryLicense(boolean cached, boolean heartbeat, boolean validationRequested) {
        if (packageInfo == null)
        {
            try
            {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }

        Uri uri = Uri.parse(
                KEY_URI_PREFIX + (heartbeat ? "" : NO_HB_PATH) + (cached ? CACHED_PATH : "")
                        + (validationRequested ? VALIDATE_LICENSE_PATH : ""));

        // The projection doesn't name columns; it carries the protocol version and this app's
        // package name, version name and version code as strings.
        String[] projection = { Long.toString(PROTOCOL_VERSION), (packageInfo != null) ? packageInfo.packageName : null,
                (packageInfo != null) ? packageInfo.versionName : null,
                (packageInfo != null) ? Integer.toString(packageInfo.versionCode) : null };

        return context.getContentResolver().query(uri, projection, null, null, null);
    }

    /**
     * Same as the four-argument form with the client app launch enabled.
     */
    public static void showMdmDialog(final Context context, final String errorMsg, final int type) {
        showMdmDialog(context, errorMsg, type, true);
    }

    /**
     * With showMIDialog false only a toast shows and the process is killed after two seconds.
     * Otherwise the first installed of two client packages is picked, falling back to a third name
     * without checking it. mdmDialogShown limits the launch, toast and kill to one per process.
     */
    public static void showMdmDialog(final Context context, final String errorMsg, final int type, boolean showMIDialog) {
        if (!showMIDialog) {
            if (errorMsg != null) Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            restartAfterDelay(2000L);
        }
        else {
            String MO_CLIENT = "com.elrero";
            String MO_CLIENT_VF = "com.elrero.vodafone.MIClient";
            String MO_CLIENT_T = "de.telekom.mdm";

            PackageManager pm = context.getPackageManager();
            String MO_PACKAGE;

            try {
                pm.getApplicationInfo(MO_CLIENT, 0);
                MO_PACKAGE = MO_CLIENT;
            }
            catch(PackageManager.NameNotFoundException e) {
                try {
                    pm.getApplicationInfo(MO_CLIENT_T, 0);
                    MO_PACKAGE = MO_CLIENT_T;
                }
                catch(PackageManager.NameNotFoundException e2) {
                    MO_PACKAGE = MO_CLIENT_VF;
                }
            }

            Intent miIntent;
            // ERROR_TYPE_MARKET opens the client's store listing; every other type starts the
            // client's main activity with EXTRA_LOAD_MI_ZONE set.
            if (type == ERROR_TYPE_MARKET) {
                miIntent = new Intent(Intent.ACTION_VIEW);
                String targetURI = "market://details?id=" + MO_PACKAGE;
                miIntent.setData(Uri.parse(targetURI));
            }
            else {
                miIntent = new Intent();
                miIntent.setClassName(MO_PACKAGE, "com.elrero.MIClientMain");
                miIntent.putExtra(EXTRA_LOAD_MI_ZONE, true);
            }

            addNewTaskFlag(context, miIntent);

            try {
                if (!mdmDialogShown) {
                    FPIntent.startActivityCompat(context, miIntent);
                    if (errorMsg != null) Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    mdmDialogShown = true;
                    restartAfterDelay(2000L);
                }
            }
            catch (ActivityNotFoundException e) {
                if (type != ERROR_TYPE_MARKET) {
                    Toast.makeText(context, "Could not find MDM client, please contact administrator.",
                            Toast.LENGTH_LONG).show();
                }
                else {
                    miIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + MO_PACKAGE));

                    try {
                        FPIntent.startActivityCompat(context, miIntent);
                    } catch (ActivityNotFoundException e2) {
                        AppLog.debug(TAG, "Unable to start browser activity");
                    }
                }
                restartAfterDelay(2000L);
            }
        }
    }

    /**
     * Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK, so
     * the flag is added only then; the same intent is returned for chaining.
     */
    private static Intent addNewTaskFlag(Context context, Intent miIntent) {
        if (!(context instanceof Activity)) {
            miIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return miIntent;
    }

    /**
     * Returns the int in the first column of the first row, or -1 when the cursor is null or
     * empty. dumpCursor prints every row to standard output and leaves the cursor position where
     * it was, so moveToNext still lands on the first row.
     */
    public static int getWrapperVersion() {
        int result = -1;

        Cursor cursor = context.getContentResolver()
                .query(NATIVE_WRAPPER_VERSION_URI, null, null, null, null);

        if (cursor != null) {
            DatabaseUtils.dumpCursor(cursor);
            if (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Once set, showMdmDialog no longer launches the client again in this process.
     */
    public static volatile boolean mdmDialogShown;
    private static boolean secureWindowEnabled = true;

    /**
     * The central key query, serialized on the class lock. Returns null when context is unset or
     * the provider returns no cursor; otherwise column 0 is the Base64 key and column 1 an error
     * text, and the window-capture column is applied as a side effect.
     */
    public static synchronized byte[] getKeyBytes(Activity activity, boolean cached, boolean heartbeat) throws InvalidKeyException
    {
        if (context == null) return null;

        Cursor cursor = queryLicense(cached, heartbeat, LockSmithWrapper.shouldValidateLicense());
        if (cursor == null) return null;
        cursor.moveToFirst();
        int cols = cursor.getColumnCount();
        String keyBase64 = cursor.getString(0);
        String errorMsg = cursor.getString(1);
        applyLicenseCursor(cursor);
        cursor.close();

        // A provider error throws InvalidKeyException; when an activity is given it first shows
        // the client dialog, finishes the activity and sets errorShown, which blocks further
        // password prompts.
        if (errorMsg != null) {
            if (activity != null)
            {
                showMdmDialog(activity, errorMsg, ERROR_TYPE_FINISH);
                errorShown = true;
                activity.finish();
            }
            throw new InvalidKeyException(errorMsg);
        }

        // VFS needs API 14 or higher: below it, the activity gets a toast-only dialog that
        // schedules the kill, and the call throws with the same translated message.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH && JNIUtils.USE_VFS) {
            if (activity != null) {
                // This will just show the alert and kill the process
                showMdmDialog(activity, getTranslatedString("require_4.0_toast"), ERROR_TYPE_FINISH, false);
                activity.finish();
            }
            throw new InvalidKeyException(getTranslatedString("require_4.0_toast"));
        }

        // Runs only when license validation is on: a provider answering with fewer than four
        // columns makes the returned key null.
        if (LockSmithWrapper.shouldValidateLicense() && cols < 4) {
            showMdmDialog(activity, "Incompatible \"Secure Apps Manger\" version. Please contact your administrator.",
                    ERROR_TYPE_FINISH);
            activity.finish();
            keyBase64 = null;
        }

        // Reached only without a provider error, so later promptForPassword calls are allowed
        // again.
        errorShown = false;

        // NO_WRAP matches a key sent on one line; a null key column gives a null key rather than
        // an exception.
        byte[] key = (keyBase64 != null) ? Base64.decode(keyBase64, Base64.NO_WRAP) : null;
        // The key is pushed into native code only after setIcuRoot has completed native setup and
        // only for non-legacy function patching; a refusal throws, since native code would
        // otherwise run without the key.
        if (nativeInitialized && JNIUtils.USE_FUNCTION_PATCHING && !RuntimeFlags.isLegacyLoading() && (key != null) && !JNIUtils.initKey(key, key.length)) {
            throw new RuntimeException("Unable to set native key");
        }

        return key;
    }

    public static final Uri APP_CONFIG_URI = Uri.parse("content://com.valmelix.config/appConfig");
    /**
     * Column names of the analytics row inserted by logSession.
     */
    private static final String EXTRA_PACKAGE_NAME = "packageName";
    private static final String EXTRA_SESSION_DURATION_SECS = "sessionDurationSecs";
    private static final String EXTRA_SESSION_START_TIME = "sessionStartTimeStr";
    private static final String EXTRA_TIMEZONE_OFFSET_MINS = "timezoneOffsetMins";
    private static final String EXTRA_HTTP_TRAFFIC_BYTES = "httpTrafficBytes";

    /**
     * Inserts one analytics row for this package through the content resolver; the start time goes
     * as a decimal string, while duration, timezone offset and traffic stay numeric.
     */
    public static void logSession(long durationSecs, long sessionStartTime, int httpTraffic) {
        ContentValues values = new ContentValues();
        values.put(EXTRA_PACKAGE_NAME, context.getPackageName());
        values.put(EXTRA_SESSION_DURATION_SECS, durationSecs);
        values.put(EXTRA_SESSION_START_TIME, String.valueOf(sessionStartTime));
        values.put(EXTRA_TIMEZONE_OFFSET_MINS, getTimezoneOffsetMins());
        values.put(EXTRA_HTTP_TRAFFIC_BYTES, httpTraffic);

        context.getContentResolver().insert(ANALYTICS_URI, values);
    }

    /**
     * Uses the offset at the current instant, so daylight saving is included, and the integer
     * division truncates. Example: UTC+5:30 is 19,800,000 ms, divided by 1000 and by 60 gives 330
     * minutes.
     */
    private static int getTimezoneOffsetMins() {
        TimeZone timeZone = TimeZone.getDefault();
        long now = new Date().getTime();
        long offset = timeZone.getOffset(now);
        int offsetMins = (int)(offset / 1000 / 60);
        return offsetMins;
    }

    /**
     * The flag is set or cleared on every call, so a changed license takes effect on the next
     * create or resume; below API 11 the window is left as is.
     */
    public static void applySecureWindowFlag(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (isSecureWindowEnabled()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * Path segments for queryLicense; each ends in a slash so they can be concatenated in any
     * combination.
     */
    public static final String NO_HB_PATH = "nohb/";
    public static final String CACHED_PATH = "cached/";
    public static final String VALIDATE_LICENSE_PATH = "validateLicense/";
    public static final String ANALYTICS_PACKAGE = "com.valmelix.mdm.appanalytics";
    public static final Uri ANALYTICS_URI = Uri.parse("content://" + ANALYTICS_PACKAGE);

    /**
     * Broadcast by the service and job service bases when a callback arrives without a key.
     */
    public static final String ACTION_REQUEST_LOGIN = "valmelix.request_login";

    /**
     * Encrypted test file used to detect whether the app data has to be self-cleared.
     */
    public static final String ENC_TEST_FILE = ".ac_enctest";

    /**
     * Request code of the for-result password prompt; FPActivity.onActivityResult consumes it
     * instead of passing it on.
     */
    public static final int REQUEST_CODE_LOGIN = 0xff01;
    public static final Uri WRAPPER_VERSION_URI = Uri.parse("content://com.valmelix.key/wrapperversion");
    public static final Uri NATIVE_WRAPPER_VERSION_URI = Uri.parse("content://com.valmelix.key/nativewrapperversion");

    /**
     * Set to "true" by initWrapper unless the build is standalone.
     */
    public static final String ELRERO_WRAPPED_PROPERTY = "com.elrero.wrapped";

    /**
     * Any add, remove or data-clear for the key holder package kills this process at once. For
     * other packages, with VFS on, add and remove broadcasts update the native package list when
     * AliasRegistry.stripPrefixSafe changes the name, refresh the path resolver, and drop
     * FPIntent's cached access for that package.
     */
    public static class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction())
                    || Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                Uri data = intent.getData();
                String pkgName = null;

                if (data != null) {
                    // For package: URIs the scheme-specific part is the bare package name.
                    pkgName = data.getSchemeSpecificPart();
                }

                if (pkgName != null) {
                    if ("com.valmelix.locksmith".equals(pkgName)) {
                        System.out.println("Secure Apps package removed (or data is cleared from Settings), killing self");
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    else if (!Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction()) && JNIUtils.USE_VFS) {
                        String realPkgName = AliasRegistry.stripPrefixSafe(pkgName);
                        if (!realPkgName.equals(pkgName)) {
                            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                                JNIUtils.addPackage(pkgName);
                            }
                            else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                                JNIUtils.removePackage(pkgName);
                            }

                            PathResolver.refreshPackageList();
                        }

                        FPIntent.forgetPackageAccess(pkgName);
                    }
                }
            }
        }
    }

    /**
     * Registered with PERMISSION_ACCESS_KEY, so only holders of that permission can trigger these
     * actions.
     */
    public static class KeyEventReceiver extends BroadcastReceiver {
        public static final String ACTION_WIPE = "com.valmelix.locksmith.ACTION_WIPE";
        public static final String ACTION_KEY_AVAILABLE = "com.valmelix.locksmith.ACTION_KEY_AVAILABLE";
        public static final String ACTION_FORGET_KEY = "com.valmelix.locksmith.ACTION_FORGET_KEY";
        public static final String EXTRA_KILL_PROCESS = "killProcess";
        public static final String EXTRA_PACKAGE_NAMES = "packageNames";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_WIPE)) {
                // A wipe writes a marker file into filesDir and then kills the process; if the
                // marker can't be created it throws instead, so the process never dies without it.
                // The marker survives the kill and is reported to the password dialog through
                // addWipeExtras.
                File wipeFile = getWipeFile(context);

                boolean errorCreating = true;

                try {
                    File filesDir = context.getFilesDir();
                    boolean success = filesDir.exists() || filesDir.mkdirs();
                    if (!success) {
                        AppLog.debug(TAG, "Unable to create application files directory");
                    }

                    if (wipeFile.exists() || wipeFile.createNewFile()) {
                        errorCreating = false;
                    }
                }
                catch (IOException e) {
                    AppLog.printStackTrace(e);
                }

                if (errorCreating) {
                    throw new RuntimeException(context.getPackageName() + ":Unable to create WIPE file");
                }

                android.os.Process.killProcess(android.os.Process.myPid());
            }
            else if (intent.getAction().equals(ACTION_FORGET_KEY)) {
                // A missing package list targets every receiving app; otherwise only listed
                // packages clear their key.
                ArrayList<String> packageNames = intent.getStringArrayListExtra(EXTRA_PACKAGE_NAMES);
                if ((packageNames == null) || packageNames.contains(context.getPackageName())) {
                    clearCachedKey();
                    // With a kill requested, notifications are cancelled first. On API 19+ with a
                    // retire in progress, the app's user data is cleared after one second, which
                    // also ends the process; otherwise the process is killed after one second.
                    if (intent.getBooleanExtra(EXTRA_KILL_PROCESS, false)) {
                        AppLog.debug(TAG, "Received " + EXTRA_KILL_PROCESS + " from LockSmith, killing self");

                        NotificationManager notificationManager
                                = (NotificationManager) LockSmithWrapper.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isRetireInProgress()) {
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    AppLog.debug(TAG, "Calling self clear data; pkgName: " + LockSmithWrapper.context
                                            .getPackageName());
                                    ((ActivityManager)LockSmithWrapper.context.getSystemService(
                                            Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                                }
                            };
                            postDelayed(r, 1000);
                        }
                        else {
                            restartAfterDelay(1000);
                        }
                    }
                }
            }
            else if (intent.getAction().equals(ACTION_CONFIG_UPDATED)) {
                // A config change reloads the tunnel settings, refreshes native trace logging with
                // VFS, resets the clipboard holder and drops the cached auto-lock answer.
                if (isTunnelingEnabled()) {
                    HttpTunnel.loadConfigFromProvider();
                }
                if (JNIUtils.USE_VFS) {
                    JNIUtils.setTraceLogging(LockSmithWrapper.isTraceLoggingEnabled());
                }
                ClipDataHolder.reset();
                cachedAutoLockIgnored = null;
            }
            else if (intent.getAction().equals(ACTION_KEY_AVAILABLE)) {
                // Calls KeyGate.fetchKey(true) on key-available and ignores the result.
                KeyGate.fetchKey(true);
            }
        }
    }

    private static File getWipeFile(Context context)
    {
        // The marker is named after EXTRA_WIPE and lives directly in the app's files directory.
        return new File(context.getFilesDir(), EXTRA_WIPE);
    }

    public static void postDelayed(Runnable action, long delay)
    {
        // Builds the main-thread handler from the static context on first use, so initWrapper must
        // have set context first.
        if (mainHandler == null)
            mainHandler = new Handler(context.getMainLooper());

        mainHandler.postDelayed(action, delay);
    }

    /**
     * Kills this process on the main thread after the delay; the code itself starts nothing again.
     */
    public static void restartAfterDelay(long delay)
    {
        Runnable r = new Runnable() {
            @Override
            public void run()
            {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };

        postDelayed(r, delay);
    }

    /**
     * Starts pending and invalid, then requires in order: one signing certificate on the key
     * holder, one on this app accepted by SignatureChecker, a valid key holder from the config
     * provider, a non-negative checkSignatures result and PERMISSION_ACCESS_KEY defined by the key
     * holder. Any failure returns early with keyValid false and keyPending true.
     */
    public static void loadKeyState()
    {
        keyValid = false;
        providersEnabled = false;
        keyPending = true;

        try
        {
            PackageManager pm = context.getPackageManager();

            if (pm.getPackageInfo("com.valmelix.locksmith", PackageManager.GET_SIGNATURES).signatures.length != 1)
            {
                return;
            }

            Signature[] sigs = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            if ((sigs.length != 1) || !SignatureChecker.hasLockSmithSignature(context, sigs[0]))
            {
                // The message uses the app label from the package manager; checkKeyForActivity
                // shows it to the user.
                keyError = "Cannot start \"" + pm.getApplicationLabel(context.getApplicationInfo()) + "\" since it is incorrectly signed. Please contact your administrator.";
                return;
            }

            if (!isLockSmithValid()) {
                keyError = getTranslatedString("locksmith_no_password");
                return;
            }

            if (pm.checkSignatures(context.getPackageName(), "com.valmelix.locksmith") < 0)
            {
                return;
            }

            if (!pm.getPermissionInfo(PERMISSION_ACCESS_KEY, 0).packageName.equals("com.valmelix.locksmith"))
            {
                return;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return;
        }

        keyValid = true;
        keyPending = false;
    }

    /**
     * Each callback first initializes the wrapper with the target app's context. onStart and
     * onCreate run the self-clear check and the unqualified call only with a valid key; onDestroy
     * shuts the wrapper down in finally, even when its inner call throws.
     */
    public static class FPInstrumentation extends Instrumentation
    {
        @Override
        public void onStart()
        {
            initWrapper(getTargetContext());

            if (keyValid)
            {
                runSelfClearCheck();

                onStart();
            }
        }

        @Override
        public void onCreate(Bundle arguments)
        {
            initWrapper(getTargetContext());

            if (keyValid)
            {
                runSelfClearCheck();

                onCreate(arguments);
            }
        }

        @Override
        public void onDestroy()
        {
            try
            {
                if (keyValid)
                {
                    onDestroy();
                }
            }
            finally
            {
                shutdownWrapper();
            }
        }
    }

    /**
     * Defers the activity's real lifecycle until a key is available. A failed KeyGate.enter in
     * onCreate records needsRestore and the bundles, and a failed one in onStart records started.
     * The next callback that finds the gate active replays onCreate, onPostCreate and onStart
     * before its own work.
     */
    public static class FPActivity extends Activity
    {
        /**
         * pendingIntent holds an intent that arrived while the gate was inactive, for onResume to
         * deliver; resumed marks that onResume only ran the framework part, and the pause, stop,
         * post-resume and save callbacks follow that choice.
         */
        private Intent pendingIntent;
        private boolean resumed;
        private boolean needsRestore;
        private boolean started;
        /**
         * screenStateSaved is set when only the framework saved state, so the next keyed onCreate
         * gets null instead of that bundle.
         */
        private boolean screenStateSaved;

        /**
         * hasPersistableState records that the two-bundle onCreate ran, so replays use
         * onCreateCompat and onPostCreateCompat with the saved persistable bundle.
         */
        private boolean hasPersistableState;
        private Bundle savedState;
        private Object savedPersistableState;

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            // super.onCreate must still run or the framework throws SuperNotCalledException; null
            // drops the saved state because the activity finishes at once.
            if (!checkKeyForActivity(this))
            {
                super.onCreate(null);
                super.finish();
            }
            else if (KeyGate.enter(this, true))
            {
                // The gate entered above is left in finally, and FLAG_SECURE is applied after
                // creation so the window reflects the license columns read during init.
                try
                {
                    needsRestore = false;
                    callApplicationOnCreate();
                    onCreate(screenStateSaved ? null : savedInstanceState);
                    applySecureWindowFlag(getWindow());
                }
                finally
                {
                    KeyGate.leave();
                }
            }
            else
            {
                // super.onCreate(null) satisfies the framework now, while the real bundle waits in
                // savedState for the replay.
                needsRestore = true; // mark that we'll call onCreate() again with the real bundle later...
                savedState = savedInstanceState;
                super.onCreate(null);
            }
        }

        @Override
        @ReplacesCallIfExists
        public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState)
        {
            // Set before any branch so that a deferred create is replayed later through the
            // two-bundle form.
            hasPersistableState = true;

            if (!checkKeyForActivity(this))
            {
                super.onCreate(null);
                super.finish();
            }
            else if (KeyGate.enter(this, true))
            {
                try
                {
                    needsRestore = false;
                    callApplicationOnCreate();
                    onCreate(screenStateSaved ? null : savedInstanceState, persistentState);
                    applySecureWindowFlag(getWindow());
                }
                finally
                {
                    KeyGate.leave();
                }
            }
            else
            {
                needsRestore = true; // mark that we'll call onCreate() again with the real bundle later...
                savedState = savedInstanceState;
                savedPersistableState = persistentState;
                super.onCreate(null, null);
            }
        }

        @Override
        protected void onPostCreate(Bundle savedInstanceState)
        {
            // Same three outcomes as onCreate: no key finishes the activity, a deferred create
            // only runs the framework part, otherwise the unqualified call.
            if (!keyValid)
            {
                super.onPostCreate(null);
                super.finish();
            }
            else if (needsRestore)
            {
                super.onPostCreate(savedInstanceState);
            }
            else
            {
                onPostCreate(savedInstanceState);
            }
        }

        @Override
        @ReplacesCallIfExists
        public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState)
        {
            if (!keyValid)
            {
                super.onPostCreate(null, persistentState);
                super.finish();
            }
            else if (needsRestore)
            {
                super.onPostCreate(savedInstanceState, persistentState);
            }
            else
            {
                onPostCreate(savedInstanceState, persistentState);
            }
        }

        @Override
        protected void onTitleChanged(CharSequence title, int color)
        {
            // Follows the same three-way choice as onPostCreate, so title changes are not passed
            // on before the deferred create has been replayed.
            if (!keyValid)
            {
                super.onTitleChanged(title, color);
                super.finish();
            }
            else if (needsRestore)
            {
                super.onTitleChanged(title, color);
            }
            else
            {
                onTitleChanged(title, color);
            }
        }

        @Override
        protected void onNewIntent(Intent intent)
        {
            // Runs only while the gate is already active; it clears any stored intent and replays
            // the deferred create and start before delivering the new one. Otherwise the intent
            // waits in pendingIntent for onResume and only the framework method runs.
            if (keyValid && KeyGate.isActive(this))
            {
                try
                {
                    pendingIntent = null;
                    callApplicationOnCreate();
                    if (needsRestore)
                    {
                        needsRestore = false;

                        if (hasPersistableState)
                        {
                            onCreateCompat(this, savedState, (PersistableBundle)savedPersistableState);
                            onPostCreateCompat(this, savedState, (PersistableBundle)savedPersistableState);
                        }
                        else
                        {
                            onCreate(savedState);
                            onPostCreate(savedState);
                        }
                    }

                    if (started)
                    {
                        started = false;

                        onStart();
                    }

                    onNewIntent(intent);
                }
                finally
                {
                    KeyGate.leave();
                }
            }
            else
            {
                pendingIntent = intent;

                super.onNewIntent(intent);
            }
        }

        @Override
        protected void onStart()
        {
            // When the gate is entered, the deferred create is replayed first, then the start. If
            // entry fails, started is set so a later keyed callback calls onStart before its own
            // work.
            if (keyValid && KeyGate.enter(this, true))
            {
                try
                {
                    started = false;
                    callApplicationOnCreate();
                    if (needsRestore)
                    {
                        needsRestore = false;

                        if (hasPersistableState)
                        {
                            onCreateCompat(this, savedState, (PersistableBundle)savedPersistableState);
                            onPostCreateCompat(this, savedState, (PersistableBundle)savedPersistableState);
                        }
                        else
                        {
                            onCreate(savedState);
                            onPostCreate(savedState);
                        }
                    }

                    onStart();
                }
                finally
                {
                    KeyGate.leave();
                }
            }
            else
            {
                started = true;

                super.onStart();
            }
        }

        @Override
        protected void onResume()
        {
            // Any resume of a non-finishing activity clears the pending prompt state first, even
            // when the rest of onResume is skipped.
            if (!isFinishing())
                updatePromptState(true);

            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

            // The app's resume is skipped, and resumed set, when the activity is finishing, the
            // screen is off, the key is invalid or the gate isn't active. Otherwise the deferred
            // create, start and new intent are replayed in that order, resumed is cleared and
            // FLAG_SECURE reapplied before resuming.
            if (isFinishing() || !pm.isScreenOn() || !keyValid || !KeyGate.isActive(this))
            {
                if (!pm.isScreenOn())
                {
                    AppLog.debug(TAG, "screen off .. skip on resume");
                }

                resumed = true;

                super.onResume();
            }
            else
            {
                callApplicationOnCreate();
                if (needsRestore)
                {
                    needsRestore = false;

                    if (hasPersistableState)
                    {
                        onCreateCompat(this, savedState, (PersistableBundle)savedPersistableState);
                        onPostCreateCompat(this, savedState, (PersistableBundle)savedPersistableState);
                    }
                    else
                    {
                        onCreate(savedState);
                        onPostCreate(savedState);
                    }
                }
                if (started)
                {
                    started = false;
                    onStart();
                }

                if (pendingIntent != null)
                {
                    onNewIntent(pendingIntent);
                }

                this.resumed = false;

                applySecureWindowFlag(getWindow());
                onResume();
            }
        }

        @Override
        protected void onPostResume()
        {
            // Follows onResume's choice: only the framework part runs when the app's resume was
            // skipped.
            if (resumed)
            {
                super.onPostResume();
            }
            else
            {
                onPostResume();
            }
        }

        @Override
        protected void onStop()
        {
            // A stop clears lastPromptActivity unless a for-result prompt is still pending; logs
            // are flushed after either path.
            updatePromptState(false);

            if (resumed)
            {
                super.onStop();
            }
            else
            {
                onStop();
            }

            AppLog.flushLogs();
        }

        @Override
        protected void onSaveInstanceState(Bundle outState)
        {
            // When the app's resume was skipped, only the framework saves; screenStateSaved is set
            // and savedState dropped, so a later keyed onCreate gets null rather than that
            // framework-only bundle. Otherwise the app saves and the flag is cleared.
            if (resumed)
            {
                screenStateSaved = true;
                savedState = null;

                super.onSaveInstanceState(outState);
            }
            else
            {
                screenStateSaved = false;

                onSaveInstanceState(outState);
            }
        }

        @Override
        @ReplacesCallIfExists
        public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
        {
            if (resumed)
            {
                screenStateSaved = true;
                savedState = null;
                // The persistable bundle reference is kept even on the framework-only path, and a
                // later persistable replay passes it on.
                savedPersistableState = outPersistentState;

                super.onSaveInstanceState(outState, outPersistentState);
            }
            else
            {
                screenStateSaved = false;

                onSaveInstanceState(outState, outPersistentState);
            }
        }

        @Override
        protected void onRestoreInstanceState(Bundle savedInstanceState)
        {
            // The one-bundle restore is always forwarded, whatever the key state.
            onRestoreInstanceState(savedInstanceState);
        }

        @Override
        @ReplacesCallIfExists
        public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState)
        {
            // The persistable bundle isn't passed on; only the one-bundle restore runs.
            onRestoreInstanceState(savedInstanceState);
        }

        @Override
        protected void onRestart()
        {
            // A pending start is replayed as onStart followed directly by onStop, so the app sees
            // a complete start and stop before its restart callback; the framework's onStart
            // follows onRestart in the normal lifecycle.
            if (!keyValid || !KeyGate.isActive(this))
            {
                super.onRestart();
            }
            else
            {
                callApplicationOnCreate();
                try
                {
                    if (needsRestore)
                    {
                        needsRestore = false;

                        if (hasPersistableState)
                        {
                            onCreateCompat(this, savedState, (PersistableBundle)savedPersistableState);
                            onPostCreateCompat(this, savedState, (PersistableBundle)savedPersistableState);
                        }
                        else
                        {
                            onCreate(savedState);
                            onPostCreate(savedState);
                        }
                    }

                    if (started)
                    {
                        started = false;
                        onStart();
                        onStop();
                    }

                    onRestart();
                }
                finally
                {
                    KeyGate.leave();
                }
            }
        }

        @Override
        protected void onPause()
        {
            // KeyGate.leave runs on every pause, whichever path ran.
            updatePromptState(false);
            try
            {
                if (resumed)
                {
                    super.onPause();
                }
                else
                {
                    onPause();
                }
            }
            finally
            {
                KeyGate.leave();
            }
        }

        ///////// Derived hooks /////////

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            // Results are delivered only with a valid key. The login request code is consumed:
            // result 1 finishes the activity, and the three error types show the client dialog
            // with the result's data string as message and then finish. Other request codes go to
            // the unqualified call.
            if (keyValid)
            {
                updatePromptState(true);

                if (requestCode == REQUEST_CODE_LOGIN)
                {
                    if (resultCode == 1)
                    {
                        super.finish();
                    }
                    else if ((resultCode == ERROR_TYPE_FINISH) || (resultCode == ERROR_TYPE_MARKET) || (resultCode == ERROR_TYPE_BROWSER))
                    {
                        // Passes the static context, which isn't an Activity, so addNewTaskFlag
                        // adds FLAG_ACTIVITY_NEW_TASK to the client intent.
                        showMdmDialog(context, data.getDataString(), resultCode);
                        super.finish();
                    }
                }
                else
                {
                    onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        @Override
        @ReplacesCallIfExists
        public void onActivityReenter(int resultCode, Intent data)
        {
            if (keyValid)
            {
                onActivityReenter(resultCode, data);
            }
        }

        @Override
        protected void onDestroy()
        {
            // A create that is still deferred never reached the app, so only the framework's
            // destroy runs.
            if (!keyValid || needsRestore)
            {
                super.onDestroy();
            }
            else
            {
                onDestroy();
            }
        }

        @Override
        public void onUserInteraction()
        {
            // Every user interaction is reported to KeyGate before the unqualified call.
            KeyGate.touch();

            onUserInteraction();
        }
    }

    /**
     * Stops itself and broadcasts ACTION_REQUEST_LOGIN when a callback arrives without a key.
     * onCreate does nothing at all while keyValid is false, not even the broadcast; with a key it
     * runs the self-clear check, logging and the app's onCreate first.
     */
    public static abstract class FPService extends Service
    {
        private BinderUnwrapper.DelegatingBinder authenticatorBinder;

        @Override
        public void onCreate()
        {
            if (keyValid)
            {
                if (!hasValidKey())
                {
                    AppLog.debug(TAG, "No key AbstractFPService.onCreate(): "+getClass().getSimpleName());

                    Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                    sendBroadcast(requestIntent);

                    stopSelf();
                }
                else
                {
                    runSelfClearCheck();
                    AppLog.init(true, context);
                    callApplicationOnCreate();
                    onCreate();
                }
            }
        }

        @Override
        public void onStart(Intent intent, int startId)
        {
            if (!hasValidKey())
            {
                AppLog.debug(TAG, "No key AbstractFPService.onStart(): "+getClass().getSimpleName());

                Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                sendBroadcast(requestIntent);

                stopSelf();
            }
            else
            {
                onStart(intent, startId);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId)
        {
            if (!hasValidKey())
            {
                AppLog.debug(TAG, "No key AbstractFPService.onStartCommand(): "+getClass().getSimpleName());

                Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                sendBroadcast(requestIntent);

                stopSelf();

                // The keyless path returns START_STICKY after stopSelf has already been requested.
                return Service.START_STICKY;
            }
            else
            {
                return onStartCommand(intent, flags, startId);
            }
        }

        @Override
        public IBinder onBind(Intent intent)
        {
            // An account authenticator bind gets one DelegatingBinder per service instance; the
            // same object is returned with or without a key, and the real binder is attached to it
            // once the key is present.
            boolean isAuthenticatorService = (intent != null) && "android.accounts.AccountAuthenticator".equals(intent.getAction());

            if (isAuthenticatorService && (authenticatorBinder == null))
                authenticatorBinder = new BinderUnwrapper.DelegatingBinder(this, intent);

            IBinder result = null;

            if (!hasValidKey())
            {
                AppLog.debug(TAG, "No key AbstractFPService.onBind(): "+getClass().getSimpleName());

                Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                sendBroadcast(requestIntent);

                // Without a key, authenticator binds return the delegating binder at once; other
                // binds call stopSelf and continue below.
                if (isAuthenticatorService)
                {
                    return authenticatorBinder;
                }
                else
                {
                    stopSelf();
                }
            }
            else if (keyValid)
            {
                IBinder serviceBinder = onBind(intent);

                if (isAuthenticatorService)
                {
                    // Only a Binder can be delegated to; any other non-null result is logged and
                    // the delegating binder goes back without a real target.
                    if (serviceBinder instanceof Binder)
                        authenticatorBinder.setRealBinder((Binder)serviceBinder);
                    else if (serviceBinder != null)
                        AppLog.debug(TAG, "onBind returned non-Binder!");

                    serviceBinder = authenticatorBinder;

                }
                return serviceBinder;
            }

            if (isAuthenticatorService)
            {
                result = authenticatorBinder;
            }
            else if ((intent != null) && "android.content.SyncAdapter".equals(intent.getAction()))
            {
                AppLog.warn(TAG, "SyncService: onBind called without key, returning dummy binder");

                restartAfterDelay(3000L);

                result = new FPSyncAdapter(this).getSyncAdapterBinder();
            }
            else
            {
                AppLog.warn(TAG, "onBind called without key, returning null binder");

                restartAfterDelay(1000L);
                result =  null;
            }

            return result;
        }
    }


    /**
     * The JobService version of FPService's gating; keyless onStartJob and onStopJob return false,
     * meaning no work remains and no reschedule is requested.
     */
    public static abstract class FPJobService extends JobService {
        /**
         * Computed once per instance from the runtime class for the log lines.
         */
        private final String tag = getClass().getSimpleName();

        @Override
        public void onCreate()
        {
            if (keyValid)
            {
                if (!hasValidKey())
                {
                    AppLog.debug(TAG, tag + ".onCreate(): checkKey() failed");

                    Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                    sendBroadcast(requestIntent);

                    stopSelf();
                }
                else
                {
                    runSelfClearCheck();
                    AppLog.init(true, context);
                    callApplicationOnCreate();

                    this.onCreate();
                }
            }
        }

        @Override
        public void onStart(Intent intent, int startId)
        {
            if (!hasValidKey())
            {
                AppLog.debug(TAG, tag + ".onStart(): checkKey() failed");

                Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                sendBroadcast(requestIntent);

                stopSelf();
            }
            else
            {
                this.onStart(intent, startId);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId)
        {
            if (!hasValidKey())
            {
                AppLog.debug(TAG, tag + ".onStartCommand(): checkKey() failed");

                Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                sendBroadcast(requestIntent);

                stopSelf();

                return Service.START_STICKY;
            }
            else
            {
                return this.onStartCommand(intent, flags, startId);
            }
        }

        @Override
        public boolean onStartJob(JobParameters params) {
            if (!hasValidKey())
            {
                AppLog.debug(TAG, "No key AbstractFPJobService.onStartJob(): "+getClass().getSimpleName());

                Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                sendBroadcast(requestIntent);

                stopSelf();

                return false;
            }
            else
            {
                return this.onStartJob(params);
            }
        }

        @Override
        public boolean onStopJob(JobParameters params) {
            if (!hasValidKey())
            {
                AppLog.debug(TAG, "No key AbstractFPJobService.onStopJob(): "+getClass().getSimpleName());

                Intent requestIntent = new Intent(LockSmithWrapper.ACTION_REQUEST_LOGIN);

                sendBroadcast(requestIntent);

                stopSelf();

                return false;
            }
            else
            {
                return this.onStopJob(params);
            }
        }
    }

    /**
     * Served to keyless sync binds: a sync or a cancel schedules a process kill after one second
     * instead of syncing. The true argument asks the framework to auto-initialize the account.
     */
    public static class FPSyncAdapter extends AbstractThreadedSyncAdapter
    {
        public FPSyncAdapter(Context context)
        {
            super(context, true);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
        {
            AppLog.warn(TAG, "FPThreadedSyncAdapter: onPerformSync called, stopping process after 1 sec");

            restartAfterDelay(1000L);
        }

        @Override
        public void onSyncCanceled()
        {
            AppLog.warn(TAG, "FPThreadedSyncAdapter: onSyncCanceled called, stopping process after 1 sec");

            restartAfterDelay(1000L);
        }

        @Override
        public void onSyncCanceled(Thread thread)
        {
            // The thread-specific cancel is handled the same way as the plain one.
            onSyncCanceled();
        }
    }

    public static class FPApplication extends Application
    {
        @Override
        public void onCreate()
        {
            // Only the first onCreate registers this Application and initializes the wrapper;
            // later calls reuse that state.
            if (application == null) {
                setApplication(this);
                initWrapper(getApplicationContext());
            }

            // With keyValid false nothing runs, not even super.onCreate. Without a key from
            // KeyGate only the framework part runs, and callApplicationOnCreate can run the app's
            // part later from a component.
            if (keyValid)
            {
                if (KeyGate.fetchKey(true) == null)
                {
                    AppLog.debug(TAG, "No key for FPApplication.onCreate()");

                    super.onCreate();
                }
                else
                {
                    AppLog.debug(TAG, "We have a key!");
                    runSelfClearCheck();
                    AppLog.init(true, context);
                    // Deferred providers are created before the app's own onCreate, matching the
                    // framework order in which providers start before Application.onCreate.
                    runDelayedOnCreates();
                    HttpTunnel.loadConfigFromProvider();

                    onCreate();

                    // Set only after the app's onCreate returns, so callApplicationOnCreate won't
                    // run it again and configuration changes are passed on from then on.
                    initialized = true;
                }
            }
        }

        @Override
        public void onTerminate()
        {
            try
            {
                onTerminate();
            }
            finally
            {
                shutdownWrapper();
            }
        }

        @Override
        public void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // MultiDex.install needs the base context, so it runs in attachBaseContext after the
            // framework has attached it.
            MultiDex.install(base);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // The framework always gets the change; the app only after a keyed onCreate set
            // initialized.
            super.onConfigurationChanged(newConfig);
            if (!initialized) {
                AppLog.error(TAG, "App not initialized yet. So suppressing onConfigurationChanged");
                return;
            }
            onConfigurationChanged(newConfig);
        }
    }

    /**
     * Defers its creation until a key exists, and its data methods answer null or false, or do
     * nothing, while providersEnabled is false.
     */
    public static abstract class DocProvider extends DocumentsProvider
    {
        private boolean pendingRegistered;

        @Override
        public boolean onCreate()
        {
            // During a replay it goes straight to the unqualified onCreate. Otherwise it
            // initializes the wrapper if needed; with a key it runs the self-clear check and
            // logging, then the unqualified call outside the lock.
            if (runningDelayedOnCreates)
                return onCreate();
            else if (context == null)
                initWrapper(getContext());

            boolean initialized;

            // Per-instance lock so onCreate and attachInfo on the same provider register it for
            // replay at most once.
            synchronized (this) {
                if (keyValid && KeyGate.fetchKey(true) != null) {
                    runSelfClearCheck();
                    AppLog.init(true, context);
                    initialized = true;
                } else {
                    AppLog.debug(TAG, "No key for AbstractDocProvider.onCreate(), delaying");

                    // The first keyless call registers for replay and returns false; later keyless
                    // calls also return false without registering again.
                    if (!pendingRegistered) {
                        AppLog.debug(TAG,
                                "No key for AbstractDocProvider.onCreate(), actually adding to list");
                        addDelayedProvider(this);
                        pendingRegistered = true;
                        return false;
                    }
                    initialized = false;
                }
            }

            if (initialized)
            {
                return onCreate();
            }
            else
            {
                return false;
            }
        }

        @Override
        public void attachInfo(Context context, ProviderInfo info) {
            // attachInfo may arrive before onCreate, so it initializes the wrapper as well. With a
            // key, the unqualified attachInfo gets the info passed through
            // AliasConverter.unaliasPackageItemInfo; without one the framework gets it unchanged
            // and the provider is queued for replay.
            boolean isInitialized;

            if (LockSmithWrapper.context == null) {
                initWrapper(context);
            }

            synchronized (this) {
                if (!keyValid || (KeyGate.fetchKey(true) == null)) {
                    AppLog.debug(TAG, "No key for AbstractDocProvider.attachInfo(), delaying");

                    if (!pendingRegistered) {
                        AppLog.debug(TAG,
                                "No key for AbstractDocProvider.attachInfo(), actually adding to list");
                        addDelayedProvider(this);
                        pendingRegistered = true;
                    }

                    isInitialized = false;
                }
                else {
                    isInitialized = true;
                }
            }

            // Read and write permissions are replaced with ManifestConfig's values on both paths.
            info.readPermission = ManifestConfig.getReadPermission(this);
            info.writePermission = ManifestConfig.getWritePermission(this);

            if (isInitialized) {
                attachInfo(context, (ProviderInfo)AliasConverter.unaliasPackageItemInfo(info));
            }
            else {
                super.attachInfo(context, info);
            }
        }

        /**
         * Each data method below forwards only while providersEnabled is set; otherwise queries
         * and lookups give null, isChildDocument false, and deleteDocument does nothing.
         */
        @Override
        public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException
        {
            return providersEnabled ? queryChildDocuments(parentDocumentId, projection, sortOrder) : null;
        }

        @Override
        public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException
        {
            return providersEnabled ? queryDocument(documentId, projection) : null;
        }

        @Override
        public Cursor queryRoots(String[] projection) throws FileNotFoundException
        {
            return providersEnabled ? queryRoots(projection) : null;
        }

        @Override
        public Cursor queryRecentDocuments(String rootId, String[] projection) throws FileNotFoundException
        {
            return providersEnabled ? queryRecentDocuments(rootId, projection) : null;
        }

        @Override
        public String renameDocument(String documentId, String displayName) throws FileNotFoundException
        {
            return providersEnabled ? renameDocument(documentId, displayName) : null;
        }

        @Override
        public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal cancellationSignal) throws FileNotFoundException
        {
            return providersEnabled ? openDocument(documentId, mode, cancellationSignal) : null;
        }

        @Override
        public AssetFileDescriptor openDocumentThumbnail(String documentId, Point sizeHint, CancellationSignal signal) throws FileNotFoundException
        {
            return providersEnabled ? openDocumentThumbnail(documentId, sizeHint, signal) : null;
        }

        @Override
        public Uri canonicalize(Uri uri)
        {
            return providersEnabled ? canonicalize(uri) : null;
        }

        @Override
        public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException
        {
            return providersEnabled ? createDocument(parentDocumentId, mimeType, displayName) : null;
        }

        @Override
        public void deleteDocument(String documentId) throws FileNotFoundException
        {
            if (providersEnabled)
                deleteDocument(documentId);
        }

        @Override
        public String getDocumentType(String documentId) throws FileNotFoundException
        {
            return providersEnabled ? getDocumentType(documentId) : null;
        }

        @Override
        public boolean isChildDocument(String parentDocumentId, String documentId)
        {
            return providersEnabled ? isChildDocument(parentDocumentId, documentId) : false;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            return providersEnabled ? call(method, arg, extras) : null;
        }
    }

    /**
     * Same deferred creation as DocProvider, plus URI alias translation and an optional caller
     * check. The static helpers encode a URI with AliasRegistry before calling the provider, and
     * the instance overrides decode it before the unqualified call.
     */
    public static abstract class RepProvider extends ContentProvider
    {
        private boolean pendingRegistered;

        /**
         * Set at the end of attachInfo from ManifestConfig for the unaliased authority; false
         * until then, so no caller check runs before attach.
         */
        private boolean accessControlEnabled;

        @Override
        public boolean onCreate()
        {
            // During a replay it goes straight to the unqualified onCreate; outside one, the first
            // keyless call queues the provider and returns false.
            if (runningDelayedOnCreates)
                return onCreate();
            else if (context == null)
                initWrapper(getContext());

            boolean initialized;

            synchronized (this)
            {
                if (keyValid && KeyGate.fetchKey(true) != null)
                {
                    runSelfClearCheck();
                    AppLog.init(true, context);

                    initialized = true;
                }
                else
                {
                    AppLog.debug(TAG, "No key for AbstractRepProvider.onCreate(), delaying");

                    if (!pendingRegistered)
                    {
                        AppLog.debug(TAG,
                                "No key for AbstractRepProvider.onCreate(), actually adding to list");
                        LockSmithWrapper.addDelayedProvider(this);
                        pendingRegistered = true;
                        return false;
                    }

                    initialized = false;
                }
            }

            return initialized ? onCreate() : false;
        }

        /**
         * Each static helper encodes the URI with AliasRegistry before calling the provider's
         * override, which decodes it again.
         */
        public static int bulkInsertStatic(RepProvider provider, Uri uri, ContentValues[] values) {
            return provider.bulkInsert(AliasRegistry.encodeUri(uri), values);
        }

        @Override
        public int bulkInsert(Uri uri, ContentValues[] initialValues) {
            // Denied callers and disabled providers get 0 rows. With access control on, other apps
            // need PERMISSION_ACCESS_KEY; same-process callers always pass.
            return (!accessControlEnabled || isCallerAllowed(getContext(), Binder.getCallingUid(), false))
                    && providersEnabled
                    ? bulkInsert(AliasRegistry.decodeUri(uri), initialValues) : 0;
        }

        public static Uri insertStatic(RepProvider provider, Uri uri, ContentValues initialValues) {
            return provider.insert(AliasRegistry.encodeUri(uri), initialValues);
        }

        @Override
        public Uri insert(Uri uri, ContentValues initialValues)
        {
            return (!accessControlEnabled || isCallerAllowed(getContext(), Binder.getCallingUid(), false))
                    && providersEnabled
                    ? insert(AliasRegistry.decodeUri(uri), initialValues) : null;
        }

        public static int updateStatic(RepProvider provider, Uri url, ContentValues values, String where, String[] whereArgs) {
            return provider.update(AliasRegistry.encodeUri(url), values, where, whereArgs);
        }

        @Override
        public int update(Uri url, ContentValues values, String where, String[] whereArgs)
        {
            return (!accessControlEnabled || isCallerAllowed(getContext(), Binder.getCallingUid(), false))
                    && providersEnabled
                    ? update(AliasRegistry.decodeUri(url), values, where, whereArgs) : 0;
        }

        public static int deleteStatic(RepProvider provider, Uri url, String where, String[] whereArgs) {
            return provider.delete(AliasRegistry.encodeUri(url), where, whereArgs);
        }

        @Override
        public int delete(Uri url, String where, String[] whereArgs)
        {
            return (!accessControlEnabled || isCallerAllowed(getContext(), Binder.getCallingUid(), false))
                    && providersEnabled
                    ? delete(AliasRegistry.decodeUri(url), where, whereArgs) : 0;
        }

        public static Cursor queryStatic(RepProvider provider, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return provider.query(AliasRegistry.encodeUri(uri), projection, selection, selectionArgs, sortOrder);
        }

        /**
         * Same-process callers are always allowed. With requireSignature, uid 1000 passes and
         * otherwise the first package of the caller's uid must carry FLAG_SYSTEM. Without it the
         * caller needs PERMISSION_ACCESS_KEY. Example: another app holding that permission passes
         * insert but fails query.
         */
        public static boolean isCallerAllowed(Context appContext, int uid, boolean requireSignature) {
            boolean allowed = true;

            if (uid != android.os.Process.myUid()) {
                if (requireSignature) {
                    if (uid == 1000) {
                        allowed = true; // Allow the system uid
                    } else {
                        PackageManager pm = appContext.getPackageManager();
                        String packages[] = pm.getPackagesForUid(uid);

                        // check if caller is platform app using package manager
                        if ((packages != null) && (packages.length > 0)) {
                            try {
                                ApplicationInfo ai = pm.getPackageInfo(packages[0], 0).applicationInfo;
                                allowed = (ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
                            }
                            catch (PackageManager.NameNotFoundException e) {
                                e.getMessage();
                            }
                        }
                    }
                } else {
                    allowed = (appContext
                            .checkCallingPermission(PERMISSION_ACCESS_KEY) == PackageManager.PERMISSION_GRANTED);
                }
            }

            return allowed;
        }

        @Override
        public Cursor query(Uri url, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder)
        {
            // Unlike the other methods, a denied caller gets a SecurityException here, and because
            // the check only runs with accessControlEnabled true, requireSignature is always true
            // for it.
            if (accessControlEnabled && !isCallerAllowed(getContext(), Binder.getCallingUid(), accessControlEnabled)) {
                throw new SecurityException("Access to provider " + getClass() + " is disabled");
            }

            Cursor result = null;

            if (providersEnabled)
            {
                // Each non-null projection entry is replaced in place with its interned string
                // before the call.
                if (projection != null) {
                    for(int i=0; i<projection.length; i++) {
                        if (projection[i] != null) {
                            projection[i] = projection[i].intern();
                        }
                    }
                }

                result = query(AliasRegistry.decodeUri(url), projection, selection, selectionArgs, sortOrder);
            }

            return result;
        }

        public static String getTypeStatic(RepProvider provider, Uri url) {
            return provider.getType(AliasRegistry.encodeUri(url));
        }

        @Override
        public String getType(Uri url)
        {
            // getType also checks with requireSignature true, but a denied caller gets null
            // instead of an exception.
            return (!accessControlEnabled || isCallerAllowed(getContext(), Binder.getCallingUid(), true))
                    && providersEnabled
                    ? getType(AliasRegistry.decodeUri(url)) : null;
        }

        @Override
        public void attachInfo(Context context, ProviderInfo info)
        {
            // attachInfo can be called before onCreate, so make sure we initialize here as well
            boolean isInitialized;

            if (LockSmithWrapper.context == null) {
                initWrapper(context);
            }

            synchronized (this)
            {
                if (!keyValid || (KeyGate.fetchKey(true) == null))
                {
                    // Only when isMonoAllowed returns true does a provider whose original class
                    // name is mono.MonoRuntimeProvider attach without a key; that getter is fixed
                    // false in this build.
                    if (!LockSmithWrapper.isMonoAllowed() || !"mono.MonoRuntimeProvider".equals(FPReflect.getOriginalName(getClass())))
                    {
                        AppLog.debug(TAG, "No key for AbstractRepProvider.attachInfo(), delaying");

                        if (!pendingRegistered)
                        {
                            AppLog.debug(TAG,
                                    "No key for AbstractRepProvider.attachInfo(), actually adding to list");
                            LockSmithWrapper.addDelayedProvider(this);
                            pendingRegistered = true;
                        }

                        isInitialized = false;
                    }
                    else // Allow MonoRuntimeProvider to init itself when unlicensed
                    {
                        AppLog.debug(TAG, "No key for MonoRuntimeProvider.attachInfo(), running anyway");

                        isInitialized = true;
                    }
                }
                else
                {
                    isInitialized = true;
                }
            }

            if (isInitialized) {
                attachInfo(context, (ProviderInfo)AliasConverter.unaliasPackageItemInfo(info));
            }
            else {
                super.attachInfo(context, info);
            }

            // Computed after attach on both paths, from the authority with its alias removed.
            accessControlEnabled = ManifestConfig.hasContactDirectory(getClass(), AliasConverter.unaliasString(info.authority));
        }

        /**
         * Aliases the info first, then hands it to attachInfoWrapped2.
         */
        public static void attachInfoDirect(ContentProvider provider, Context context, ProviderInfo info) {
            ProviderInfo aliased = (ProviderInfo)AliasConverter.aliasPackageItemInfo(info);
            attachInfoWrapped2(provider, context, aliased);
        }

        public static void attachInfoWrapped(ContentProvider provider, Context context, ProviderInfo info) {
            // Providers implementing Marker get the info unchanged; others get the aliased info
            // through attachInfoDirect.
            if (provider instanceof Marker) {
                provider.attachInfo(context, info);
            }
            else {
                attachInfoDirect(provider, context, info);
            }
        }

        public static void attachInfoWrapped2(ContentProvider provider, Context context, ProviderInfo info) {
            // ProviderInitializer implementations receive the info through attachProviderInfo
            // instead of attachInfo.
            if (provider instanceof ProviderInitializer) {
                ((ProviderInitializer)provider).attachProviderInfo(context, info);
            }
            else {
                provider.attachInfo(context, info);
            }
        }

        public static AssetFileDescriptor openAssetFileStatic(RepProvider provider, Uri uri, String mode) {
            return provider.openAssetFile(AliasRegistry.encodeUri(uri), mode);
        }

        @Override
        public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
            return (!accessControlEnabled || isCallerAllowed(getContext(), Binder.getCallingUid(), false))
                    && providersEnabled
                    ? openAssetFile(AliasRegistry.decodeUri(uri), mode) : null;
        }

        public static ParcelFileDescriptor openFileStatic(RepProvider provider, Uri uri, String mode) {
            return provider.openFile(AliasRegistry.encodeUri(uri), mode);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            return (!accessControlEnabled || isCallerAllowed(getContext(), Binder.getCallingUid(), false))
                    && providersEnabled
                    ? openFile(AliasRegistry.decodeUri(uri), mode) : null;
        }

        public static Bundle callStatic(RepProvider provider, String method, String uri, Bundle bundle) {
            // The arg is passed unchanged because it is not a URI; no alias encoding happens here.
            return provider.call(method, uri, bundle);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return providersEnabled ? call(method, arg, extras) : null;
        }
    }

    public static class ReplacementReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Without a key the broadcast is dropped after a log line; with one the app's onCreate
            // runs first if it hasn't yet.
            if (!hasValidKey())
            {
                AppLog.debug(TAG, "No key ReplacementReceiver.onReceive()");
            }
            else
            {
                callApplicationOnCreate();
                onReceive(context, intent);
            }
        }
    }

    public static class FPTestCase extends AndroidTestCase
    {
        @Override
        @SuppressFBWarnings(value ="IJU_SETUP_NO_SUPER", justification ="We shouldn't call super.setUp() directly, because it will skip setUp() implementation of replaced class")
        public void setUp() throws Exception {
            // Initializes the wrapper from the test context only when no context is set yet,
            // before the unqualified setUp.
            if (context == null) {
                initWrapper(getContext());
            }

            setUp();
        }
    }

    public static final String ACTION_MASTER_KEY = "com.valmelix.locksmith.MasterKey";
    public static final String EXTRA_WIPE = "com.valmelix.locksmith.WIPE";
    public static final String ACTION_CHANGE_PASSWORD = "com.valmelix.locksmith.CHANGE_PASSWORD";
    public static final String EXTRA_APPLICATION_NAME = "com.valmelix.locksmith.APPLICATION_NAME";
    /**
     * PERMISSION_ACCESS_KEY protects the key broadcasts in both directions and is checked by
     * RepProvider.isCallerAllowed; loadKeyState requires it to be defined by the key holder
     * package.
     */
    public static final String PERMISSION_ACCESS_KEY = "com.valmelix.locksmith.permission.ACCESS_KEY";
    public static final String PERMISSION_TRAMPOLINE = "com.valmelix.locksmith.permission.TRAMPOLINE";
    public static final String PERMISSION_MANAGE_DOCUMENTS = "com.valmelix.locksmith.permission.MANAGE_DOCUMENTS";
    /**
     * EXTRA_START_ACTIVITY and the two validation extras are filled in by promptForPassword for
     * the password dialog.
     */
    public static final String EXTRA_START_ACTIVITY = "StartActivity";
    public static final String EXTRA_VALIDATE_LICENSE = "ValidateLicense";
    public static final String EXTRA_VALIDATE_LICENSE_PACKAGE = "ValidateLicensePackageName";
    public static final String EXTRA_LOAD_MI_ZONE = "load_mi_zone";
    /**
     * Base for the URIs built by queryLicense.
     */
    final public static String KEY_URI_PREFIX = "content://com.valmelix.key/";

    private static void addWipeExtras(Context context, Intent intent)
    {
        // The label is loaded from the manifest through the package manager each time a wipe is
        // pending.
        if (isWipePending(context))
        {
            intent.putExtra(EXTRA_WIPE, true);
            intent.putExtra(EXTRA_APPLICATION_NAME, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        }
    }

    static public boolean isWipePending(Context context)
    {
        // True from the moment a wipe broadcast created the marker until the file is removed.
        return getWipeFile(context).exists();
    }

    /**
     * Broadcasts ACTION_WIPE to holders of PERMISSION_ACCESS_KEY; each KeyEventReceiver, including
     * this process's own, writes its marker and kills its process.
     */
    static public void requestWipe(Context context)
    {
        AppLog.debug(TAG, "Will wipe device");

        Intent intent = new Intent();

        intent.setAction(KeyEventReceiver.ACTION_WIPE);
        context.sendBroadcast(intent, PERMISSION_ACCESS_KEY);
    }

    public static void startActivitiesChecked(Context callingContext, Intent[] intents)
    {
        // Resolves every intent before starting any, so one unresolvable intent throws
        // ActivityNotFoundException and nothing starts. Each goes through
        // FPIntent.resolveTransformedIntent with the caller's package manager and is then
        // unwrapped.
        Intent[] resolvedIntents = new Intent[intents.length];

        for (int i = 0; i < intents.length; i++)
        {
            resolvedIntents[i] = FPIntent.unwrapIntent(FPIntent.resolveTransformedIntent(getPackageManagerCompat(callingContext),
                    intents[i]));

            if (resolvedIntents[i] == null)
                throw new ActivityNotFoundException("No activity found to handle intent " + intents[i]);
        }

        startActivitiesCompat(callingContext, resolvedIntents);
    }

    public static void startActivitiesChecked(Context callingContext, Intent[] intents, Bundle options)
    {
        Intent[] resolvedIntents = new Intent[intents.length];

        for (int i = 0; i < intents.length; i++)
        {
            resolvedIntents[i] = FPIntent.unwrapIntent(FPIntent.resolveTransformedIntent(getPackageManagerCompat(callingContext),
                    intents[i]));

            if (resolvedIntents[i] == null)
                throw new ActivityNotFoundException("No activity found to handle intent " + intents[i]);
        }

        startActivitiesCompat(callingContext, resolvedIntents, options);
    }

    public static void startActivityChecked(Context callingContext, Intent intent)
    {
        // A null intent throws before resolution; here the null check runs on the resolved intent,
        // before unwrapping.
        if (intent == null) throw new NullPointerException();

        Intent resolvedIntent = FPIntent.resolveTransformedIntent(getPackageManagerCompat(callingContext), intent);

        if (resolvedIntent == null)
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);

        FPIntent.startActivityCompatSimple(callingContext, FPIntent.unwrapIntent(resolvedIntent));
    }

    public static void startActivityChecked(Context callingContext, Intent intent, Bundle options)
    {
        if (intent == null) throw new NullPointerException();

        Intent resolvedIntent = FPIntent.resolveTransformedIntent(getPackageManagerCompat(callingContext), intent);

        if (resolvedIntent == null)
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);

        FPIntent.startActivityWithOptions(callingContext, FPIntent.unwrapIntent(resolvedIntent), options);
    }

    public static void startIntentSenderChecked(Context uncheckedContext, IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException
    {
        // Only the optional fill-in intent is resolved; a null one stays null, and no
        // ActivityNotFoundException is raised here.
        fillInIntent = (fillInIntent != null) ? FPIntent.resolveTransformedIntent(uncheckedContext.getPackageManager(),
                fillInIntent) : null;

        uncheckedContext.startIntentSender(intent, FPIntent.unwrapIntent(fillInIntent), flagsMask, flagsValues,
                extraFlags);
    }

    public static void startIntentSenderChecked(Context uncheckedContext, IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException
    {
        fillInIntent = (fillInIntent != null) ? FPIntent.resolveTransformedIntent(uncheckedContext.getPackageManager(),
                fillInIntent) : null;

        uncheckedContext.startIntentSender(intent, FPIntent.unwrapIntent(fillInIntent), flagsMask, flagsValues,
                extraFlags, options);
    }

    /**
     * The caller's package manager comes from getPackageManagerCompat, which asks ActivityLauncher
     * implementations through their own method.
     */
    public static void startActivityForResultChecked(Activity callingActivity, Intent intent, int requestCode)
    {
        Intent resolvedIntent = FPIntent.resolveTransformedIntent(getPackageManagerCompat(callingActivity), intent);

        if (resolvedIntent == null)
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);

        FPIntent.startActivityForResultCompat(callingActivity, FPIntent.unwrapIntent(resolvedIntent), requestCode);
    }

    public static void startActivityForResultChecked(Activity callingActivity, Intent intent, int requestCode, Bundle options)
    {
        Intent resolvedIntent = FPIntent.resolveTransformedIntent(getPackageManagerCompat(callingActivity), intent);

        if (resolvedIntent == null)
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);

        FPIntent.startActivityForResultWithOptions(callingActivity, FPIntent.unwrapIntent(resolvedIntent), requestCode, options);
    }

    /**
     * Uses the parent's own package manager and starts the resolved intent on behalf of the child.
     */
    public static void startActivityFromChildChecked(Activity parentActivity, Activity childActivity, Intent intent, int requestCode)
    {
        Intent resolvedIntent = FPIntent.resolveTransformedIntent(parentActivity.getPackageManager(), intent);

        if (resolvedIntent == null)
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);

        parentActivity.startActivityFromChild(childActivity, FPIntent.unwrapIntent(resolvedIntent), requestCode);
    }

    public static void startActivityFromChildChecked(Activity parentActivity, Activity childActivity, Intent intent, int requestCode, Bundle options)
    {
        Intent resolvedIntent = FPIntent.resolveTransformedIntent(parentActivity.getPackageManager(), intent);

        if (resolvedIntent == null)
            throw new ActivityNotFoundException("No activity found to handle intent " + intent);

        parentActivity.startActivityFromChild(childActivity, FPIntent.unwrapIntent(resolvedIntent), requestCode,
                options);
    }

    public static boolean startActivityIfNeededChecked(Activity parentActivity, Intent intent, int requestCode)
    {
        // Returns false instead of throwing when the intent can't be resolved.
        Intent resolvedIntent = FPIntent.resolveTransformedIntent(parentActivity.getPackageManager(), intent);

        return (resolvedIntent != null) ? parentActivity.startActivityIfNeeded(FPIntent.unwrapIntent(resolvedIntent), requestCode) : false;
    }

    public static boolean startActivityIfNeededChecked(Activity parentActivity, Intent intent, int requestCode, Bundle options)
    {
        Intent resolvedIntent = FPIntent.resolveTransformedIntent(parentActivity.getPackageManager(), intent);

        return (resolvedIntent != null) ? parentActivity.startActivityIfNeeded(FPIntent.unwrapIntent(resolvedIntent), requestCode, options) : false;
    }

    public static void startIntentSenderForResultChecked(Activity callingActivity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException
    {
        fillInIntent = (fillInIntent != null) ? FPIntent.resolveTransformedIntent(getPackageManagerCompat(callingActivity),
                fillInIntent) : null;

        startIntentSenderCompat(callingActivity, intent, requestCode, FPIntent.unwrapIntent(fillInIntent), flagsMask,
                flagsValues, extraFlags);
    }

    public static void startIntentSenderForResultChecked(Activity callingActivity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException
    {
        fillInIntent = (fillInIntent != null) ? FPIntent.resolveTransformedIntent(getPackageManagerCompat(callingActivity),
                fillInIntent) : null;

        startIntentSenderWithOptionsCompat(callingActivity, intent, requestCode, FPIntent.unwrapIntent(fillInIntent),
                flagsMask, flagsValues, extraFlags, options);
    }

    public static void startIntentSenderFromChildChecked(Activity parentActivity, Activity childActivity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException
    {
        fillInIntent = (fillInIntent != null) ? FPIntent.resolveTransformedIntent(parentActivity.getPackageManager(),
                fillInIntent) : null;

        parentActivity.startIntentSenderFromChild(childActivity, intent, requestCode,
                FPIntent.unwrapIntent(fillInIntent), flagsMask, flagsValues, extraFlags);
    }

    public static void startIntentSenderFromChildChecked(Activity parentActivity, Activity childActivity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException
    {
        fillInIntent = (fillInIntent != null) ? FPIntent.resolveTransformedIntent(parentActivity.getPackageManager(),
                fillInIntent) : null;

        parentActivity.startIntentSenderFromChild(childActivity, intent, requestCode,
                FPIntent.unwrapIntent(fillInIntent), flagsMask, flagsValues, extraFlags, options);
    }

    /**
     * Fails only while the key is both invalid and pending, which after loadKeyState means one of
     * its checks failed; the dialog shows keyError or a default message. A license error found
     * later in initWrapper clears keyValid but leaves keyPending false, so this passes, and the
     * kill scheduled by initWrapper covers that case.
     */
    public static boolean checkKeyForActivity(Activity context)
    {
        if (!keyValid && keyPending)
        {
            String error = keyError;
            if (error == null)
                error = "Could not find \"Secure Apps Manager\". Please install or contact your administrator.";

            showMdmDialog(context, error, ERROR_TYPE_FINISH);

            return false;
        }

        return true;
    }

    /**
     * Calls the public two-bundle onCreate on any activity; used when replaying a deferred
     * persistable create.
     */
    public static void onCreateCompat(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState)
    {
        activity.onCreate(savedInstanceState, persistentState);
    }

    public static void onPostCreateCompat(Activity activity, Bundle savedInstanceState, PersistableBundle persistentState)
    {
        activity.onPostCreate(savedInstanceState, persistentState);
    }

    ///// GETSYSTEMSERVICE /////

    public static Object getSystemServiceWrapped(Context callingContext, String name)
    {
        // Marker contexts get the plain service; any other caller gets the substitutions of
        // getSystemServiceWrapped2.
        return (callingContext instanceof Marker) ? callingContext.getSystemService(name) : getSystemServiceWrapped2(
                callingContext, name);
    }

    ///// STARTACTIVITYFORRESULT /////

    public static void startActivityForResultWrapped(Activity callingActivity, Intent intent, int requestCode)
    {
        // The *Wrapped entry points share one rule: a caller implementing Marker uses its own
        // framework method unchanged, and any other caller goes through the matching *Checked
        // resolution.
        if (callingActivity instanceof Marker)
            callingActivity.startActivityForResult(intent, requestCode);
        else
            startActivityForResultChecked(callingActivity, intent, requestCode);
    }

    public static void startActivityForResultWrapped(Activity callingActivity, Intent intent, int requestCode, Bundle options)
    {
        if (callingActivity instanceof Marker)
            callingActivity.startActivityForResult(intent, requestCode, options);
        else
            startActivityForResultChecked(callingActivity, intent, requestCode, options);
    }

    public static void startIntentSenderForResultWrapped(Activity callingActivity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
    {
        try
        {
            if (callingActivity instanceof Marker)
                callingActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues,
                        extraFlags);
            else
                startIntentSenderForResultChecked(callingActivity, intent, requestCode, fillInIntent, flagsMask,
                        flagsValues, extraFlags);
        }
        catch (IntentSender.SendIntentException e)
        {
            // The checked SendIntentException is rethrown unchanged without a throws clause; the
            // outer throw is never reached because sneakyThrow always throws.
            throw sneakyThrow(e);
        }
    }

    public static void startIntentSenderForResultWrapped(Activity callingActivity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
    {
        try
        {
            if (callingActivity instanceof Marker)
                callingActivity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues,
                        extraFlags, options);
            else
                startIntentSenderForResultChecked(callingActivity, intent, requestCode, fillInIntent, flagsMask,
                        flagsValues, extraFlags, options);
        }
        catch (IntentSender.SendIntentException e)
        {
            throw sneakyThrow(e);
        }
    }

    ///// STARTACTIVITY /////

    public static void startActivityWrapped(Context callingContext, Intent intent)
    {
        if (callingContext instanceof Marker)
            callingContext.startActivity(intent);
        else
            startActivityChecked(callingContext, intent);
    }

    public static void startActivityWrapped(Context callingContext, Intent intent, Bundle options)
    {
        if (callingContext instanceof Marker)
            callingContext.startActivity(intent, options);
        else
            startActivityChecked(callingContext, intent, options);
    }

    ///// STARTACTIVITIES /////

    public static void startActivitiesWrapped(Context callingContext, Intent[] intents)
    {
        if (callingContext instanceof Marker)
            callingContext.startActivities(intents);
        else
            startActivitiesChecked(callingContext, intents);
    }

    public static void startActivitiesWrapped(Context callingContext, Intent[] intents, Bundle options)
    {
        if (callingContext instanceof Marker)
            callingContext.startActivities(intents, options);
        else
            startActivitiesChecked(callingContext, intents, options);
    }

    ///// HELPER METHODS /////

    public static Object getSystemServiceCompat(Context context, String name)
    {
        // These helpers ask ActivityHost and ActivityLauncher implementations through their own
        // methods and any other context through its normal one.
        return (context instanceof ActivityHost) ? ((ActivityHost)context).getSystemService(name) : context.getSystemService(name);
    }

    public static ContentResolver getContentResolverCompat(Context context)
    {
        return (context instanceof ActivityHost) ? ((ActivityHost)context).getContentResolver() : context.getContentResolver();
    }

    public static PackageManager getPackageManagerCompat(Context context)
    {
        return (context instanceof ActivityHost) ? ((ActivityHost)context).getPackageManager() : context.getPackageManager();
    }

    public static String getPackageNameCompat(Context context)
    {
        return (context instanceof ActivityHost) ? ((ActivityHost)context).getPackageName() : context.getPackageName();
    }

    public static PackageManager getPackageManagerCompat(Activity activity)
    {
        return (activity instanceof ActivityLauncher) ? ((ActivityLauncher)activity).getPackageManager() : activity.getPackageManager();
    }

    public static void startActivitiesCompat(Context context, Intent[] intents)
    {
        if (context instanceof ActivityHost)
            ((ActivityHost)context).startActivities(intents);
        else
            context.startActivities(intents);
    }

    public static void startActivitiesCompat(Context context, Intent[] intents, Bundle options)
    {
        if (context instanceof ActivityHost)
            ((ActivityHost)context).startActivities(intents, options);
        else
            context.startActivities(intents, options);
    }

    public static void startIntentSenderCompat(Activity activity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags)
    {
        try
        {
            // ActivityLauncher implementations use their own startIntentSender; other activities
            // start the sender for a result.
            if (activity instanceof ActivityLauncher)
                ((ActivityLauncher)activity).startIntentSender(intent, requestCode, fillInIntent, flagsMask, flagsValues,
                        extraFlags);
            else
                activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues,
                        extraFlags);
        }
        catch (IntentSender.SendIntentException e)
        {
            throw sneakyThrow(e);
        }
    }

    public static void startIntentSenderWithOptionsCompat(Activity activity, IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
    {
        try
        {
            if (activity instanceof ActivityLauncher)
                ((ActivityLauncher)activity).startIntentSenderWithOptions(intent, requestCode, fillInIntent, flagsMask,
                        flagsValues, extraFlags, options);
            else
                activity.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues,
                        extraFlags, options);
        }
        catch (IntentSender.SendIntentException e)
        {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased, so the original exception object propagates
        // unchanged; the RuntimeException return type only lets callers write throw in front of
        // the call.
        throw (T) thrown;
    }
}
