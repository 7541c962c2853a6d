/*
 * Ends edit mode on every color adapter of the popup first, and only then animates the popup back
 * to view 0.
 */
package soldebex.PDF.Controls;

import android.view.View;

class QuitEditingToViewClickListener implements View.OnClickListener {
    final AnnotationPropertyPopupWindow popup;

    QuitEditingToViewClickListener(AnnotationPropertyPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        this.popup.quitEditingForAllAdapters();
        this.popup.toggleViewWithAnimation(0);
    }
}
