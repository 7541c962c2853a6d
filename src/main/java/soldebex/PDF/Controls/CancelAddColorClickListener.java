/*
 * Handles a cancel click on the popup's add-color screen. It clears whichever add mode is active,
 * checking the stroke color mode first, then switches the popup back to view 0 and sends an
 * analytics event. When neither mode is set, the click does nothing.
 */
package soldebex.PDF.Controls;

import android.view.View;

import soldebex.PDF.Utils.AnalyticsHandlerAdapter;

class CancelAddColorClickListener implements View.OnClickListener {
    final AnnotationPropertyPopupWindow popup;

    CancelAddColorClickListener(AnnotationPropertyPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // The branches are exclusive, so one click clears at most one mode.
        if (this.popup.mAddColorMode) {
            this.popup.mAddColorMode = false;
            this.popup.toggleViewWithAnimation(0);
            AnalyticsHandlerAdapter.getInstance()
                    .sendEvent(5,
                            "cancel add color to basic view",
                            1001);
        } else if (this.popup.mAddFillColorMode) {
            this.popup.mAddFillColorMode = false;
            this.popup.toggleViewWithAnimation(0);
            AnalyticsHandlerAdapter.getInstance()
                    .sendEvent(5,
                            "cancel add fill color to basic view",
                            1001);
        }
    }
}
