package soldebex.PDF;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** Test support: small PDFs made with PDFBox, a viewer in an activity, touch gestures. */
final class TestPdfs {
    static final float PAGE_W = 300;
    static final float PAGE_H = 400;
    /** Baseline of each page's one line of text, in page space. */
    static final float TEXT_Y = 300;

    /** A PDF with one line "Page N quick brown fox" on each page; encrypted when userPassword is set. */
    static File make(File dir, int pages, String userPassword) throws IOException {
        PDDocument doc = new PDDocument();
        for (int i = 1; i <= pages; i++) {
            PDPage page = new PDPage(new PDRectangle(PAGE_W, PAGE_H));
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, 12);
            cs.newLineAtOffset(50, TEXT_Y);
            cs.showText("Page " + i + " quick brown fox");
            cs.endText();
            // The content stream has to be closed before the next page or the save, or the page's
            // text is left unfinished.
            cs.close();
        }
        if (userPassword != null) {
            // PDFBox applies the protection when the document is saved, so this must come before
            // save; the owner password is fixed and only the user password varies.
            doc.protect(new StandardProtectionPolicy("owner", userPassword, new AccessPermission()));
        }
        // The file goes in the given folder, so a TemporaryFolder root removes it after the test.
        File f = File.createTempFile("doc", ".pdf", dir);
        doc.save(f);
        // Closing comes after save; the document cannot be written once closed.
        doc.close();
        return f;
    }

    /** A viewer filling a plain activity, laid out. */
    static PDFViewCtrl viewer() {
        // setup() runs the activity through create, start and resume, so content set on it gets a
        // window and a layout pass.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PDFViewCtrl ctrl = new PDFViewCtrl(activity, null);
        activity.setContentView(ctrl);
        // Lets layout run so the view has a size before page points are turned into screen points.
        idle();
        return ctrl;
    }

    /** A frame of the view drawn, as the device draws after an invalidate. */
    static void frame(PDFViewCtrl ctrl) {
        // Bitmap.createBitmap throws on a zero width or height, which a view not yet laid out
        // would give.
        ctrl.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, ctrl.getWidth()), Math.max(1, ctrl.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Types the text into the latest dialog's text field and presses its OK button. */
    static void answer(String text) {
        // Shows a dialog that the last gesture posted and has not opened yet.
        idle();
        // Assumes a dialog is showing and it is an AlertDialog; otherwise this throws.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        // Throws if the dialog has no text field, since findEdit then gives null.
        findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth first: the first EditText in child order wins, or null when there is none.
     */
    private static android.widget.EditText findEdit(android.view.View v) {
        if (v instanceof android.widget.EditText) {
            return (android.widget.EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.EditText e = findEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Runs only tasks due now; the looper clock does not move.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The screen point of a page point. */
    static float[] screen(PDFViewCtrl ctrl, double x, double y, int page) {
        double[] s = ctrl.convPagePtToScreenPt(x, y, page);
        return new float[] {(float) s[0], (float) s[1]};
    }

    /** A finger going down at the first point, through the others, and up at the last. */
    static void drag(PDFViewCtrl ctrl, float[]... points) {
        // All events share this down time, and each step is 20 ms later, so moves arrive in time
        // order.
        long down = SystemClock.uptimeMillis();
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (int i = 1; i < points.length; i++) {
            ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        // With one point this is a down and an up at the same place; with no points it throws.
        float[] last = points[points.length - 1];
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down + points.length * 20, MotionEvent.ACTION_UP, last[0], last[1], 0));
        idle();
    }

    /** A tap, then time for it to be confirmed as a single tap. */
    static void tap(PDFViewCtrl ctrl, float[] p) {
        long down = SystemClock.uptimeMillis();
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        // 400 ms is past Android's 300 ms double-tap timeout, so the tap cannot turn into a double
        // tap and a pending single-tap confirmation gets to run.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
    }

    /** A finger held down long enough for a long press, then lifted. */
    static void longPress(PDFViewCtrl ctrl, float[] p) {
        long down = SystemClock.uptimeMillis();
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // 600 ms is above the platform's long-press timeout, so the long press fires while the
        // finger is still down.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        // Read after the clock moved, so the up event carries the full hold time.
        long up = SystemClock.uptimeMillis();
        ctrl.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle();
    }

    private TestPdfs() {
    }
}
