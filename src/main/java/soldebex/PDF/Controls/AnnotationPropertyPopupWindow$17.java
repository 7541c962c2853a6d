/*
 * Touch listener that lets a finger dragged across the custom color grid pick stroke colors
 * continuously. It maps the touch point to a grid cell and applies that cell's color when neither
 * add mode is active. It never consumes the event.
 */
package soldebex.PDF.Controls;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class AnnotationPropertyPopupWindow$17 implements View.OnTouchListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$17(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        // pointToPosition returns -1 when the point is not over an item, and the range check also
        // rejects positions past the adapter count.
        int position = this$0.mCustomColorGrid.pointToPosition((int)x, (int)y);
        if (position > -1 && position < this$0.mCustomColorAdapter.getCount()) {
            String item = this$0.mCustomColorAdapter.getItem(position);
            // 2 is MotionEvent.ACTION_MOVE: dragging over the grid picks colors
            if (!this$0.mAddColorMode && !this$0.mAddFillColorMode && action == 2) {
                this$0.mColorModified = true;
                this$0.setSelectionForAllAdapter(false, this$0.mCustomColorAdapter.getItem(position));

                try {
                    this$0.mColor = Color.parseColor(item);
                    this$0.updatePreview();
                } catch (Exception e) {
                }
            }
        }

        // Returning false lets the grid run its normal touch handling, so a tap still reaches the
        // grid's item click handler.
        return false;
    }
}
