package soldebex.PDF;

import android.os.Handler;
import android.os.Message;

import com.valmelix.logger.AppLog;

import java.lang.ref.WeakReference;
import java.util.Vector;

import soldebex.Common.PDFNetException;

/**
 * Handles download progress messages; msg.obj is a Vector of type, doc, progress, max and reason,
 * in that order.
 */
final class PDFViewCtrl$e extends Handler {
    private final WeakReference<PDFViewCtrl> a;

    public PDFViewCtrl$e(PDFViewCtrl viewCtrl) {
        a = new WeakReference<PDFViewCtrl>(viewCtrl);
    }

    @Override
    public final void handleMessage(Message msg) {
        // This can be null if the reference is no longer valid (already GC'd)
        PDFViewCtrl viewCtrl = a.get();
        if (viewCtrl == null) return;

        Vector e = (Vector) msg.obj;
        int type = ((Integer) e.elementAt(0)).intValue();
        long doc = ((Long) e.elementAt(1)).longValue();
        int progressStatus = ((Integer) e.elementAt(2)).intValue();
        int max = ((Integer) e.elementAt(3)).intValue();
        String reason = (String) e.elementAt(4);
        // Type 5 is always handled; the other types go on only when e(doc) accepts the document.
        boolean updateViewCtrl = (type == 5) || viewCtrl.e(doc);
        if (updateViewCtrl) {
            if (type == 0) {
                // bi is kept at most bj, so listeners never get a count above the total.
                viewCtrl.bi += 1;
                if (viewCtrl.bi > viewCtrl.bj)
                    viewCtrl.bi = viewCtrl.bj;
                PDFViewCtrl.access$7300(viewCtrl, doc, progressStatus, max);
            } else if (type == 1)
                PDFViewCtrl.access$8900(viewCtrl, doc, progressStatus, max);
            else if (type == 2)
            {
            }
            else if (type == 3)
                PDFViewCtrl.access$8800(viewCtrl, doc);
            else if (type == 4)
                PDFViewCtrl.access$9400(viewCtrl, doc);
            else if (type == 5) {
            }
            else if (type == 6) {
                PDFViewCtrl.access$10000(viewCtrl, doc);
                // A failure here is logged, and the other listeners are still notified.
                try {
                    PDFViewCtrl.access$5600(viewCtrl);
                } catch (PDFNetException e1) {
                    AppLog.printStackTrace(e1);
                }
            }

            // Type 6 is not sent to the listeners.
            if (((type == 0) || (type == 4) || (type == 2) || (type == 1) || (type == 3) || (type == 5)) && (viewCtrl.aL != null)) {
                viewCtrl.aL.onDownloadEvent(type, progressStatus, viewCtrl.bi, viewCtrl.bj, reason);
            }
            if (((type == 0) || (type == 4) || (type == 2) || (type == 1) || (type == 3) || (type == 5)) && (viewCtrl.aX != null)) {
                viewCtrl.aX.onDocumentDownloadEvent(type, progressStatus, viewCtrl.bi, viewCtrl.bj, reason);
            }

            // At most one delayed message 0 is queued, so bursts of events share one follow-up 200
            // ms later.
            if (!viewCtrl.bu.hasMessages(0)) {
                viewCtrl.bu.sendEmptyMessageDelayed(0, 200L);
            }
        }
    }
}
