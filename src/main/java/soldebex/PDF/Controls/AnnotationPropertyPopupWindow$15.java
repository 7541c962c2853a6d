/*
 * Long-click handler for the fill preset grid. The restore entry is ignored. The add and no-fill
 * entries always leave editing mode, and any other color toggles editing on or off.
 */
package soldebex.PDF.Controls;

import android.view.View;
import android.widget.AdapterView;

class AnnotationPropertyPopupWindow$15 implements AdapterView.OnItemLongClickListener {
    final AnnotationPropertyPopupWindow this$0;

    AnnotationPropertyPopupWindow$15(AnnotationPropertyPopupWindow window) {
        this$0 = window;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        String item = this$0.mPresetsColorFillAdapter.getItem(position);
        if (!item.equalsIgnoreCase("restore_color")) {
            if (!item.equalsIgnoreCase("add_custom_color") && !item.equalsIgnoreCase("no_fill_color")) {
                if (this$0.mPresetsColorFillAdapter.isEditing()) {
                    this$0.mPresetsColorFillAdapter.setEditing(false);
                } else {
                    this$0.mPresetsColorFillAdapter.setEditing(true);
                }
            } else {
                this$0.mPresetsColorFillAdapter.setEditing(false);
            }
        }

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
