/*
 * Click handler for the stroke preset color grid. Special text entries add a custom color, toggle
 * delete mode, or restore the standard colors. While the grid is in editing mode, a tap removes
 * the tapped color. Otherwise the tapped hex string becomes the stroke color, the matching cell is
 * selected in every adapter, and the preview is redrawn.
 */
package soldebex.PDF.Controls;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.valmelix.logger.AppLog;

class AnnotationPropertyPopupWindow$10 implements AdapterView.OnItemClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$10(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = this$0.mPresetsColorAdapter.getItem(position);
        AppLog.v(AnnotationPropertyPopupWindow.TAG, item);
        // Sentinel entries are matched case-insensitively and checked before any color parsing.
        if (item.equalsIgnoreCase("add_custom_color")) {
            // false selects the stroke side; the custom grid's current selection seeds the color
            // that will be added.
            this$0.addColorGridColor(this$0.mPresetsColorAdapter, false);
            this$0.mColorToAdd = this$0.mCustomColorAdapter.getSelected();
        } else if (item.equalsIgnoreCase("remove_custom_color")) {
            boolean editing = this$0.mPresetsColorAdapter.isEditing();
            boolean newEditing = true;
            if (editing) {
                newEditing = false;
            }

            this$0.mPresetsColorAdapter.setEditing(newEditing);
        } else if (item.equalsIgnoreCase("restore_color")) {
            this$0.restoreStandardColor(this$0.mPresetsColorAdapter, false);
        } else if (this$0.mPresetsColorAdapter.isEditing()) {
            this$0.removeColorGridColor(this$0.mPresetsColorAdapter, position);
        } else {
            this$0.mColorModified = true;

            try {
                this$0.mColor = Color.parseColor(item);
            } catch (Exception e) {
                // An unparsable entry falls back to the default stroke color for the current mode
                // rather than keeping the old color.
                this$0.mColor = this$0.getColorDefault(this$0.mAnnotMode);
            }

            this$0.setSelectionForAllAdapter(false, this$0.mPresetsColorAdapter.getItem(position));
            this$0.updatePreview();
        }

    }
}
