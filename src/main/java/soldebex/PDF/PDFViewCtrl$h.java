package soldebex.PDF;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers a delayed long-press to the view using the stored event G.
 */
final class PDFViewCtrl$h extends Handler {
    private final WeakReference<PDFViewCtrl> a;

    public PDFViewCtrl$h(PDFViewCtrl viewCtrl) {
        a = new WeakReference<PDFViewCtrl>(viewCtrl);
    }

    @Override
    public final void handleMessage(Message msg) {
        // This can be null if the reference is no longer valid (already GC'd)
        PDFViewCtrl viewCtrl = a.get();
        if (viewCtrl == null) return;

        viewCtrl.onLongPress(viewCtrl.G);
        // F is set only on API 18 and above.
        if (Build.VERSION.SDK_INT >= 18) {
            viewCtrl.F = true;
        }
    }
}
