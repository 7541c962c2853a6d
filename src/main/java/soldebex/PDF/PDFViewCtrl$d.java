package soldebex.PDF;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers the document-loaded callback on the handler's thread; the weak reference lets the view
 * be collected.
 */
final class PDFViewCtrl$d extends Handler {
    private final WeakReference<PDFViewCtrl> a;

    public PDFViewCtrl$d(PDFViewCtrl viewCtrl) {
        a = new WeakReference<PDFViewCtrl>(viewCtrl);
    }

    @Override
    public final void handleMessage(Message msg) {
        // This can be null if the reference is no longer valid (already GC'd)
        PDFViewCtrl viewCtrl = a.get();
        if (viewCtrl == null) return;

        // Check that listener is still looking for events
        if (viewCtrl.aQ != null && viewCtrl.aR) {
            PDFViewCtrl.access$11600(viewCtrl, false);
            viewCtrl.aQ.onDocumentLoaded();
        }
    }
}
