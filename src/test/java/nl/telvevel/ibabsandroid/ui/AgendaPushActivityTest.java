package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.document.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue "Agendas", job 4: the screens a push notification opens. */
@RunWith(RobolectricTestRunner.class)
public class AgendaPushActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server session and logs in; the assertion stops the test at
        // once if the login fails.
        ServerSession.begin();
        assertTrue(ServerSession.login());
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    @Test
    public void anAgendaPushOpensThatAgenda() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgendaPushActivity.class)
                .putExtra("agendaId", "a2");
        ActivityController<AgendaPushActivity> controller =
                Robolectric.buildActivity(AgendaPushActivity.class, intent).setup();
        final AgendaPushActivity push = controller.get();

        // The agenda loads after setup returns, so the wait needs both the fragment and its agenda
        // before the id can be read.
        Waiting.until(() -> AgendaScreens.content(push) instanceof AgendaFragment
                && ((AgendaFragment) AgendaScreens.content(push)).agenda != null);
        assertEquals("a2", ((AgendaFragment) AgendaScreens.content(push)).agenda.getId());
        // The activity runs through its remaining lifecycle here, before tearDown ends the session
        // it used.
        controller.pause().stop().destroy();
    }

    @Test
    public void aDocumentPushOpensThatDocument() throws Exception {
        Document document = AgendaScreens.document("a1", "d2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentPushActivity.class)
                .putExtra("document", document);
        ActivityController<DocumentPushActivity> controller =
                Robolectric.buildActivity(DocumentPushActivity.class, intent).setup();
        final DocumentPushActivity push = controller.get();

        // Both the fragment and its loaded PDF must exist before the document and the action bar
        // title are checked.
        Waiting.until(() -> AgendaScreens.pdf(push) != null && AgendaScreens.pdf(push).pdfViewCtrl.getDoc() != null);
        assertEquals("d2", AgendaScreens.pdf(push).document.getId());
        assertEquals("Raadsvoorstel begroting", push.getSupportActionBar().getTitle());
        controller.pause().stop().destroy();
    }
}
