/*
 * Click handler for the fill custom grid that sets the fill color from the tapped entry, maps
 * "no_fill_color" to 0 for no fill, syncs the fill selection across adapters and refreshes the
 * preview.
 */
package soldebex.PDF.Controls;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class AnnotationPropertyPopupWindow$20 implements AdapterView.OnItemClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$20(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = this$0.mCustomColorFillAdapter.getItem(position);
        this$0.setSelectionForAllAdapter(true, this$0.mCustomColorFillAdapter.getItem(position));
        this$0.mColorFillModified = true;

        try {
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
