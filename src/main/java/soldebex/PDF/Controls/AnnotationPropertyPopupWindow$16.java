/*
 * Click handler for the custom color grid. It always records the tapped position as selected. In
 * either add mode, the tapped color becomes the pending color to add. Otherwise it is applied
 * directly as the stroke color.
 */
package soldebex.PDF.Controls;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class AnnotationPropertyPopupWindow$16 implements AdapterView.OnItemClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$16(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = this$0.mCustomColorAdapter.getItem(position);
        this$0.mCustomColorAdapter.setSelected(position);
        // Stroke add mode is checked first, so if both flags were set the stroke pending color
        // would win.
        if (this$0.mAddColorMode) {
            this$0.mColorToAdd = item;
        } else if (this$0.mAddFillColorMode) {
            this$0.mColorFillToAdd = item;
        } else {
            this$0.setSelectionForAllAdapter(false, this$0.mCustomColorAdapter.getItem(position));
            this$0.mColorModified = true;

            try {
                this$0.mColor = Color.parseColor(item);
                this$0.updatePreview();
            } catch (Exception e) {
            }
        }

    }
}
