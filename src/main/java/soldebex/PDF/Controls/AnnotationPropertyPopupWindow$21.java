/*
 * Touch listener that applies fill colors while a finger drags over the captured fill custom grid.
 * It finds the cell under the touch point and handles only move events. The no-fill entry maps to
 * color 0, and any other entry is parsed as a hex color. The event is never consumed, so the
 * grid's click and scroll handling still run.
 */
package soldebex.PDF.Controls;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import soldebex.PDF.Utils.ExpandableGridView;

class AnnotationPropertyPopupWindow$21 implements View.OnTouchListener {
    final AnnotationPropertyPopupWindow this$0;
    final ExpandableGridView val$customColorGrid;

    AnnotationPropertyPopupWindow$21(AnnotationPropertyPopupWindow window, ExpandableGridView customColorGrid) {
        this$0 = window;
        val$customColorGrid = customColorGrid;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        // pointToPosition gives -1 off any item, and the bounds check guards against positions
        // past the fill adapter's count.
        int position = val$customColorGrid.pointToPosition((int)x, (int)y);
        if (position > -1 && position < this$0.mCustomColorFillAdapter.getCount()) {
            String item = this$0.mCustomColorFillAdapter.getItem(position);
            // 2 is MotionEvent.ACTION_MOVE
            if (action == 2) {
                this$0.mColorFillModified = true;
                this$0.setSelectionForAllAdapter(true, this$0.mCustomColorFillAdapter.getItem(position));

                try {
                    // The no-fill sentinel is tested before parsing, since it is not a color
                    // string.
                    if (item.equals("no_fill_color")) {
                        this$0.mColorFill = 0;
                    } else {
                        this$0.mColorFill = Color.parseColor(item);
                    }

                    this$0.updatePreview();
                } catch (Exception e) {
                }
            }
        }

        return false;
    }
}
