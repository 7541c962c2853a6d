/*
 * Wraps a zero-based Calendar month number, orders items by that number, and prints the full month
 * name in the default locale.
 */
package nl.telvevel.ibabsandroid.ui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class item that is used to populate the month list in the AgendaMonthFragment.
 */
class MonthItem implements Comparable {
    private int month;

    @Override
    public int compareTo(Object another) {
        MonthItem other = (MonthItem) another;
        return compareMonth(other);
    }

    public int getMonth() {
        return month;
    }

    final AgendaMonthFragment owner;
    public MonthItem(AgendaMonthFragment agendaMonthFragment, int month) {
        this.owner = agendaMonthFragment;
        this.month = month;
    }

    @Override
    public String toString() {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the month so the calendar cannot roll over: on the 31st,
        // setting February would otherwise yield March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        SimpleDateFormat format = new SimpleDateFormat("MMMM", Locale.getDefault());
        format.setCalendar(calendar);
        return format.format(calendar.getTime());
    }

    public int compareMonth(MonthItem other) {
        // The result is negative, zero or positive as this month comes before, equals or follows
        // the other.
        return this.month - other.getMonth();
    }
}
