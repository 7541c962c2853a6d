package soldebex.PDF;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Ends a text search; msg.obj holds a Boolean found flag and the matching Selection.
 */
final class PDFViewCtrl$g extends Handler {
    private final WeakReference<PDFViewCtrl> a;

    public PDFViewCtrl$g(PDFViewCtrl viewCtrl) {
        a = new WeakReference<PDFViewCtrl>(viewCtrl);
    }

    @Override
    public final void handleMessage(Message msg) {
        // This can be null if the reference is no longer valid (already GC'd)
        PDFViewCtrl viewCtrl = a.get();
        if (viewCtrl == null) return;

        Vector m = (Vector) msg.obj;
        boolean found = ((Boolean) m.elementAt(0)).booleanValue();
        PDFViewCtrl.Selection frfSelection = (PDFViewCtrl.Selection) m.elementAt(1);
        synchronized (this) {
            PDFViewCtrl.access$11800(viewCtrl, false);
        }
        if (viewCtrl.bI != null) {
            // Busy-waits on the UI thread until the search thread finishes.
            while (viewCtrl.bI.isAlive())
                ;
        }
        // Clears pending message 0 on bH once the search is over.
        viewCtrl.bH.removeMessages(0);
        if (!found) {
            boolean temp_textSearchCanceled = false;
            boolean temp_textSearchUpward = false;
            // Reads and resets the cancel and upward flags together so one end code is chosen from
            // a consistent pair.
            synchronized (this) {
                if (viewCtrl.aI) {
                    PDFViewCtrl.access$12000(viewCtrl, false);
                    temp_textSearchCanceled = true;
                }
                if (viewCtrl.aJ) {
                    PDFViewCtrl.access$12200(viewCtrl, false);
                    temp_textSearchUpward = true;
                }
            }
            if (viewCtrl.aK != null) {
                // End codes: -1 cancelled, 2 upward, 0 not found, 1 found.
                if (temp_textSearchCanceled) {
                    viewCtrl.aK.onTextSearchEnd(-1);
                } else if (temp_textSearchUpward) {
                    viewCtrl.aK.onTextSearchEnd(2);
                } else {
                    viewCtrl.aK.onTextSearchEnd(0);
                }
            }
        } else {
            viewCtrl.selectWithSelection(frfSelection);

            // In non-continuous modes the layout is rebuilt under lock e before scrolling to the
            // match.
            if (!viewCtrl.isContinuousPagePresentationMode(viewCtrl.ba)) {
                viewCtrl.e.lock();
                viewCtrl.g();
                viewCtrl.e.unlock();
            }
            viewCtrl.scrollTo(viewCtrl.k(), viewCtrl.l());
            viewCtrl.invalidate();
            if (viewCtrl.aK != null)
                viewCtrl.aK.onTextSearchEnd(1);
        }
    }
}
