/*
 * Opens a date picker for the start of a date filter range when the field's start text is tapped,
 * handing the picker the field name and the start date currently stored on the fragment.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

import nl.telvevel.ibabsandroid.domain.lists.Field;
import nl.telvevel.ibabsandroid.ui.util.DatePickerFragment;

class DateFieldClickListener implements View.OnClickListener {
    final ReportViewFragment fragment;
    final Field field;

    DateFieldClickListener(ReportViewFragment reportViewFragment, Field field) {
        this.fragment = reportViewFragment;
        this.field = field;
    }

    @Override
    public void onClick(View view) {
        // The lookup in dateFilterDates relies on buildSearchFields having put a FilterDates entry
        // under this field name before attaching this listener.
        DatePickerFragment.newInstance(field.getName(),
                true, fragment.dateFilterDates.get(field.getName()).dateFrom)
                .show(fragment.getFragmentManager(), "date_picker");
    }
}
