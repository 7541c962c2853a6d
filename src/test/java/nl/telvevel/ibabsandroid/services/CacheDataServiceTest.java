package nl.telvevel.ibabsandroid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.ui.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CacheDataServiceTest {

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    @Test
    public void cacheDataServicePrefetchesAgendasFoldersAndSignings() throws Exception {
        // Start the service directly with one start command, startId 1.
        Robolectric.buildService(CacheDataService.class).create().startCommand(0, 1);
        // The service must be seen running before the wait, or the wait below would prove nothing.
        assertTrue(CacheDataService.isRunning());
        Waiting.until(() -> !CacheDataService.isRunning());

        // The cache permission is asked exactly once. The other counts are lower bounds, since a
        // prefetch may ask more than once.
        assertEquals(1, ServerSession.server.count("isclientallowedtocache"));
        assertTrue(ServerSession.server.count("agendas") >= 2);
        assertTrue(ServerSession.server.count("getfoldertree") >= 1);
        assertTrue(ServerSession.server.count("getparaaf") >= 1);
        assertTrue(ServerSession.server.count("download") >= 2);
    }

    @Test
    public void networkComingBackStartsTheSyncServices() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A wifi connection, so the sync services may start when connectivity changes.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Drain the services queued so far, so only those started by the broadcast are collected.
        while (shadowOf(app).getNextStartedService() != null) {
            // services started by the login
        }

        // Limited to the app's package; idling the main looper delivers it to the receivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        Set<String> started = new HashSet<>();
        // Collected into a set so order and repeats don't matter, and the failure message lists
        // what did start.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(CacheDataService.class.getName())
                && started.contains(SynchronizeJournalCacheService.class.getName()));
    }
}
