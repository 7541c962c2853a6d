/*
 * Robolectric tests for the dialog that picks whose shared annotations the agenda document's PDF
 * view draws. In the helper that sets up a shared note, one user adds and shares an annotation,
 * the journal service uploads it, and the session restarts so the default user opens the same
 * document. The choose helper then opens the dialog from the toolbar button, toggles the first two
 * rows to the wanted state and confirms. The tests check what the page then holds, whether the PDF
 * tools are detached, a dialog with many rows, and a dialog rebuilt from parcelled saved state.
 * The shared screen field is set by the tests or helpers and torn down after each test, before the
 * server session ends.
 */
package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.sharing.ColoredEmployee;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import soldebex.PDF.Page;

/** Issue "Meeting documents", job 3: showing the annotations colleagues shared. */
@RunWith(RobolectricTestRunner.class)
public class SharedAnnotationSelectionDialogTest {

    /**
     * Activity under test; stays null in a test that fails before opening a screen, so tearDown
     * checks it.
     */
    private ActivityController<AgendaDocumentActivity> screen;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Lifecycle steps must run in this order before the session ends, so the activity does
            // no work against a closed session.
            screen.pause().stop().destroy();
        }
        ServerSession.end();
    }

    /**
     * Row 0 is the own annotations and row 1 the colleague's; a row is clicked only when its
     * checked state differs from the wish, so calling this twice with the same wishes changes
     * nothing.
     */
    private static void choose(DocumentPdfFragment pdf, boolean own, boolean colleague) throws Exception {
        pdf.getView().findViewById(R.id.button_pdf_sharedannotations).performClick();
        AgendaScreens.idle();
        final SharedAnnotationSelectionDialog dialog = (SharedAnnotationSelectionDialog)
                pdf.getFragmentManager().findFragmentByTag("selectsharedannotations");
        ListView list = dialog.listView;
        boolean[] wanted = {own, colleague};
        for (int i = 0; i < 2; i++) {
            if (dialog.items.get(i).checked != wanted[i]) {
                // The adapter builds a fresh row view (null convertView) because the click needs a
                // view; the position doubles as the id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AgendaScreens.idle();
    }

    /** Bram notes something on the document and shares his annotations with Anna, who opens it. */
    private Annotation bramSharesANote() throws Exception {
        // Logs in as the sharing user with an explicit server URL, unlike the default login later.
        assertTrue(ServerSession.login("demo", "bram@example.org", "secret2", ServerSession.server.getApiUrl()));
        Document asBram = AgendaScreens.document("a1", "d2");
        Annotation note = new Annotation();
        note.setRectangle(new Rectangle(0.2, 0.3, 0.05, 0.05));
        note.setContents("Vraag over post 4");
        note.setColor(new nl.telvevel.ibabsandroid.domain.annotation.Color(255, 0, 0));
        // The stored hash is what the PDF annotation's unique ID is later compared with.
        note.setHash(note.createHash());
        asBram.addAnnotation(note, false);
        asBram.shareAnnotations(Arrays.asList("u1"), Collections.<String>emptyList());
        // Queued changes reach the server only when the journal service runs; the count proves
        // exactly one share call went out.
        ServerSession.runJournalService();
        assertEquals(1, ServerSession.server.count("sharefileannotations"));

        // Restarting drops the sharing user's session, so the following default login opens the
        // document as the recipient.
        ServerSession.restart();
        assertTrue(ServerSession.login());
        // Kept in the field so tearDown destroys it.
        screen = AgendaScreens.openDocument("a1", AgendaScreens.document("a1", "d2"));
        return note;
    }

    @Test
    public void aColleaguesAnnotationsShowInTheirColourWithTheToolsDetached() throws Exception {
        Annotation note = bramSharesANote();
        DocumentPdfFragment pdf = AgendaScreens.pdf(screen.get());
        assertTrue(pdf.getView().findViewById(R.id.button_pdf_sharedannotations).isEnabled());

        choose(pdf, true, true);
        Page page = pdf.pdfViewCtrl.getDoc().getPage(1);
        assertEquals(1, page.getNumAnnots());
        assertEquals(note.getHash(), page.getAnnot(0).getUniqueID().getAsPDFText());
        // The second row's colour: the dialog's second colour.
        assertEquals(Color.green(Color.GREEN) / 255.0, page.getAnnot(0).getColorAsRGB().get(1), 0.01);
        // A null tool manager means the editing tools are detached while a colleague's annotations
        // are drawn.
        assertNull(pdf.pdfViewCtrl.getToolManager());

        choose(pdf, true, false);
        assertEquals(0, page.getNumAnnots());
        assertNotNull(pdf.pdfViewCtrl.getToolManager());

        // With the colleague's annotations shown, another document from the side list gets the tools back.
        choose(pdf, true, true);
        final AgendaDocumentListFragment side = (AgendaDocumentListFragment) AgendaScreens.menu(screen.get());
        List<Object> rows = AgendaScreens.rows(side);
        for (int i = 0; i < rows.size(); i++) {
            // Every row whose document id is "d3" is clicked; the loop does not stop at the first
            // match.
            if (rows.get(i) instanceof Document && ((Document) rows.get(i)).getId().equals("d3")) {
                AgendaScreens.click(side, i);
            }
        }
        // Switching documents loads asynchronously, so the test waits for both the new id and a
        // loaded PDF.
        Waiting.until(() -> "d3".equals(pdf.document.getId()) && pdf.pdfViewCtrl.getDoc() != null);
        AgendaScreens.press(screen.get().findViewById(R.id.button_pdf_note));
        // Placing a note only works if the tools came back, which the one annotation below proves.
        AgendaScreens.tap(pdf.pdfViewCtrl, 100, 200, 1);
        AgendaScreens.answer("op d3");
        assertEquals(1, pdf.pdfViewCtrl.getDoc().getPage(1).getNumAnnots());
    }

    /** Many colleagues shared: the own annotations, checked below the shown rows, are confirmed unseen. */
    @Test
    public void aCheckedRowThatWasNeverDrawnIsConfirmed() throws Exception {
        assertTrue(ServerSession.login());
        screen = AgendaScreens.openDocument("a1", AgendaScreens.document("a1", "d2"));
        DocumentPdfFragment pdf = AgendaScreens.pdf(screen.get());
        List<Employee> employees = new ArrayList<>();
        // Thirty colleagues plus the own entry make 31 rows, more than the list draws, so the
        // preselected own row at the end is never rendered.
        for (int i = 0; i < 30; i++) {
            employees.add(Employee.createDummy("c" + i, "Collega " + i));
        }
        Employee own = Employee.createDummy("-1", "Eigen annotaties");
        employees.add(own);
        SharedAnnotationSelectionDialog dialog = SharedAnnotationSelectionDialog.newInstance(pdf, employees,
                new ArrayList<>(Arrays.asList(new ColoredEmployee(0, own))));
        dialog.show(pdf.getFragmentManager(), "selectsharedannotations");
        AgendaScreens.idle();
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AgendaScreens.idle();

        // With 31 employees the dialog's colour list must exceed 30 entries.
        assertTrue(dialog.colorList.size() > 30);
        // Only own annotations were confirmed, so the tools stay attached.
        assertNotNull(pdf.pdfViewCtrl.getToolManager());
    }

    /** Opens the dialog, saves and restores the screen through a parcel; returns the restored dialog. */
    private SharedAnnotationSelectionDialog dialogAfterRestore() throws Exception {
        bramSharesANote();
        AgendaScreens.pdf(screen.get()).getView().findViewById(R.id.button_pdf_sharedannotations).performClick();
        AgendaScreens.idle();

        // The system keeps the saved state as a parcel.
        Bundle saved = new Bundle();
        // State is saved after pause and stop, as the system does.
        screen.pause().stop().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // Writing and rereading the bundle through a parcel forces real marshalling, so the
        // restored dialog works on copies instead of the original objects.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The test's class loader is needed to unmarshal the app's Parcelable classes.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        screen.destroy();

        // A new activity with the same intent is built and set up from the restored bundle; its
        // fragment manager recreates the dialog under its tag.
        screen = Robolectric.buildActivity(AgendaDocumentActivity.class, screen.getIntent()).setup(restored);
        final DocumentPdfFragment pdf = AgendaScreens.pdf(screen.get());
        // Annotations and the PDF load asynchronously after restore.
        Waiting.until(() -> pdf.documentAnnotations != null && pdf.pdfViewCtrl.getDoc() != null);
        return (SharedAnnotationSelectionDialog)
                pdf.getFragmentManager().findFragmentByTag("selectsharedannotations");
    }

    @Test
    public void theOpenDialogSurvivesTheScreensStateBeingSavedAndRestored() throws Exception {
        SharedAnnotationSelectionDialog dialog = dialogAfterRestore();
        DocumentPdfFragment pdf = AgendaScreens.pdf(screen.get());
        // The restored dialog still answers the PDF view: confirming the own annotations.
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AgendaScreens.idle();

        // Only own annotations are selected, so the colleague's note is not drawn.
        assertEquals(0, pdf.pdfViewCtrl.getDoc().getPage(1).getNumAnnots());
        assertNotNull(pdf.pdfViewCtrl.getToolManager());
    }

    @Test
    public void aColleagueCanBePickedInTheRestoredDialog() throws Exception {
        SharedAnnotationSelectionDialog dialog = dialogAfterRestore();
        DocumentPdfFragment pdf = AgendaScreens.pdf(screen.get());
        // The restored dialog holds copies of the employees; the lookup still finds Bram's notes.
        ListView list = dialog.listView;
        // Checks row 1, the colleague's entry, in the restored list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AgendaScreens.idle();

        // The single annotation is the colleague's note, found through the copied employee.
        assertEquals(1, pdf.pdfViewCtrl.getDoc().getPage(1).getNumAnnots());
    }
}
