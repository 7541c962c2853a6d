/*
 * Dialog listener that resets one color grid adapter to the standard colors from resources. The
 * colors are followed by the control entries: no-fill when the grid is for fill colors, then add
 * and remove. It clears the adapter, refills it, turns editing off, refreshes the grid and logs an
 * analytics event.
 */
package soldebex.PDF.Controls;

import android.content.DialogInterface;
import android.content.res.TypedArray;

import nl.telvevel.ibabsandroid.me.R;

import java.util.ArrayList;
import java.util.List;

import soldebex.PDF.Utils.AnalyticsHandlerAdapter;
import soldebex.PDF.Utils.ColorPickerGridViewAdapter;
import soldebex.PDF.Utils.Utils;

class RestoreDefaultColorsListener implements DialogInterface.OnClickListener {
    final AnnotationPropertyPopupWindow popup;
    final boolean hasFill;
    final ColorPickerGridViewAdapter adapter;

    RestoreDefaultColorsListener(AnnotationPropertyPopupWindow popup, boolean hasFill, ColorPickerGridViewAdapter adapter) {
        this.popup = popup;
        this.hasFill = hasFill;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TypedArray defColors = this.popup.mContext.getResources().obtainTypedArray(R.array.standard_colors);
        List<String> defColorList = new ArrayList<>();
        for (int i = 0; i < defColors.length(); i++) {
            defColorList.add(defColors.getString(i));
        }

        List<String> needColorList = new ArrayList<>();
        needColorList.addAll(new ArrayList<>(defColorList));

        // The control entries follow the colors, the same layout that DismissClickListener keeps
        // when it inserts a custom color.
        if (this.hasFill) {
            needColorList.add("no_fill_color");
        }
        needColorList.add("add_custom_color");
        needColorList.add("remove_custom_color");
        this.adapter.clear();

        // When Utils.hasHoneycomb() is true, the list goes in with one addAll call. Otherwise each
        // item is added in turn, in the same order.
        if (Utils.hasHoneycomb()) {
            this.adapter.addAll(needColorList);
        } else {
            for (String c : needColorList) {
                this.adapter.add(c);
            }
        }
        // Editing is turned off before the refresh so the redrawn grid shows the reset list in its
        // normal state.
        this.adapter.setEditing(false);
        this.adapter.notifyDataSetChanged();

        AnalyticsHandlerAdapter.getInstance()
                .sendEvent(5,
                        "restore default colors",
                        1001);
    }
}
