package nl.telvevel.ibabsandroid.application;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;

import host.server.StandInServer;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.services.SynchronizeJournalCacheService;
import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;
import nl.telvevel.ibabsandroid.ui.LoginActivity;

import org.robolectric.Robolectric;

/**
 * Test helper of the data-layer tests: the server stand-in, the app's start behind the key check,
 * a login as the login screen does it, a restart of the process and a run of the journal service.
 */
public final class ServerSession {

    /**
     * Shared with the tests; null before begin() and after end().
     */
    public static StandInServer server;

    private ServerSession() {
    }

    /** Starts a fresh server and runs the app's start behind the key check. */
    public static void begin() throws Exception {
        server = StandInServer.start();
        // Cleared before enter(), so the app's start sees nothing left in memory from an earlier
        // test in the same JVM.
        clearProcessState();
        BehindKeyCheck.enter();
    }

    public static void end() {
        // Null when start() threw in begin(); leave() still runs either way.
        if (server != null) {
            server.stop();
            server = null;
        }
        BehindKeyCheck.leave();
    }

    /** As the login screen does it with "remember password" on: keep the account, then log in. */
    public static boolean login(String site, String email, String password, String apiUrl) {
        Credentials credentials = new Credentials(site, email, password);
        // commit() writes synchronously, so the flag is stored before the credentials are saved.
        App.getInstance().getSharedPreferences("storePass", 0).edit().putBoolean("isStore", true).commit();
        LoginActivity.saveCredentials(credentials);
        return App.getAppComponent().login(credentials, apiUrl);
    }

    public static boolean login() {
        return login("demo", "anna@example.org", "secret", server.getApiUrl());
    }

    /** A new process: what lives only in memory is gone; files, accounts and prefs stay. */
    public static void restart() throws Exception {
        clearProcessState();
        // leave() then enter() runs the app's start again over the cleared memory state.
        BehindKeyCheck.leave();
        BehindKeyCheck.enter();
    }

    private static void clearProcessState() throws Exception {
        // These names must match RestSession's private fields, or getDeclaredField throws
        // NoSuchFieldException.
        for (String name : new String[]{"credentials", "site", "apiUrl"}) {
            Field f = RestSession.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(RestSession.getInstance(), null);
        }
        Field initialized = ApplicationController.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Static fields, hence set(null, ...).
        initialized.set(null, false);
        Field policy = App.class.getDeclaredField("session");
        policy.setAccessible(true);
        policy.set(null, null);
    }

    /** Runs the journal service as Android would after its start, and waits for it to finish. */
    public static void runJournalService() throws InterruptedException {
        // Flags 0 and start id 1, as a first start would deliver them.
        Robolectric.buildService(SynchronizeJournalCacheService.class).create().startCommand(0, 1);
        // Waits up to 200 × 25 ms = 5 s; if the service is still running after that, it goes on
        // without failing.
        for (int i = 0; i < 200 && SynchronizeJournalCacheService.isRunning(); i++) {
            Thread.sleep(25);
        }
        // Runs what the service posted to the main thread before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
