package soldebex.PDF.Controls;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dravanix.ViewIds;

import soldebex.PDF.Annot;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.PDFViewCtrl;

/** Job "controls": the thumbnails dialog and the annotation property popup on a small document. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ControlsTest {
    /**
     * The generated PDFs live in a folder that is deleted after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A screen hosting the thumbnails dialog, as the dialog requires. */
    public static class Host extends FragmentActivity implements ThumbnailsViewFragment.ThumbnailsViewFragmentListener {
        /**
         * Counts dismiss callbacks, so a tap can be shown to close the dialog exactly once.
         */
        int dismissed;

        @Override
        public void onThumbnailsViewDialogDismiss() {
            dismissed++;
        }
    }

    /**
     * Builds a PDF of 300 x 400 pt pages, each showing "Page i", so the page order can be read
     * back as text.
     */
    private File pdf(int pages) throws Exception {
        PDDocument doc = new PDDocument();
        for (int i = 1; i <= pages; i++) {
            PDPage page = new PDPage(new PDRectangle(300, 400));
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, 12);
            cs.newLineAtOffset(50, 300);
            cs.showText("Page " + i);
            cs.endText();
            // The content stream is closed before doc.save so the page's text is written into the
            // file.
            cs.close();
        }
        File f = File.createTempFile("doc", ".pdf", tmp.getRoot());
        doc.save(f);
        doc.close();
        return f;
    }

    /**
     * The stripper's page numbers are 1-based and inclusive, so start = end = p extracts page p
     * alone. The text is trimmed to compare with "Page n".
     */
    private static List<String> pageTexts(PDFDoc doc) throws Exception {
        List<String> texts = new ArrayList<String>();
        PDFTextStripper stripper = new PDFTextStripper();
        for (int p = 1; p <= doc.getPageCount(); p++) {
            stripper.setStartPage(p);
            stripper.setEndPage(p);
            texts.add(stripper.getText(doc.getPDDocument()).trim());
        }
        return texts;
    }

    /**
     * Runs the queued main-looper tasks, so shows, clicks and dismissals take effect before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private ThumbnailsViewFragment showThumbnails(Host host, PDFViewCtrl ctrl) {
        ThumbnailsViewFragment f = ThumbnailsViewFragment.newInstance(ctrl);
        f.show(host.getSupportFragmentManager(), "thumbnails");
        idle();
        return f;
    }

    /**
     * The position doubles as the item id; getChildAt(position) relies on every thumbnail being
     * laid out as a child.
     */
    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void thumbnailsJumpDeleteAndMovePages() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PDFViewCtrl ctrl = new PDFViewCtrl(host, null);
        host.setContentView(ctrl);
        ctrl.setDoc(new PDFDoc(pdf(4).getPath()));
        idle();

        // a tap on a thumbnail closes the dialog on that page
        ThumbnailsViewFragment f = showThumbnails(host, ctrl);
        ThumbnailsView grid = (ThumbnailsView) f.getView().findViewById(ViewIds.thumbnails_view);
        assertEquals(4, grid.getAdapter().getCount());
        // Grid positions are zero-based and pages one-based: position 2 is page 3.
        click(grid, 2);
        assertEquals(3, ctrl.getCurrentPage());
        assertEquals(1, host.dismissed);
        // Moves the view to page 4, so the later dismiss can show where page 4 ends up.
        ctrl.findText("Page 4", false, false, false, false);
        idle();
        assertEquals(4, ctrl.getCurrentPage());

        // in editing mode, selected pages are deleted after confirming
        f = showThumbnails(host, ctrl);
        View root = f.getView();
        grid = (ThumbnailsView) root.findViewById(ViewIds.thumbnails_view);
        // Edit mode turns a tap into a selection instead of a jump; position 1 selects page 2.
        root.findViewById(ViewIds.controls_thumbnails_view_button_edit).performClick();
        click(grid, 1);
        root.findViewById(ViewIds.controls_thumbnails_view_delete_button).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Page 1, Page 3, Page 4]", pageTexts(ctrl.getDoc()).toString());

        // dragging the first thumbnail onto the third moves the page there
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        View target = grid.getChildAt(2);
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        grid.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertEquals("[Page 3, Page 4, Page 1]", pageTexts(ctrl.getDoc()).toString());

        // closing the dialog (the view was on page 4) shows page 4's new place; search from the
        // top finds the words on their new pages, before the current page too
        f.dismiss();
        idle();
        // After the move, page 4 sits at position 2, so the viewer shows page 2.
        assertEquals(2, ctrl.getCurrentPage());
        ctrl.findText("Page 3", false, false, false, false);
        idle();
        // The match lies on page 1, before the current page 2, so the search starts from the top.
        assertEquals(1, ctrl.getSelectionBeginPage());
    }

    /**
     * Collects depth first in tree order, so indices into the result follow the layout order.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
        return out;
    }

    @Test
    public void propertyPopupSetsColourOpacityAndThickness() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AnnotationPropertyPopupWindow popup = new AnnotationPropertyPopupWindow(host, Annot.e_FreeText, Color.RED, 0, 2f, 1f);
        popup.showAtLocation(host.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        View root = popup.getContentView();
        List<GridView> grids = find(root, GridView.class, new ArrayList<GridView>());
        // In tree order the first grid holds the stroke presets and the second the fill presets.
        GridView strokePresets = grids.get(0);
        List<RadioGroup> groups = find(root, RadioGroup.class, new ArrayList<RadioGroup>());

        strokePresets.performItemClick(null, 12, 12);
        TabHost tabs = find(root, TabHost.class, new ArrayList<TabHost>()).get(0);
        assertEquals(2, tabs.getTabWidget().getTabCount());   // stroke and fill
        // Switches to the fill tab before picking from the second grid.
        tabs.setCurrentTab(1);
        grids.get(1).performItemClick(null, 1, 1);
        ((RadioButton) groups.get(0).getChildAt(2)).performClick();
        ((RadioButton) groups.get(1).getChildAt(1)).performClick();

        assertEquals(Color.parseColor("#4E7DE9"), popup.getColor());
        assertTrue(popup.isColorModified());
        assertEquals(Color.parseColor("#FFC67B"), popup.getColorFill());
        assertTrue(popup.isColorFillModified());
        assertEquals(4f, popup.getThickness(), 1e-6);
        assertTrue(popup.isThicknessModified());
        assertEquals(0.5f, popup.getOpacity(), 1e-6);
        assertTrue(popup.isOpacityModified());

        // the sliders round to their steps: 4.8 pt to 5 pt, 48 % to 50 %
        List<android.widget.SeekBar> sliders = find(root, android.widget.SeekBar.class, new ArrayList<android.widget.SeekBar>());
        sliders.get(0).setProgress(48);
        sliders.get(1).setProgress(48);
        assertEquals(5f, popup.getThickness(), 1e-6);
        assertEquals(0.5f, popup.getOpacity(), 1e-6);

        // adding a colour to the presets: pick it among the custom colours, then confirm
        int add = popup.mPresetsColorAdapter.getPosition("add_custom_color");
        strokePresets.performItemClick(null, add, add);
        popup.mCustomColorGrid.performItemClick(null, 0, 0);
        List<Button> buttons = find(root, Button.class, new ArrayList<Button>());
        // The last button in tree order confirms in add-colour mode and acts as OK otherwise.
        buttons.get(buttons.size() - 1).performClick();
        assertTrue(!popup.mAddColorMode);
        assertEquals("#FF0000", popup.mPresetsColorAdapter.getItem(popup.mPresetsColorAdapter.getPosition("add_custom_color") - 1));

        // OK closes the popup, and its caller reads the choice
        buttons.get(buttons.size() - 1).performClick();
        assertTrue(!popup.isShowing());
        // The values stay readable after the popup closes.
        assertEquals(5f, popup.getThickness(), 1e-6);
    }
}
