/*
 * Dialog fragment that shows a DatePickerDialog starting at a given date, or today when none is
 * given, and posts a SearchCriteria on the event bus when a date is picked. A neutral clear button
 * posts the same event with a null date through ClearDateListener. The field name, from-flag and
 * date travel in a Bundle: newInstance writes them as arguments, onSaveInstanceState writes them
 * again, and onCreateDialog reads from saved state first and from arguments otherwise.
 */
package nl.telvevel.ibabsandroid.ui.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.SearchCriteria;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Package-private so ClearDateListener can read this and isDateFrom directly.
     */
    String dateFieldName;
    boolean isDateFrom;
    private Date date;

    /**
     * The date may be null; the picker then opens on the current day. The keys here must match
     * those read in onCreateDialog.
     */
    public static DatePickerFragment newInstance(final String dateFieldName, final boolean isDateFrom, final
    Date date) {
        final Bundle arguments = new Bundle();
        arguments.putString("dateFieldName", dateFieldName);
        arguments.putBoolean("isDateFrom", isDateFrom);
        arguments.putSerializable("date", date);
        final DatePickerFragment datePickerFragment = new DatePickerFragment();
        datePickerFragment.setArguments(arguments);

        return datePickerFragment;
    }

    /**
     * Saves the current fields under the same keys as the arguments, so a recreated dialog
     * restores them, including a date changed through setDate.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dateFieldName", dateFieldName);
        outState.putBoolean("isDateFrom", isDateFrom);
        outState.putSerializable("date", date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes priority over the original arguments. Because the keys are shared,
        // either bundle can be read the same way.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        dateFieldName = savedInstanceState.getString("dateFieldName");
        isDateFrom = savedInstanceState.getBoolean("isDateFrom");
        date = (Date) savedInstanceState.getSerializable("date");

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // With a null date the Calendar keeps the current time, so the picker shows today.
        if (date != null) {
            c.setTimeInMillis(date.getTime());
        }

        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so no
        // conversion is needed.
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // The neutral button is what triggers the clear event; the positive button ends in
        // onDateSet.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.date_picker__clear),
            new ClearDateListener(this));
        return datePickerDialog;
    }

    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        // Post the chosen date for the named field
        if (!HtmlHelper.isEmpty(dateFieldName)) {
            final Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            EventBusHolder.getBus().post(
                new SearchCriteria().setDate(calendar.getTime()).setTitle(dateFieldName).setEnabled(isDateFrom));
        }
    }

    /**
     * onCreateDialog overwrites this field from its bundle, so a value set here takes effect only
     * if set after the dialog is created, in which case onSaveInstanceState stores it.
     */
    public void setDate(final Date date) {
        this.date = date;
    }
}
