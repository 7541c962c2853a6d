/*
 * Dialog button listener that posts a SearchCriteria with a null date, telling subscribers the
 * date field of the given DatePickerFragment was cleared.
 */
package nl.telvevel.ibabsandroid.ui.util;

import android.content.DialogInterface;

import nl.telvevel.ibabsandroid.ui.model.SearchCriteria;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

class ClearDateListener implements DialogInterface.OnClickListener {

    /**
     * Used to read dateFieldName and isDateFrom at click time; onCreateDialog has filled them by
     * then.
     */
    final DatePickerFragment fragment;

    ClearDateListener(final DatePickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Title is the field name and enabled is the isDateFrom flag, matching what onDateSet
        // posts, so subscribers can route both events the same way.
        EventBusHolder.getBus().post(
            new SearchCriteria().setDate(null).setTitle(fragment.dateFieldName).setEnabled(fragment.isDateFrom));
    }
}
