/*
 * Click listener that only sets the popup's thickness-modified flag; any use of that flag happens
 * in the popup.
 */
package soldebex.PDF.Controls;

import android.view.View;

class ThicknessChangeListener implements View.OnClickListener {
    final AnnotationPropertyPopupWindow popup;

    ThicknessChangeListener(AnnotationPropertyPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        this.popup.mThicknessModified = true;
    }
}
