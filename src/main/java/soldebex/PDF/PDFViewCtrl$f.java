package soldebex.PDF;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Passes an error reason, the first element of the Vector in msg.obj, to the error listener.
 */
final class PDFViewCtrl$f extends Handler {
    private final WeakReference<PDFViewCtrl> a;

    public PDFViewCtrl$f(PDFViewCtrl viewCtrl) {
        a = new WeakReference<PDFViewCtrl>(viewCtrl);
    }

    @Override
    public final void handleMessage(Message msg) {
        // This can be null if the reference is no longer valid (already GC'd)
        PDFViewCtrl viewCtrl = a.get();
        if (viewCtrl == null || viewCtrl.aS == null) return;

        Vector errorData = (Vector) msg.obj;
        String reason = (String)errorData.elementAt(0);
        viewCtrl.aS.onErrorReportEvent(reason);
    }
}
