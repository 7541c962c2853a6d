package soldebex.PDF;

import android.content.DialogInterface;

/**
 * Empty on purpose: the real OK handling is attached in onShow.
 */
final class PDFViewCtrl$c$3 implements DialogInterface.OnClickListener {
    PDFViewCtrl$c$3(PDFViewCtrl$c dialog, PDFViewCtrl viewCtrl) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
