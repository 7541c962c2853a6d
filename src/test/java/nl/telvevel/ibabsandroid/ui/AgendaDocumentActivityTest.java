package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Issue "Meeting documents", job 1: the document screen opened from the agenda view. */
@RunWith(RobolectricTestRunner.class)
public class AgendaDocumentActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
        // Built only after login, so the main screen opens with a session.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the session ends.
        controller.pause().stop().destroy();
        ServerSession.end();
    }

    @Test
    public void aDocumentOfTheAgendaOpensBesideTheAgendaAndTheCloseButtonReturns() throws Exception {
        AgendaFragment agenda = AgendaScreens.showAgenda(main, "a1", null);
        // Row 0 is the description, so row 2 is the second agenda item.
        View item = agenda.agendaItemsAdapter.getView(2, null, agenda.getListView());
        LinearLayout documents = (LinearLayout) item.findViewById(R.id.agendaitem_document_list);
        documents.getChildAt(0).findViewById(R.id.document_title).performClick();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The document screen is started for a result with request code 619. Changing it on either
        // side breaks this check.
        assertEquals(619, started.requestCode);
        ActivityController<AgendaDocumentActivity> screen =
                Robolectric.buildActivity(AgendaDocumentActivity.class, started.intent).setup();
        AgendaDocumentActivity activity = screen.get();
        final DocumentPdfFragment pdf = AgendaScreens.pdf(activity);
        // The PDF loads asynchronously: wait until a document is open.
        Waiting.until(() -> pdf.pdfViewCtrl.getDoc() != null);
        assertEquals("d2", pdf.document.getId());
        assertEquals("Raadsvoorstel begroting", activity.getSupportActionBar().getTitle());

        // The side list: the agenda's items and documents, the open one marked.
        final AgendaDocumentListFragment side = (AgendaDocumentListFragment) AgendaScreens.menu(activity);
        // The side list fills asynchronously.
        Waiting.until(() -> side.adapter.getCount() > 0);
        List<Object> rows = AgendaScreens.rows(side);
        int opened = -1;
        int other = -1;
        // Finds the rows of d2 and d3. If either is absent its index stays -1, and the getView or
        // click on it fails.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof Document) {
                String id = ((Document) rows.get(i)).getId();
                opened = id.equals("d2") ? i : opened;
                other = id.equals("d3") ? i : other;
            }
        }
        View openedRow = side.adapter.getView(opened, null, side.getListView());
        // Only the open document's row carries the selector colour.
        assertEquals(activity.getResources().getColor(R.color.selector_color),
                ((ColorDrawable) openedRow.getBackground()).getColor());

        // After a pause and resume the side list shows the agenda's rows once.
        Object last = rows.get(rows.size() - 1);
        // A pause and resume reloads the list. The wait compares identity, so it ends once the
        // last row is a new object. The equal count then shows the rows were not added twice.
        screen.pause().resume();
        Waiting.until(() -> side.adapter.getItem(side.adapter.getCount() - 1) != last);
        assertEquals(rows.size(), side.adapter.getCount());

        // Clicking d3 switches the open PDF, and the side list's selection follows it.
        AgendaScreens.click(side, other);
        Waiting.until(() -> "d3".equals(pdf.document.getId()) && pdf.pdfViewCtrl.getDoc() != null);
        assertEquals("d3", side.adapter.getSelectedDocumentId());

        // The close button finishes the screen with result code 531.
        activity.findViewById(R.id.home_button).performClick();
        assertEquals(531, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
    }
}
