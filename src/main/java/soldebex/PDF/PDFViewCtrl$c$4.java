package soldebex.PDF;

import android.content.DialogInterface;

/**
 * Empty: AlertDialog already dismisses itself on a negative button click.
 */
final class PDFViewCtrl$c$4 implements DialogInterface.OnClickListener {
    PDFViewCtrl$c$4(PDFViewCtrl$c dialog, PDFViewCtrl viewCtrl) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
