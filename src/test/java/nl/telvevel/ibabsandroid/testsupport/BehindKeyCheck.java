package nl.telvevel.ibabsandroid.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The one way for a test to begin behind the wrapper's key check (shared/GUIDE.md, "The key check").
 * Call {@link #enter()} from @Before: it plays what the key-holding host would have done and runs
 * the app's own start again; call {@link #leave()} from @After so the next test starts in front of
 * the check again.
 */
public final class BehindKeyCheck {

    /** The host package that holds the key. */
    public static final String HOST_PACKAGE = "com.valmelix.locksmith";

    /** The key bytes the host would have handed over (16 bytes: SecureFile's default-IV form). */
    public static final byte[] KEY = {
            0x3a, 0x11, 0x5c, 0x07, 0x68, 0x2e, 0x41, 0x19, 0x70, 0x0b, 0x26, 0x53, 0x14, 0x6d, 0x35, 0x4f };

    /** The signature shared by the host and the app (the wrapper lets only packages signed alike see each other). */
    private static final Signature SIGNATURE = new Signature("30820122300d06092a864886f70d0101010500038201");

    private BehindKeyCheck() {
    }

    /**
     * The host's config provider as far as the app's managed settings go
     * (LockSmithWrapper.APP_CONFIG_URI): one row per setting, the key in column 2 and the value in
     * column 3; and whether a retire is in progress (RETIRE_IN_PROGRESS_URI). Its other questions
     * get no answer, as without the host.
     */
    public static class HostConfig extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider itself. The settings last from one test
         * to the next until hostConfig is called again. Empty means no rows.
         */
        static String[] keyValues = {};
        static boolean retiring;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The retire question gets one row in a single "value" column, holding the string
            // "true" or "false".
            if (uri.equals(LockSmithWrapper.RETIRE_IN_PROGRESS_URI)) {
                MatrixCursor answer = new MatrixCursor(new String[] {"value"});
                answer.addRow(new Object[] {String.valueOf(retiring)});
                return answer;
            }
            if (!uri.equals(LockSmithWrapper.APP_CONFIG_URI)) {
                return null;
            }
            // The package column echoes projection[0]. With any settings set, a null or empty
            // projection throws here.
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "package", "key", "value"});
            // Pairs of key and value; an odd count throws on the last key. _id is the pair's
            // index: 0, 1, 2 ...
            for (int i = 0; i < keyValues.length; i += 2) {
                rows.addRow(new Object[] {i / 2, projection[0], keyValues[i], keyValues[i + 1]});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Plays the host's config provider with these managed settings (key, value, key, value ...);
     * the app reads them at its next start ({@link #enter()}).
     */
    public static void hostConfig(String... keyValues) {
        HostConfig.keyValues = keyValues;
        // Reset, so a previous hostRetiring does not carry over into this configuration.
        HostConfig.retiring = false;
        Robolectric.setupContentProvider(HostConfig.class, LockSmithWrapper.APP_CONFIG_URI.getAuthority());
    }

    /** Plays the host's config provider while the host retires the app (no managed settings). */
    public static void hostRetiring() {
        // Order matters: hostConfig clears retiring, so it is set afterwards.
        hostConfig();
        HostConfig.retiring = true;
    }

    /**
     * Sets LockSmithWrapper.keyValid, hands KeyGate the host's key bytes, installs the host package
     * com.valmelix.locksmith (with its ACCESS_KEY permission) signed like the app, signs the app
     * alike, then runs the app's own start again (Application.onCreate, its self-clear check included), so
     * the test goes on from there.
     */
    public static void enter() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());

        PackageInfo host = new PackageInfo();
        host.packageName = HOST_PACKAGE;
        host.signatures = new Signature[] { SIGNATURE };
        host.applicationInfo = new ApplicationInfo();
        host.applicationInfo.packageName = HOST_PACKAGE;
        // The host is installed with the same signature the app gets below.
        pm.installPackage(host);
        PermissionInfo accessKey = new PermissionInfo();
        accessKey.name = LockSmithWrapper.PERMISSION_ACCESS_KEY;
        accessKey.packageName = HOST_PACKAGE;
        pm.addPermissionInfo(accessKey);
        // The app's own installed package info is changed in place to carry the shared signature.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { SIGNATURE };
        shadowOf(app).grantPermissions(LockSmithWrapper.PERMISSION_ACCESS_KEY);
        // The signing state changed: visibility results held from before no longer hold.
        FPIntent.forgetPackageAccess(app.getPackageName());
        FPIntent.forgetPackageAccess(HOST_PACKAGE);

        // The wrapper's state is static and outlives a test's Application: bind it to this one.
        LockSmithWrapper.application = app;
        LockSmithWrapper.context = app.getApplicationContext();
        LockSmithWrapper.initialized = false;
        // Valid and not pending before the start runs, because the start reads these flags.
        LockSmithWrapper.keyValid = true;
        LockSmithWrapper.keyPending = false;
        // the self-clear check runs once per process: this start runs it again
        setStatic(LockSmithWrapper.class, "encTestDone", false);
        // A clone, so whatever is done to the stored array leaves KEY unchanged for later tests.
        setKey(KEY.clone());

        // Runs last, after all the state above is in place.
        app.onCreate();
    }

    /**
     * Back in front of the check, as in a new process without the host: no key, not valid, the
     * app's start not done, the refusal not yet shown.
     */
    public static void leave() {
        LockSmithWrapper.keyValid = false;
        LockSmithWrapper.keyPending = true;
        LockSmithWrapper.initialized = false;
        // Cleared so the next test that runs without the host shows the refusal again.
        LockSmithWrapper.mdmDialogShown = false;
        FPIntent.forgetPackageAccess(RuntimeEnvironment.getApplication().getPackageName());
        FPIntent.forgetPackageAccess(HOST_PACKAGE);
        // KeyGate's depth and pending clear go back to their starting values, or one test's gate
        // state would reach the next.
        setKeyGate("depth", 0);
        setKeyGate("clearPending", false);
        setKey(null);
    }

    private static void setKey(byte[] key) {
        setKeyGate("key", key);
    }

    private static void setKeyGate(String field, Object value) {
        setStatic(KeyGate.class, field, value);
    }

    /**
     * Sets a static field by reflection, private ones included. A missing field becomes
     * IllegalStateException, so a renamed field fails the test at once.
     */
    private static void setStatic(Class<?> owner, String field, Object value) {
        try {
            Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
