/*
 * Click handler for the fill preset color grid. It works like the stroke handlers but passes true
 * for the fill side and writes mColorFill. The "no_fill_color" entry stands for no fill: it maps
 * to color 0 and survives editing mode. A tap on a color either removes it, when editing, or
 * applies it as the fill and refreshes the preview.
 */
package soldebex.PDF.Controls;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.valmelix.logger.AppLog;

class AnnotationPropertyPopupWindow$14 implements AdapterView.OnItemClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$14(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String item = this$0.mPresetsColorFillAdapter.getItem(position);
        AppLog.v(AnnotationPropertyPopupWindow.TAG, item);
        if (item.equalsIgnoreCase("add_custom_color")) {
            // true puts the add flow on the fill side, and mColorFillToAdd starts from the custom
            // grid's selection.
            this$0.addColorGridColor(this$0.mPresetsColorFillAdapter, true);
            this$0.mColorFillToAdd = this$0.mCustomColorAdapter.getSelected();
        } else if (item.equalsIgnoreCase("remove_custom_color")) {
            boolean editing = this$0.mPresetsColorFillAdapter.isEditing();
            boolean newEditing = true;
            if (editing) {
                newEditing = false;
            }

            this$0.mPresetsColorFillAdapter.setEditing(newEditing);
        } else if (item.equalsIgnoreCase("restore_color")) {
            this$0.restoreStandardColor(this$0.mPresetsColorFillAdapter, true);
        } else if (this$0.mPresetsColorFillAdapter.isEditing()) {
            // The no-fill entry cannot be deleted, so a tap on it in editing mode does nothing.
            if (!item.equals("no_fill_color")) {
                this$0.removeColorGridColor(this$0.mPresetsColorFillAdapter, position);
            }
        } else {
            // Here the selection is synced before the fill value is set, which is the reverse of
            // the stroke handlers.
            this$0.setSelectionForAllAdapter(true, this$0.mPresetsColorFillAdapter.getItem(position));
            this$0.mColorFillModified = true;
            if (item.equals("no_fill_color")) {
                this$0.mColorFill = 0;
            } else {
                try {
                    this$0.mColorFill = Color.parseColor(item);
                } catch (Exception e) {
                    // A parse failure also yields 0, so a bad entry behaves exactly like choosing
                    // no fill.
                    this$0.mColorFill = 0;
                }
            }

            this$0.updatePreview();
        }

    }
}
