package soldebex.PDF;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Replaces the positive button's click handler once the dialog is shown.
 */
final class PDFViewCtrl$c$2 implements DialogInterface.OnShowListener {
    final PDFViewCtrl$c a;
    PDFViewCtrl$c$2(PDFViewCtrl$c dialog, PDFViewCtrl viewCtrl) {
        a = dialog;
    }

    @Override
    public final void onShow(DialogInterface dlg) {
        // The button exists only after show, so it cannot be wired in the constructor.
        Button posButton = a.a.aW.getButton(DialogInterface.BUTTON_POSITIVE);
        if(posButton != null) {
            posButton.setOnClickListener(new PDFViewCtrl$c$2$1(PDFViewCtrl$c$2.this));
        }
    }
}
