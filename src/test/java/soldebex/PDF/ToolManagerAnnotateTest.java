package soldebex.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import soldebex.PDF.Annots.FreeText;
import soldebex.PDF.Annots.Ink;
import soldebex.PDF.Annots.Text;
import soldebex.PDF.Annots.TextMarkup;
import soldebex.PDF.Tools.Pan;
import soldebex.PDF.Tools.ToolManager;

/** Job "annotate": the tools create, change and remove annotations in the document and tell the listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ToolManagerAnnotateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PDFViewCtrl ctrl;
    private ToolManager toolManager;
    private final List<String> events = new ArrayList<String>();
    private final List<String> selectedText = new ArrayList<String>();
    private Annot lastAnnot;

    @Before
    public void open() throws Exception {
        // Two pages, no password.
        File file = TestPdfs.make(tmp.getRoot(), 2, null);
        ctrl = TestPdfs.viewer();
        toolManager = new ToolManager(ctrl);
        toolManager.setAnnotationModificationListener(new ToolManager.AnnotationModificationListener() {
            @Override
            public void annotationAdded(Annot annot, int page) {
                events.add("added " + annot.getType() + " p" + page);
                // The selection is read inside the callback, while it still exists; the highlight
                // checks compare against this text.
                selectedText.add(ctrl.getSelection(page).getAsUnicode());
                lastAnnot = annot;
            }

            @Override
            public void annotationModified(Annot annot, int page) {
                events.add("modified " + annot.getType() + " p" + page);
            }

            @Override
            public void annotationRemoved(Annot annot, int page) {
                events.add("removed " + annot.getType() + " p" + page);
            }
        });
        ctrl.setToolManager(toolManager);
        ctrl.setDoc(new PDFDoc(file.getPath()));
        ctrl.setPageViewMode(PDFViewCtrl.PAGE_VIEW_FIT_WIDTH);
        // Runs the layout and tasks queued by setting the document, so screen conversions in the
        // tests see the final layout.
        TestPdfs.idle();
    }

    private void use(int mode) {
        toolManager.setTool(toolManager.createTool(mode, toolManager.getTool()));
    }

    @Test
    public void inkStrokeBecomesInkAnnotation() {
        use(7);
        TestPdfs.drag(ctrl, TestPdfs.screen(ctrl, 100, 100, 1), TestPdfs.screen(ctrl, 150, 120, 1),
                TestPdfs.screen(ctrl, 200, 100, 1));

        assertEquals("[added 14 p1]", events.toString());
        Ink ink = new Ink(ctrl.getDoc().getPage(1).getAnnot(0));
        assertEquals(1, ink.getPathCount());
        // At least the three dragged points; the tool may record more.
        assertTrue(ink.getPointCount(0) >= 3);
        // Page and screen points go through float rounding, hence the tolerance.
        assertEquals(100, ink.GetPoint(0, 0).x, 1);
        // The wider tolerance allows for a rect that is padded around the stroke.
        assertEquals(200, ink.getRect().getX2(), 5);
        assertEquals(1.0, ink.getColorAsRGB().get(0), 1e-6);
    }

    @Test
    public void dragOverTextHighlightsIt() {
        use(18);
        // The text starts at x 50, and 3 above the baseline lies inside a 12 pt glyph box; ending
        // at x 118 covers "Page 1 quick".
        TestPdfs.drag(ctrl, TestPdfs.screen(ctrl, 50, TestPdfs.TEXT_Y + 3, 1),
                TestPdfs.screen(ctrl, 118, TestPdfs.TEXT_Y + 3, 1));

        assertEquals("[added 8 p1]", events.toString());
        assertEquals("Page 1 quick", selectedText.get(0).trim());
        TextMarkup markup = new TextMarkup(lastAnnot);
        assertEquals(1, markup.getQuadPointCount());
        // The quad's lower edge should sit near the baseline, within 4 points.
        assertEquals(TestPdfs.TEXT_Y, markup.getQuadPoint(0).p3.y, 4);
        assertEquals("Page 1 quick", markup.getContents().trim());
        assertEquals(1, ctrl.getDoc().getPage(1).getNumAnnots());

        // After the add the default tool is back: the same drag makes nothing.
        TestPdfs.drag(ctrl, TestPdfs.screen(ctrl, 50, TestPdfs.TEXT_Y + 3, 1),
                TestPdfs.screen(ctrl, 118, TestPdfs.TEXT_Y + 3, 1));
        assertEquals("[added 8 p1]", events.toString());

        // A drag from the left margin to past the line's end, a little below it, highlights the whole line.
        use(18);
        // Starts left of the first glyph and ends past the last, slightly below the line, yet
        // still selects exactly that one line.
        TestPdfs.drag(ctrl, TestPdfs.screen(ctrl, 5, TestPdfs.TEXT_Y + 3, 1),
                TestPdfs.screen(ctrl, TestPdfs.PAGE_W - 5, TestPdfs.TEXT_Y - 6, 1));
        assertEquals("Page 1 quick brown fox", selectedText.get(1).trim());
    }

    @Test
    public void tapsPlaceNoteAndFreeTextWithTheirText() {
        use(8);
        TestPdfs.tap(ctrl, TestPdfs.screen(ctrl, 100, 200, 2));
        TestPdfs.answer("remember this");
        use(12);
        TestPdfs.tap(ctrl, TestPdfs.screen(ctrl, 100, 100, 2));
        TestPdfs.answer("typed");

        assertEquals("[added 0 p2, added 2 p2]", events.toString());
        Page page = ctrl.getDoc().getPage(2);
        Text note = new Text(page.getAnnot(0));
        assertEquals("remember this", note.getContents());
        assertEquals(100, note.getRect().getX1(), 1);
        FreeText ft = new FreeText(page.getAnnot(1));
        assertEquals("typed", ft.getContents());
        assertEquals(12, ft.getFontSize(), 1e-6);
    }

    @Test
    public void longPressOnAnnotationEditsOrDeletesIt() {
        use(8);
        float[] at = TestPdfs.screen(ctrl, 100, 200, 1);
        TestPdfs.tap(ctrl, at);
        TestPdfs.answer("first");
        toolManager.setTool(toolManager.createDefaultTool());
        // Slightly right of and below the tap point, where the note placed at (100, 200) should be
        // hit.
        float[] onNote = TestPdfs.screen(ctrl, 105, 190, 1);

        TestPdfs.longPress(ctrl, onNote);
        // Item 1 of the long-press menu asks for new text; the check below relies on that.
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        TestPdfs.answer("second");
        assertEquals("second", ctrl.getDoc().getPage(1).getAnnot(0).getContents());

        TestPdfs.longPress(ctrl, onNote);
        // Item 0 removes the annotation.
        Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        TestPdfs.idle();

        assertEquals("[added 0 p1, modified 0 p1, removed 0 p1]", events.toString());
        assertEquals(0, ctrl.getDoc().getPage(1).getNumAnnots());
    }

    @Test
    public void panBarsSearchAndNavigate() {
        // The manager's first tool must be a Pan, or this cast throws.
        Pan pan = (Pan) toolManager.getTool();
        pan.showNavigationBar();
        TestPdfs.answer("2");
        assertEquals(2, ctrl.getCurrentPage());

        pan.showSearchBar();
        TestPdfs.answer("QUICK brown");
        // A second idle runs what the answer's tasks posted, so the search result has arrived
        // before the checks.
        TestPdfs.idle();
        // it searches from the top; the same text again (in any case) goes on to the next match, a new text from the top
        assertEquals(1, ctrl.getCurrentPage());
        assertEquals("quick brown", ctrl.getSelection(1).getAsUnicode());
        pan.showSearchBar();
        TestPdfs.answer("quick BROWN");
        TestPdfs.idle();
        assertEquals(2, ctrl.getCurrentPage());
        pan.showSearchBar();
        TestPdfs.answer("page 1");
        assertEquals("Page 1", ctrl.getSelection(1).getAsUnicode());
    }
}
