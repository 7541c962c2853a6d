package soldebex.PDF;

import android.view.View;

/**
 * Runs the password attempt when the positive button is clicked.
 */
final class PDFViewCtrl$c$2$1 implements View.OnClickListener {
    private PDFViewCtrl$c$2 a;
    PDFViewCtrl$c$2$1(PDFViewCtrl$c$2 showListener) {
        a = showListener;
    }
    @Override
    public final void onClick(View view) {
        PDFViewCtrl$c dialog = a.a;
        PDFViewCtrl$c.access$3100(dialog);
    }
}
