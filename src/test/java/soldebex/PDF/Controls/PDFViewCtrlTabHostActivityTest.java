package soldebex.PDF.Controls;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TabWidget;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.dravanix.ViewIds;
import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.Utils.PDFViewCtrlTabsManager;

/** Job "controls": the tabbed viewer opens files in tabs, switches, keeps each tab's state and closes tabs. */
@RunWith(RobolectricTestRunner.class)
public class PDFViewCtrlTabHostActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void behindKeyCheck() {
        // Every test starts behind the key check.
        BehindKeyCheck.enter();
    }

    @After
    public void leave() {
        // Leaving the key check after each test keeps the state from reaching other tests in the
        // process.
        BehindKeyCheck.leave();
    }

    private String pdf(int pages) throws Exception {
        PDDocument doc = new PDDocument();
        for (int i = 0; i < pages; i++) {
            doc.addPage(new PDPage());
        }
        File f = File.createTempFile("doc", ".pdf", tmp.getRoot());
        doc.save(f);
        doc.close();
        return f.getPath();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The README's example. */
    public static class ViewerActivity extends PDFViewCtrlTabHostActivity {
        @Override protected void onPostCreate(android.os.Bundle state) {
            super.onPostCreate(state);
            // When the key check refuses, the activity is already finishing and no tab is added.
            if (!isFinishing()) addTab(getIntent().getStringExtra("path"), "");   // opens the PDF file in a tab
        }
    }

    @Test
    public void readmeExampleShowsTheRefusalInFrontOfTheKeyCheckAndOpensThePdfBehindIt() throws Exception {
        String path = pdf(3);
        Intent intent = new Intent().putExtra("path", path);
        // Leaves first so the same intent shows the refusal, then enters again to open the viewer.
        BehindKeyCheck.leave();
        assertTrue(Robolectric.buildActivity(ViewerActivity.class, intent).setup().get().isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());

        BehindKeyCheck.enter();
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        idle();
        assertEquals(3, viewer.getCurrentPDFViewCtrlFragment().getPDFDoc().getPageCount());
        // The tabs manager is one per process; removing the tab keeps it out of the other test's
        // tab count.
        PDFViewCtrlTabsManager.getInstance().removeTab(viewer, path); // (one manager per process)
    }

    @Test
    public void tabsOpenSwitchKeepStateAndClose() throws Exception {
        String one = pdf(2);
        String two = pdf(5);
        ActivityController<PDFViewCtrlTabHostActivity> controller =
                Robolectric.buildActivity(PDFViewCtrlTabHostActivity.class).setup();
        PDFViewCtrlTabHostActivity host = controller.get();
        host.addTab(one, "");
        host.addTab(two, "");
        idle();
        assertEquals(2, PDFViewCtrlTabsManager.getInstance().getTabs().size());
        TabWidget strip = host.mTabHost.getTabWidget();
        assertEquals(2, strip.getTabCount());
        // the tab strip shows the titles side by side
        assertTrue(strip.getChildTabViewAt(0).getRight() > 0
                && strip.getChildTabViewAt(1).getLeft() >= strip.getChildTabViewAt(0).getRight());
        // Fetched while tab "one" is first in the strip; it is clicked later, once "one" is the
        // current tab.
        View closeOne = strip.getChildTabViewAt(0).findViewById(ViewIds.tab_pdfviewctrl_close_button);

        host.setCurrentTab(two);
        idle();
        PDFViewCtrlTabFragment tab = host.getCurrentPDFViewCtrlFragment();
        assertEquals(5, tab.getPDFDoc().getPageCount());
        tab.getPDFViewCtrl().setCurrentPage(4);
        PDFDoc open = tab.getPDFDoc();

        // leaving the tab saves its view state
        host.setCurrentTab(one);
        idle();
        assertEquals(2, host.getCurrentPDFViewCtrlFragment().getPDFDoc().getPageCount());
        // Pausing saves the tab states; page 4 was set on "two" before switching away from it.
        controller.pause();
        assertEquals(4, PDFViewCtrlTabsManager.getPDFViewCtrlTabInfo(host, two).lastPage);
        controller.resume();

        // closing the current tab shows the one viewed last
        PDFDoc closed = host.getCurrentPDFViewCtrlFragment().getPDFDoc();
        // Closing the current tab "one" must bring back "two" with its page 4 restored.
        closeOne.performClick();
        idle();
        assertEquals(1, strip.getTabCount());
        assertEquals(1, PDFViewCtrlTabsManager.getInstance().getTabs().size());
        assertEquals(two, host.mTabHost.getCurrentTabTag());
        assertEquals(5, host.getCurrentPDFViewCtrlFragment().getPDFDoc().getPageCount());
        assertEquals(4, host.getCurrentPDFViewCtrlFragment().getPDFViewCtrl().getCurrentPage());
        assertNull(PDFViewCtrlTabsManager.getPDFViewCtrlTabInfo(host, one));
        // the tab kept its open document, with what was not saved in it
        assertSame(open, host.getCurrentPDFViewCtrlFragment().getPDFDoc());
        // the closed tab's viewer is gone: the file opens again from the file
        host.addTab(one, "");
        host.setCurrentTab(one);
        idle();
        assertNotSame(closed, host.getCurrentPDFViewCtrlFragment().getPDFDoc());
    }
}
