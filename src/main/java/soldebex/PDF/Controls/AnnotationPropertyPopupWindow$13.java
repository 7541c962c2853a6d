/*
 * Long-click handler for the stroke preset grid that switches delete mode. The restore entry does
 * nothing, the add entry always leaves editing mode, and any other entry toggles it.
 */
package soldebex.PDF.Controls;

import android.view.View;
import android.widget.AdapterView;

class AnnotationPropertyPopupWindow$13 implements AdapterView.OnItemLongClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$13(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String item = this$0.mPresetsColorAdapter.getItem(position);
        if (!item.equalsIgnoreCase("restore_color")) {
            if (item.equalsIgnoreCase("add_custom_color")) {
                this$0.mPresetsColorAdapter.setEditing(false);
            } else if (this$0.mPresetsColorAdapter.isEditing()) {
                this$0.mPresetsColorAdapter.setEditing(false);
            } else {
                this$0.mPresetsColorAdapter.setEditing(true);
            }
        }

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
