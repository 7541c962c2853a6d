package soldebex.PDF;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Posts page-change events on the handler's thread; holds the view only weakly so a queued message
 * cannot keep it alive.
 */
final class PDFViewCtrl$b extends Handler {
    private final WeakReference<PDFViewCtrl> a;

    public PDFViewCtrl$b(PDFViewCtrl viewCtrl) {
        a = new WeakReference<PDFViewCtrl>(viewCtrl);
    }

    @Override
    public final void handleMessage(Message msg) {
        // This can be null if the reference is no longer valid (already GC'd)
        PDFViewCtrl viewCtrl = a.get();
        if (viewCtrl == null || viewCtrl.aM == null) return;

        viewCtrl.aO = viewCtrl.getCurrentPage();

        // Pages HAVE NOT CHANGED!!!
        if (viewCtrl.aN == viewCtrl.aO && viewCtrl.aP != -1 && viewCtrl.aP != 1)
            return;

        // Pages HAVE CHANGED!!!
        // Remember previous anchor page before turning pages
        if (viewCtrl.aN != viewCtrl.aO && viewCtrl.aP == 2)
            viewCtrl.aP = 1;
        int prevAnchor = viewCtrl.aN;
        viewCtrl.aN = viewCtrl.aO;
        // State -1 reports once with the old page for both arguments and moves to 0; state 1
        // reports the new page and moves to 2.
        switch (viewCtrl.aP) {
            case -1:
                viewCtrl.aM.onPageChange(prevAnchor, prevAnchor, -1);
                viewCtrl.aP = 0;
                break;

            case 0:
                viewCtrl.aM.onPageChange(prevAnchor, viewCtrl.aO, 0);
                break;

            case 1:
                viewCtrl.aP = 2;
                viewCtrl.aM.onPageChange(viewCtrl.aO, viewCtrl.aO, 1);
                break;

            default:
                break;
        }
    }
}
