/*
 * Checks the caching data adapter behind ApplicationController against a test server that
 * ServerSession starts and logs in before each test and ends after it. The server counts each
 * command it receives. Each test reads through the controller and then checks how often a command
 * reached the server: once for repeated reads, and again for another user, after the cache files
 * are aged past expiry, or when a read is forced.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.application.RepositoryProvider;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedReadTest {

    private ApplicationController controller;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
        controller = App.getAppComponent();
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    @Test
    public void readsComeFromTheServerOnceThenFromTheCache() {
        // Two passes of the same reads: the first fills the cache and the second must be answered
        // from it, as the counts below check.
        for (int i = 0; i < 2; i++) {
            assertEquals(6, controller.getAgendaTypes().size());
            Agenda agenda = controller.getAgenda("a1");
            assertEquals(2, agenda.getItems().size());
            assertEquals("d2", agenda.getItems().get(1).getDocuments().get(0).getId());
            assertEquals(2, controller.getAgendas(new AgendaType("10", "Gemeenteraad")).size());
            assertEquals(1, controller.getAuthorization("a1").getEmployees().length);
            assertEquals(2, controller.getItemSignings(false).size());
            assertEquals("Begroting 2027", controller.getItemSigning("p1", false).getSubject());
            assertEquals("Archief", controller.getFolder(true).getFolders().get(0).getName());
            assertEquals("Raadsvoorstel begroting", controller.getRepositoryProvider().getFolderRepository().findById("d2").getTitle());
        }
        // Each of the eight commands behind the reads above must have reached the server exactly
        // once over both passes.
        for (String cmd : new String[]{"agendatypes", "agenda", "agendas", "agendaauthorization", "alleparafen", "getparaaf", "getfoldertree", "getdocumentbyid"}) {
            assertEquals(cmd, 1, ServerSession.server.count(cmd));
        }
    }

    @Test
    public void anotherUserOfTheSiteReadsFromTheServerAndNotFromTheFirstUsersCache() throws Exception {
        controller.getAgendaTypes();
        // After restart() the test logs in as another user on the same API URL; the first user's
        // cached agenda types must not answer, so the server sees agendatypes a second time.
        ServerSession.restart();
        assertTrue(ServerSession.login("demo", "bram@example.org", "secret2", ServerSession.server.getApiUrl()));
        App.getAppComponent().getAgendaTypes();
        assertEquals(2, ServerSession.server.count("agendatypes"));
    }

    private static void ageCacheFiles(long millis) {
        // Treats the app config's base URL as a directory path. Each top-level file, and each file
        // one level down in its subdirectories, gets a last-modified time of now minus millis.
        for (File dir : new File(App.getInstance().getAppConfig().getBaseUrl()).listFiles()) {
            for (File f : dir.isDirectory() ? dir.listFiles() : new File[]{dir}) {
                f.setLastModified(System.currentTimeMillis() - millis);
            }
        }
    }

    @Test
    public void entriesExpireAfterFifteenMinutes() {
        controller.getAgendaTypes();
        // One minute old is still fresh, so no new request is made and the count stays 1.
        ageCacheFiles(60 * 1000L);
        controller.getAgendaTypes();
        assertEquals(1, ServerSession.server.count("agendatypes"));
        // Sixteen minutes old is past expiry, so the read goes back to the server and the count
        // becomes 2.
        ageCacheFiles(16 * 60 * 1000L);
        controller.getAgendaTypes();
        assertEquals(2, ServerSession.server.count("agendatypes"));
    }

    @Test
    public void forcedItemSigningReadGoesToTheServer() {
        // Unforced reads come first, then forced ones; passing true sends both commands to the
        // server again, so each is counted twice.
        controller.getItemSignings(false);
        ItemSigning p1 = controller.getItemSigning("p1", false);
        assertEquals(ItemSigningUser.InitialingState.WAITING, controller.getItemSignings(true).get(0).getUserState());
        controller.getItemSigning("p1", true);
        assertEquals(2, ServerSession.server.count("alleparafen"));
        assertEquals(2, ServerSession.server.count("getparaaf"));
        // The item signing from the earlier unforced read must still have its agenda after the
        // forced reads.
        assertNotNull(p1.getAgenda());
    }

    @Test
    public void meetingsListsAndReportsAreRead() throws Exception {
        // One read each from several repositories against the server's data; the date string is
        // parsed with Locale.US and a fixed pattern.
        assertEquals("a1", controller.getMeetingsOnDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2027-01-15")).get(0).getId());
        RepositoryProvider provider = controller.getRepositoryProvider();
        assertEquals("Actielijst", provider.getContactListRepository().findAll().get(0).getName());
        assertEquals("r1", provider.getSpeakerListRepository().findReports("l1").get(0).getId());
        assertEquals("r1", provider.getMemberListRepository().findById("r1").getId());
        // Report r1's data is read with Onderwerp as the field argument, and the first cell of the
        // first row is checked.
        assertEquals("Agenda opstellen", provider.getCategoryListRepository()
                .fetchReportData("r1", "Onderwerp", true, 1, "", new HashMap<String, String>()).getRows().get(0).get(0));
        assertEquals("e2", provider.getStatusListRepository().findById("e2").getId());
    }
}
