/*
 * Click handler for the stroke custom color grid that applies the tapped hex color as the stroke
 * color, marks it modified, syncs the selection across adapters and refreshes the preview.
 */
package soldebex.PDF.Controls;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

class AnnotationPropertyPopupWindow$18 implements AdapterView.OnItemClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$18(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = this$0.mCustomColorStrokeAdapter.getItem(position);
        this$0.setSelectionForAllAdapter(false, this$0.mCustomColorStrokeAdapter.getItem(position));
        this$0.mColorModified = true;

        try {
            this$0.mColor = Color.parseColor(item);
            this$0.updatePreview();
        } catch (Exception e) {
        }

    }
}
