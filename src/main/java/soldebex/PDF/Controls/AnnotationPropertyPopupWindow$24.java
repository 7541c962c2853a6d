/*
 * Click listener that only marks the opacity as changed by the user; the opacity value itself is
 * set elsewhere.
 */
package soldebex.PDF.Controls;

import android.view.View;

class AnnotationPropertyPopupWindow$24 implements View.OnClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$24(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onClick(View view) {
        this$0.mOpacityModified = true;
    }
}
