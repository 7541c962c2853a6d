package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.valmelix.FPIntent;

import java.io.File;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.Color;
import nl.telvevel.ibabsandroid.domain.annotation.Rectangle;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.pdf.AnnotationConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import soldebex.PDF.Annot;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.Page;
import soldebex.PDF.Point;
import soldebex.PDF.PDFViewCtrl;
import soldebex.PDF.Annots.Text;
import soldebex.PDF.Tools.ToolManager;

/** Issue "Meeting documents", jobs 2 (annotate and sync) and 5 (document actions). */
@RunWith(RobolectricTestRunner.class)
public class DocumentPdfFragmentTest {

    private ActivityController<AgendaDocumentActivity> screen;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
    }

    @After
    public void tearDown() {
        // Null when a test failed before opening a document; the mail test also reassigns this
        // field, and only the last screen is destroyed here.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        ServerSession.end();
    }

    private DocumentPdfFragment open(String documentId) throws Exception {
        screen = AgendaScreens.openDocument("a1", AgendaScreens.document("a1", documentId));
        return AgendaScreens.pdf(screen.get());
    }

    /** Runs the journal until the server has seen the command n times. */
    /** The mail chooser the document sharer started (request 8653), checked to send. */
    private static ShadowActivity.IntentForResult startedMail(Activity activity) {
        // Activities started with other request codes are skipped. Running out gives null, and the
        // assertion fails.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != 8653);
        assertNotNull("no mail started", started);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, FPIntent.getRealAction(send));
        return started;
    }

    /**
     * The journal service runs on every poll so that queued commands get sent. The final exact
     * count makes a duplicate send fail the test.
     */
    private static void synced(final String command, final int n) throws Exception {
        Waiting.until(() -> {
            ServerSession.runJournalService();
            return ServerSession.server.count(command) >= n;
        });
        assertEquals(n, ServerSession.server.count(command));
    }

    @Test
    public void theToolsAnnotateAndEachAddChangeAndDeleteReachesTheServer() throws Exception {
        DocumentPdfFragment pdf = open("d2");
        Activity activity = screen.get();
        PDFViewCtrl ctrl = pdf.pdfViewCtrl;
        // The menu pane starts closed: the tool buttons are not under it.
        assertFalse(AgendaScreens.drawerOpen(activity));

        AgendaScreens.press(activity.findViewById(R.id.button_pdf_note));
        assertEquals(8, ((ToolManager) ctrl.getToolManager()).getTool().getMode());
        assertFalse(activity.findViewById(R.id.button_pdf_ink).isEnabled());
        AgendaScreens.tap(ctrl, 100, 200, 1);
        // The tap opened the note's text prompt; its text goes in here.
        AgendaScreens.answer("first");
        synced("addannotation", 1);
        Annot note = ctrl.getDoc().getPage(1).getAnnot(0);
        // An annotation added in the app gets a unique ID of 32 characters.
        assertEquals(32, note.getUniqueID().getAsPDFText().length());

        // Back to the default tool after the add, which edits and deletes on a long press.
        assertEquals(ToolManager.e_pan, ((ToolManager) ctrl.getToolManager()).getTool().getMode());
        assertFalse(activity.findViewById(R.id.button_pdf_note).isPressed());
        // (105, 190) lies close to the note placed at (100, 200), so the long press lands on it.
        // In the dialog that follows, item 1 leads to the text prompt and item 0 deletes.
        AgendaScreens.longPress(ctrl, 105, 190, 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        AgendaScreens.answer("second");
        synced("modifyannotation", 1);

        AgendaScreens.longPress(ctrl, 105, 190, 1);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        synced("deleteannotation", 1);
        assertEquals(0, ctrl.getDoc().getPage(1).getNumAnnots());
    }

    @Test
    public void removingAnAnnotationThatCameWithTheFileIsJournaledToo() throws Exception {
        DocumentPdfFragment pdf = open("d2");
        PDFDoc doc = pdf.pdfViewCtrl.getDoc();
        // A note of the file itself: it has no unique ID.
        Annot fromFile = Text.create(doc.getSDFDoc(), new Point(100, 700), "uit het bestand");
        Page page = doc.getPage(1);
        page.annotPushBack(fromFile);
        // The note is pushed and removed directly, then reported by hand the way the viewer would.
        // A delete must still be journaled for an annotation with no unique ID.
        page.annotRemove(page.getNumAnnots() - 1);
        pdf.annotationRemoved(fromFile, 1);
        synced("deleteannotation", 1);
    }

    /** A highlight with a comment, on the server for d2. */
    private static Annotation serversHighlight() throws Exception {
        Annotation highlight = new Annotation();
        // Page 0 here shows as page 1 of the viewer below. The rectangle is in page fractions,
        // read back as x 0.2, y 0.3 and height 0.05.
        highlight.setPageNumber(0);
        highlight.setTextType(0);
        highlight.setRectangle(new Rectangle(0.2, 0.3, 0.4, 0.05));
        highlight.setAreas(new Rectangle[] {new Rectangle(0.2, 0.3, 0.4, 0.05)});
        highlight.setColor(new Color(0, 0, 255));
        highlight.setContents("Zie post 4");
        // The hash is taken after every field is set, because it becomes the annotation's unique
        // ID on the page.
        highlight.setHash(highlight.createHash());
        // The wait for the add to reach the server makes the document open with the highlight
        // already there.
        AgendaScreens.document("a1", "d2").addAnnotation(highlight, false);
        synced("addannotation", 1);
        return highlight;
    }

    @Test
    public void theServersAnnotationsShowInPlaceWhenTheDocumentOpens() throws Exception {
        Annotation highlight = serversHighlight();
        final DocumentPdfFragment pdf = open("d2");
        // Server annotations arrive after the PDF opens, so the count is polled.
        Waiting.until(() -> pdf.pdfViewCtrl.getDoc().getPage(1).getNumAnnots() == 1);
        Annot shown = pdf.pdfViewCtrl.getDoc().getPage(1).getAnnot(0);
        assertEquals(highlight.getHash(), shown.getUniqueID().getAsPDFText());
        Annotation readBack = AnnotationConverter.toAnnotation(shown);
        // The round trip through the PDF annotation is compared within 0.001.
        assertEquals(0.3, readBack.getRectangle().getY(), 0.001);
        assertEquals(0.05, readBack.getRectangle().getHeight(), 0.001);
        assertEquals(0.2, readBack.getRectangle().getX(), 0.001);
        assertEquals(255, readBack.getColor().getB());
        assertEquals("Zie post 4", readBack.getContents());

        // The toolbar's list of annotations, and its search.
        AgendaScreens.press(screen.get().findViewById(R.id.show_annotations));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListView annotations = (ListView) list.findViewById(R.id.annotations_list);
        assertEquals(1, annotations.getAdapter().getCount());
        annotations.performItemClick(annotations.getAdapter().getView(0, null, annotations), 0, 0);
        // Picking an entry closes the list.
        assertFalse(list.isShowing());
        AgendaScreens.press(screen.get().findViewById(R.id.search_pdf));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aBundleKeepsTheToolsDisabled() throws Exception {
        Document bundle = AgendaScreens.document("a1", "d2");
        bundle.setOriginalId("B2");
        screen = AgendaScreens.openDocument("a1", bundle);
        assertFalse(screen.get().findViewById(R.id.button_pdf_highlight).isEnabled());
        assertFalse(screen.get().findViewById(R.id.button_pdf_ink).isEnabled());
    }

    @Test
    public void mailWithAnnotationsHandsACopyToTheChooserAndRemovesItAfterwards() throws Exception {
        // Without the host's managed configuration the four document actions stay hidden.
        int[] actions = {R.id.action_mail_doc, R.id.action_send_annotation,
                R.id.action_send_mail_with_annotation, R.id.action_share_openin};
        DocumentPdfFragment pdf = open("d2");
        RoboMenu menu = new RoboMenu(screen.get());
        // The fragment fills a fresh menu, so visibility reflects the configuration in force at
        // this moment.
        pdf.onCreateOptionsMenu(menu, screen.get().getMenuInflater());
        for (int action : actions) {
            assertFalse(menu.findItem(action).isVisible());
        }
        assertTrue(menu.findItem(R.id.action_share_annotations).isVisible());
        // This screen is destroyed before allowMail restarts the session; the screen opened next
        // is the one tearDown destroys.
        screen.pause().stop().destroy();

        AgendaScreens.allowMail();
        serversHighlight();
        final DocumentPdfFragment shown = open("d2");
        Activity activity = screen.get();
        menu = new RoboMenu(activity);
        shown.onCreateOptionsMenu(menu, activity.getMenuInflater());
        for (int action : actions) {
            assertTrue(menu.findItem(action).isVisible());
        }
        AgendaScreens.installMailApp(activity);
        // Sending the annotations twice reloads them twice; the page still holds each once.
        for (int i = 0; i < 2; i++) {
            // Each send replaces documentAnnotations with a new object, so the wait compares
            // references.
            final Object before = shown.documentAnnotations;
            shadowOf(activity).clickMenuItem(R.id.action_send_annotation);
            Waiting.until(() -> shown.documentAnnotations != before);
        }
        Page page = shown.pdfViewCtrl.getDoc().getPage(1);
        // Two reloads still leave one annotation, so a reload does not add the server's highlight
        // again.
        assertEquals(1, page.getNumAnnots());
        shadowOf(activity).clickMenuItem(R.id.action_send_mail_with_annotation);

        ShadowActivity.IntentForResult started = startedMail(activity);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        final File copy = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(copy.length() > 0);
        // The mailed copy holds the highlight flattened; the open document keeps it as an annotation.
        PDFDoc mailed = new PDFDoc(copy.getPath());
        assertEquals(0, mailed.getPage(1).getNumAnnots());
        assertTrue(mailed.getPDDocument().getPage(0).getResources().getXObjectNames().iterator().hasNext());
        assertEquals(1, page.getNumAnnots());

        // A RESULT_OK for the chooser's request leads to the copy being deleted.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Waiting.until(() -> !copy.exists());
    }

    @Test
    public void aDocumentWithATwoCharacterTitleIsMailedUnderThatTitle() throws Exception {
        AgendaScreens.allowMail();
        Document quarter = AgendaScreens.document("a1", "d2");
        // Two characters are enough for the attachment name to start with the title.
        quarter.setTitle("Q1");
        screen = AgendaScreens.openDocument("a1", quarter);
        Activity activity = screen.get();
        AgendaScreens.installMailApp(activity);
        shadowOf(activity).clickMenuItem(R.id.action_mail_doc);

        Intent send = startedMail(activity).intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File attachment = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(attachment.getName(), attachment.getName().startsWith("Q1"));
        assertTrue(attachment.length() > 0);
    }

    @Test
    public void openInWithoutAnAppForItSaysSo() throws Exception {
        AgendaScreens.allowMail();
        open("d2");
        shadowOf(screen.get()).clickMenuItem(R.id.action_share_openin);

        // The error dialog appears only after the attempt to start an app, so it is polled for.
        Waiting.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(screen.get().getString(R.string.error_failed_intent_external), message.getText().toString());
    }
}
