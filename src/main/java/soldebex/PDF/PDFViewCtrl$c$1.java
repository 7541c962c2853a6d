package soldebex.PDF;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Treats the keyboard Done or Enter key as pressing OK in the password dialog.
 */
final class PDFViewCtrl$c$1 implements TextView.OnEditorActionListener {
    private PDFViewCtrl$c a;

    PDFViewCtrl$c$1(PDFViewCtrl$c dialog, PDFViewCtrl viewCtrl) {
        a = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // event is null for IME actions, so the key code is read only when an event is present.
        if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE ||
                ((event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            PDFViewCtrl$c.access$3100(a);

            result = true;
        }
        return result;
    }
}
