/*
 * Ends edit mode on every color adapter of the popup first, and only then animates the popup to
 * view 1.
 */
package soldebex.PDF.Controls;

import android.view.View;

class QuitEditingToSecondViewClickListener implements View.OnClickListener {
    final AnnotationPropertyPopupWindow popup;

    QuitEditingToSecondViewClickListener(AnnotationPropertyPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        this.popup.quitEditingForAllAdapters();
        this.popup.toggleViewWithAnimation(1);
    }
}
