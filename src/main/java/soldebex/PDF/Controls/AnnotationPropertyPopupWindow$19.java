/*
 * Touch listener that applies stroke colors while a finger drags over the captured stroke custom
 * grid. Unlike the general custom grid listener, it does not check either add mode. Only move
 * events change the color, and the event is never consumed, so taps still reach the click handler.
 */
package soldebex.PDF.Controls;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import soldebex.PDF.Utils.ExpandableGridView;

class AnnotationPropertyPopupWindow$19 implements View.OnTouchListener {
    final AnnotationPropertyPopupWindow this$0;
    final ExpandableGridView val$customColorGrid;

    AnnotationPropertyPopupWindow$19(AnnotationPropertyPopupWindow window, ExpandableGridView customColorGrid) {
        this$0 = window;
        val$customColorGrid = customColorGrid;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        // The cell is looked up in the captured grid rather than in mCustomColorGrid; a point off
        // any item gives -1 and is skipped.
        int position = val$customColorGrid.pointToPosition((int)x, (int)y);
        if (position > -1 && position < this$0.mCustomColorStrokeAdapter.getCount()) {
            String item = this$0.mCustomColorStrokeAdapter.getItem(position);
            // 2 is MotionEvent.ACTION_MOVE
            if (action == 2) {
                this$0.mColorModified = true;
                this$0.setSelectionForAllAdapter(false, this$0.mCustomColorStrokeAdapter.getItem(position));

                try {
                    this$0.mColor = Color.parseColor(item);
                    this$0.updatePreview();
                } catch (Exception e) {
                }
            }
        }

        // false keeps the grid's own scrolling and click handling working.
        return false;
    }
}
