/*
 * Dialog click listener whose callback takes no action, for buttons that need a listener but no
 * effect in the popup.
 */
package soldebex.PDF.Controls;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final AnnotationPropertyPopupWindow popup;

    NoOpDialogClickListener(AnnotationPropertyPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
