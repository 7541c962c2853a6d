/*
 * Handles the popup's dismiss button, which also confirms a color while one is being added. In
 * add-color or add-fill-color mode, it appends the pending color to the matching preset adapter,
 * keeps the control entries at the end, returns to view 0 and logs an analytics event. Otherwise
 * it closes the popup.
 */
package soldebex.PDF.Controls;

import android.view.View;
import android.widget.Toast;

import com.valmelix.logger.AppLog;

import soldebex.PDF.Utils.AnalyticsHandlerAdapter;

class DismissClickListener implements View.OnClickListener {
    final AnnotationPropertyPopupWindow popup;

    DismissClickListener(AnnotationPropertyPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        AppLog.v(AnnotationPropertyPopupWindow.TAG, "btn dismiss clicked");
        if (this.popup.mAddColorMode) {
            // A null or empty pending color leaves the mode on and the screen unchanged, so the
            // click is ignored.
            if (this.popup.mColorToAdd != null && !this.popup.mColorToAdd.isEmpty()) {
                // A duplicate only shows a toast and keeps add mode on, so another color can be
                // picked.
                if (this.popup.mPresetsColorAdapter.contains(this.popup.mColorToAdd)) {
                    Toast.makeText(this.popup.mContext, "Color already exists.", Toast.LENGTH_SHORT).show();
                } else {
                    this.popup.mAddColorMode = false;
                    // The control entries are removed and re-added after the new color so they
                    // stay at the end of the grid.
                    this.popup.mPresetsColorAdapter.remove("add_custom_color");
                    this.popup.mPresetsColorAdapter.remove("remove_custom_color");
                    this.popup.mPresetsColorAdapter.add(this.popup.mColorToAdd);
                    // The add entry comes back only while the list holds fewer than 30 items. For
                    // example, at 29 items it is re-added, giving 30 items plus the remove entry.
                    // At 30 it is left out, which stops further additions.
                    if (this.popup.mPresetsColorAdapter.getCount() < 30) {
                        this.popup.mPresetsColorAdapter.add("add_custom_color");
                    }
                    this.popup.mPresetsColorAdapter.add("remove_custom_color");
                    this.popup.mPresetsColorAdapter.notifyDataSetChanged();

                    this.popup.toggleViewWithAnimation(0);

                    AnalyticsHandlerAdapter.getInstance()
                            .sendEvent(5, "add color to basic view: " + this.popup.mColorToAdd, 1001);
                }
            }
        } else if (this.popup.mAddFillColorMode) {
            if (this.popup.mColorFillToAdd != null && !this.popup.mColorFillToAdd.isEmpty()) {
                if (this.popup.mPresetsColorFillAdapter.contains(this.popup.mColorFillToAdd)) {
                    Toast.makeText(this.popup.mContext, "Color already exists.", Toast.LENGTH_SHORT).show();
                } else {
                    this.popup.mAddFillColorMode = false;
                    // The fill list also carries a no-fill entry. It is re-added after the new
                    // color and before the add and remove entries, so the 30-item check below
                    // counts it too.
                    this.popup.mPresetsColorFillAdapter.remove("no_fill_color");
                    this.popup.mPresetsColorFillAdapter.remove("add_custom_color");
                    this.popup.mPresetsColorFillAdapter.remove("remove_custom_color");
                    this.popup.mPresetsColorFillAdapter.add(this.popup.mColorFillToAdd);
                    this.popup.mPresetsColorFillAdapter.add("no_fill_color");
                    if (this.popup.mPresetsColorFillAdapter.getCount() < 30) {
                        this.popup.mPresetsColorFillAdapter.add("add_custom_color");
                    }
                    this.popup.mPresetsColorFillAdapter.add("remove_custom_color");
                    this.popup.mPresetsColorFillAdapter.notifyDataSetChanged();

                    this.popup.toggleViewWithAnimation(0);

                    AnalyticsHandlerAdapter.getInstance()
                            .sendEvent(5,
                                    "new fill color added to basic view: " + this.popup.mColorFillToAdd, 1001);
                }
            }
        } else {
            this.popup.dismiss();
        }
    }
}
