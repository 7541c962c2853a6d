package soldebex.PDF;

import java.util.TimerTask;

/**
 * Frees bitmap k under lock f, then calls access$13500 after the lock is released.
 */
final class PDFViewCtrl$i$a extends TimerTask {
    private PDFViewCtrl$i a;
    PDFViewCtrl$i$a(PDFViewCtrl$i owner) {
        this.a = owner;
    }
    @Override
    public final void run() {
        a.a.f.lock();
        if (a.a.k != null) {
            // The reference is cleared right after recycle so no one can draw the freed bitmap.
            a.a.k.recycle();
            PDFViewCtrl.access$6700(a.a, null);
        }
        PDFViewCtrl.access$6600(a.a, 0);
        a.a.f.unlock();
        PDFViewCtrl.access$13500(a.a);
    }
}
