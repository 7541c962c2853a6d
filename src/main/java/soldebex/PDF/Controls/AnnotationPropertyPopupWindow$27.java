/*
 * Click listener that only marks the thickness as changed by the user; the thickness value itself
 * is set elsewhere.
 */
package soldebex.PDF.Controls;

import android.view.View;

class AnnotationPropertyPopupWindow$27 implements View.OnClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$27(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onClick(View view) {
        this$0.mThicknessModified = true;
    }
}
