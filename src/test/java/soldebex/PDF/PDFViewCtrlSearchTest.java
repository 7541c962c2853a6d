package soldebex.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job "search and select": text search with its listener, selection of the text under a rectangle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PDFViewCtrlSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PDFViewCtrl ctrl;
    /**
     * Records "start" and "end <result>" in order; results seen: 1 found, 0 nothing found, -1
     * canceled.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void open() throws Exception {
        File file = TestPdfs.make(tmp.getRoot(), 3, null);
        ctrl = TestPdfs.viewer();
        ctrl.setDoc(new PDFDoc(file.getPath()));
        TestPdfs.idle();
        ctrl.setTextSearchListener(new PDFViewCtrl.TextSearchListener() {
            @Override
            public void onTextSearchStart() {
                events.add("start");
            }

            @Override
            public void onTextSearchProgress(int percent) {
            }

            @Override
            public void onTextSearchEnd(int result) {
                events.add("end " + result);
            }
        });
    }

    /**
     * Waits up to 50 rounds of 20 ms, about 1 s, for both events, without failing on timeout. The
     * last idle delivers callbacks that are still pending.
     */
    private void waitForSearchEnd() throws InterruptedException {
        for (int i = 0; i < 50 && events.size() < 2; i++) {
            TestPdfs.idle();
            Thread.sleep(20);
        }
        TestPdfs.idle();
    }

    @Test
    public void findTextSelectsTheMatchesInTurn() throws Exception {
        // The upper-case query still selects the lower-case word on page 1.
        ctrl.findText("BROWN", false, false, false, false);
        waitForSearchEnd();
        assertEquals("[start, end 1]", events.toString());
        assertEquals(1, ctrl.getSelectionBeginPage());
        assertEquals("brown", ctrl.getSelection(1).getAsUnicode());

        events.clear();
        // With these flags the search goes on to the match on page 2 and moves the view there.
        ctrl.findText("brown", true, true, false, false);
        waitForSearchEnd();
        assertEquals("[start, end 1]", events.toString());
        assertEquals(2, ctrl.getCurrentPage());
        assertEquals("brown", ctrl.getSelection(2).getAsUnicode());
    }

    @Test
    public void findTextTellsNothingFound() throws Exception {
        ctrl.findText("zebra", false, false, false, false);
        waitForSearchEnd();
        assertEquals("[start, end 0]", events.toString());
        assertFalse(ctrl.hasSelection());
    }

    @Test
    public void cancelFindTextTellsCanceled() throws Exception {
        ctrl.findText("fox", false, false, false, false);
        // Canceling right after starting still ends with a single end event, with result -1.
        ctrl.cancelFindText();
        waitForSearchEnd();
        assertEquals("[start, end -1]", events.toString());
    }

    @Test
    public void selectGivesTheTextUnderTheRectangle() {
        // select takes screen coordinates, so points on page 1, 2 above the text line and spanning
        // x 93 to 154, are converted first.
        double[] a = ctrl.convPagePtToScreenPt(93, TestPdfs.TEXT_Y + 2, 1);
        double[] b = ctrl.convPagePtToScreenPt(154, TestPdfs.TEXT_Y + 2, 1);
        assertTrue(ctrl.select(a[0], a[1], b[0], b[1]));
        assertTrue(ctrl.hasSelectionOnPage(1));
        assertEquals("quick brown", ctrl.getSelection(1).getAsUnicode().trim());
        double[] quads = ctrl.getSelection(1).getQuads();
        // Eight doubles are one quad of four x,y points: the selection covers a single rectangle.
        assertEquals(8, quads.length);
        ctrl.clearSelection();
        // A cleared selection gives an empty string, not null.
        assertEquals("", ctrl.getSelection(1).getAsUnicode());
    }
}
