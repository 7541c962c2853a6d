package soldebex.PDF;

import java.util.Timer;

/**
 * Runs a repeating timer task on the Timer's own thread, not the UI thread; a() stops it.
 */
final class PDFViewCtrl$i {
    final PDFViewCtrl a;
    private Timer b;
    public PDFViewCtrl$i(PDFViewCtrl viewCtrl, long delay, long period) {
        this.a = viewCtrl;
        b = new Timer();
        PDFViewCtrl$i$a r = new PDFViewCtrl$i$a(PDFViewCtrl$i.this);
        b.schedule(r, delay, period);
    }
    public final void a() {
        b.cancel();
    }
}
