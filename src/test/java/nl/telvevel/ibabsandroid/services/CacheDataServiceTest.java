package nl.telvevel.ibabsandroid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.ui.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        Robolectric.buildService(CacheDataService.class).create().startCommand(0, 1);
        assertTrue(CacheDataService.isRunning());
        Waiting.until(() -> !CacheDataService.isRunning());

        assertEquals(1, ServerSession.server.count("isclientallowedtocache"));
        assertTrue(ServerSession.server.count("agendas") >= 2);
        assertTrue(ServerSession.server.count("getfoldertree") >= 1);
        assertTrue(ServerSession.server.count("getparaaf") >= 1);
        assertTrue(ServerSession.server.count("download") >= 2);
    }
}
