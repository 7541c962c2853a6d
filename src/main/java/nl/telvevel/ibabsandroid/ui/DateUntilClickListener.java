/*
 * Opens a date picker for the until date of one field's date filter in a report fragment, with a
 * default date preselected.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

import java.util.Calendar;
import java.util.Date;

import nl.telvevel.ibabsandroid.domain.lists.Field;
import nl.telvevel.ibabsandroid.ui.util.DatePickerFragment;

class DateUntilClickListener implements View.OnClickListener {
    final ReportViewFragment fragment;
    final Field field;

    DateUntilClickListener(ReportViewFragment reportViewFragment, Field field) {
        this.fragment = reportViewFragment;
        this.field = field;
    }

    @Override
    public void onClick(View view) {
        // The field must already have an entry in dateFilterDates, keyed by its name; its until
        // date may be null.
        final Date date_until = fragment.dateFilterDates.get(field.getName()).dateUntil;
        // Open a date picker
        final DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(field.getName(), false, date_until);
        // When existing date-until is null and from-date is not null, set new date-until with default 1 day later than from date
        Date date_default = date_until;
        // The default stays as the stored until date when there is one. If there is none but a
        // from date is set, the default is the day after it; if neither is set, the picker gets
        // null.
        if(date_until == null && fragment.dateFilterDates.get(field.getName()).dateFrom != null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fragment.dateFilterDates.get(field.getName()).dateFrom);
            // Calendar.add rolls over, so the last day of a year becomes the first day of the next
            // year.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            date_default = calendar.getTime();
        }
        datePickerFragment.setDate(date_default);
        datePickerFragment.show(fragment.getFragmentManager(), "date_picker");
    }
}
