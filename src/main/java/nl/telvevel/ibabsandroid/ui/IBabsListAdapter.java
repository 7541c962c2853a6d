/*
 * Adapts IBabsList entries into rows with a title and an arrow, and remembers one selected
 * position for highlighting. The entry with id "-123456789" is drawn differently, with a light
 * background, smaller text and no arrow. Entries with two known names are shown with localized
 * resource strings instead of their raw names.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.lists.IBabsList;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.util.DimensionUtils;

/**
 * Custom list adapter for reports fragment
 */
public class IBabsListAdapter extends ArrayAdapter<IBabsList> {
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public IBabsListAdapter(Context context, final List<IBabsList> reports) {
        // The layout and text view id let ArrayAdapter inflate rows and fill the text view before
        // getView overwrites it.
        super(context, R.layout.default_listitem, R.id.default_list_item_text, reports);
    }

    @Override
    public View getView(final int position, View row, final ViewGroup parent) {
        // Only a fresh row is inflated by the superclass. A recycled row keeps the styling it was
        // last given, so every branch below resets the background, text size and arrow.
        if (row == null) {
            row = super.getView(position, null, parent);
        }

        final TextView textView = (TextView) row.findViewById(R.id.default_list_item_text);

        IBabsList report = getItem(position);
        String name = report.getName();

        if ("Actielijst".equals(report.getName())) {
            name = getContext().getString(R.string.reports__action_items);
        } else if ("Besluitenlijst".equals(report.getName())) {
            name = getContext().getString(R.string.reports__decisions);
        }

        textView.setText(name);
        // Background priority is the "-123456789" entry first, then the selected position, and
        // otherwise the default state-list drawable.
        if ("-123456789".equals(getItem(position).getId())) {
            row.setBackgroundColor(getContext().getResources().getColor(R.color.background_light));
        } else if (position == selectedPosition) {
            row.setBackgroundColor(row.getResources().getColor(R.color.selector_color));
        } else {
            //noinspection deprecation
            row.setBackgroundDrawable(row.getResources().getDrawable(R.drawable.state_list_white_and_selector_no_ripple));
        }
        final View arrow = row.findViewById(R.id.arrow);
        if ("-123456789".equals(getItem(position).getId())) {
            textView.setTextSize(DimensionUtils.dpToPx(4, getContext().getResources()));
            arrow.setVisibility(View.GONE);
        } else {
            // Restores the normal size and the arrow, which a recycled row may have lost when it
            // last showed the "-123456789" entry.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.default_text_size));
            arrow.setVisibility(View.VISIBLE);
        }
        return row;
    }

    /**
     * Stores the position of the selected item
     *
     * @param selectedPosition The index of the selected position
     */
    public void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Get selected position
     *
     * @return The index of the selected position
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
}
