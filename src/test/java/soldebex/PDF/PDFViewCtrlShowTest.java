package soldebex.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job "show a document": the viewer opens a document, moves between pages and asks for passwords. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PDFViewCtrlShowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsDocumentFitsWidthAndTurnsPages() throws Exception {
        File file = TestPdfs.make(tmp.getRoot(), 3, null);
        PDFViewCtrl ctrl = TestPdfs.viewer();
        final List<Integer> changes = new ArrayList<Integer>();
        ctrl.setPageChangeListener(new PDFViewCtrl.PageChangeListener() {
            @Override
            public void onPageChange(int oldPage, int curPage, int state) {
                changes.add(curPage);
            }
        });
        // The document is opened from a stream here; the other tests open it from a path.
        PDFDoc doc = new PDFDoc(new FileInputStream(file));
        ctrl.setDoc(doc);
        // update applies fit-width: zoom = view width / page width.
        ctrl.setPageViewMode(PDFViewCtrl.PAGE_VIEW_FIT_WIDTH);
        ctrl.update();
        TestPdfs.idle();

        assertSame(doc, ctrl.getDoc());
        assertEquals(3, ctrl.getPageCount());
        assertEquals(1, ctrl.getCurrentPage());
        assertEquals(ctrl.getWidth() / (double) TestPdfs.PAGE_W, ctrl.getZoom(), 1e-6);

        assertTrue(ctrl.gotoNextPage());
        TestPdfs.frame(ctrl);
        assertEquals(2, ctrl.getCurrentPage());
        assertTrue(ctrl.gotoLastPage());
        // On the last page gotoNextPage returns false and the page stays at 3.
        assertFalse(ctrl.gotoNextPage());
        TestPdfs.idle();
        assertEquals(3, ctrl.getCurrentPage());
        assertTrue(ctrl.gotoPreviousPage());
        TestPdfs.idle();
        assertEquals(2, ctrl.getCurrentPage());
        assertTrue(ctrl.gotoFirstPage());
        TestPdfs.idle();
        assertEquals(1, ctrl.getCurrentPage());
        assertTrue(ctrl.setCurrentPage(3));
        TestPdfs.frame(ctrl);
        assertEquals(3, ctrl.getCurrentPage());
        // The listener's last page is 3, and page 2 was passed on the way.
        assertEquals(3, (int) changes.get(changes.size() - 1));
        assertTrue(changes.contains(2));

        // The page survives pause and resume; destroy detaches the document.
        ctrl.pause();
        ctrl.resume();
        assertEquals(3, ctrl.getCurrentPage());
        ctrl.destroy();
        assertNull(ctrl.getDoc());
    }

    @Test
    public void encryptedDocumentOpensWithItsPassword() throws Exception {
        File file = TestPdfs.make(tmp.getRoot(), 2, "secret");
        PDFViewCtrl ctrl = TestPdfs.viewer();
        PDFDoc doc = new PDFDoc(file.getPath());
        ctrl.setDoc(doc);
        // An encrypted document shows the password dialog and is not attached until the right
        // password is given.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(ctrl.getDoc());

        // A wrong password keeps the dialog open for another try.
        TestPdfs.answer("wrong");
        assertTrue(dialog.isShowing());
        TestPdfs.answer("secret");
        TestPdfs.idle();

        assertFalse(dialog.isShowing());
        assertSame(doc, ctrl.getDoc());
        assertEquals(2, ctrl.getPageCount());
    }

    @Test
    public void threeWrongPasswordsGiveUp() throws Exception {
        File file = TestPdfs.make(tmp.getRoot(), 1, "secret");
        PDFViewCtrl ctrl = TestPdfs.viewer();
        ctrl.setDoc(new PDFDoc(file.getPath()));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        // The first two wrong answers leave the dialog open; the third closes it, leaves no
        // document and shows the failure toast.
        TestPdfs.answer("a");
        TestPdfs.answer("b");
        assertTrue(dialog.isShowing());
        TestPdfs.answer("c");

        assertFalse(dialog.isShowing());
        assertNull(ctrl.getDoc());
        assertEquals("Opening document failed - incorrect password.", ShadowToast.getTextOfLatestToast());
    }
}
