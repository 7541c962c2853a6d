package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue "Agendas", job 5: a broadcast document replaces its older copy in the open lists. */
@RunWith(RobolectricTestRunner.class)
public class ReplacementReceiverTest {

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    /**
     * Returns the title of the side-list row whose document has this id. Rows that are not
     * documents are skipped. Null means no row has the id yet.
     */
    private static String titleInSideList(AgendaDocumentListFragment side, String id) {
        for (Object row : AgendaScreens.rows(side)) {
            if (row instanceof Document && ((Document) row).getId().equals(id)) {
                return ((Document) row).getTitle();
            }
        }
        return null;
    }

    @Test
    public void aBroadcastDocumentReplacesItInTheAgendaViewAndTheSideList() throws Exception {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainController.get();
        final AgendaFragment agenda = AgendaScreens.showAgenda(main, "a1", null);

        Document document = AgendaScreens.document("a1", "d2");
        ActivityController<AgendaDocumentActivity> screen = AgendaScreens.openDocument("a1", document);
        final AgendaDocumentListFragment side = (AgendaDocumentListFragment) AgendaScreens.menu(screen.get());
        // The side list must already hold d2, so the broadcast has an older copy there to replace.
        Waiting.until(() -> titleInSideList(side, "d2") != null);

        // The broadcast copy shares only the id and filename with the opened document. The changed
        // title is what tells the two copies apart.
        Document changed = new Document();
        changed.setId("d2");
        changed.setFilename(document.getFilename());
        changed.setTitle("Raadsvoorstel begroting, herzien");
        App.broadcastDocument(changed);

        // Row 2 of the agenda adapter is taken as the agenda item that holds d2 as its first
        // document.
        final AgendaItem item = (AgendaItem) agenda.agendaItemsAdapter.getItem(2);
        Waiting.until(() -> item.getDocuments().get(0).getTitle().endsWith("herzien"));
        Waiting.until(() -> titleInSideList(side, "d2").endsWith("herzien"));
        // One document, not two: the broadcast copy took the old one's place and was not added
        // beside it.
        assertEquals(1, item.getDocuments().size());

        screen.pause().stop().destroy();
        mainController.pause().stop().destroy();
    }
}
