/*
 * Animation listener that calls toggleView with the captured value and true only when the
 * animation finishes, so that change waits for the animation to end.
 */
package soldebex.PDF.Controls;

import android.view.animation.Animation;

class AnnotationPropertyPopupWindow$22 implements Animation.AnimationListener {
    final AnnotationPropertyPopupWindow this$0;
    final int val$view;

    AnnotationPropertyPopupWindow$22(AnnotationPropertyPopupWindow window, int view) {
        this$0 = window;
        val$view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this$0.toggleView(this.val$view, true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
