/*
 * Static date formatting helpers: a short date in the default locale, a fixed ISO pattern, and a
 * weekday-plus-date form.
 */
package nl.telvevel.ibabsandroid.ui.util;

import android.content.res.Resources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormats {

    /**
     * Created once at class load with the default locale; later locale changes do not affect it.
     */
    static final DateFormat shortDateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    /**
     * Locale.US keeps the ISO output in ASCII digits whatever the device locale is.
     */
    static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Joins the full weekday name, in the locale from the given Resources, with a space and the
     * default-locale medium date from DateFormat.getDateInstance(). The two halves can therefore
     * use different locales.
     */
    public static String formatDayAndDate(final Resources resources, final Date date) {
        final DateFormat dateInstance = DateFormat.getDateInstance();
        final SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("EEEE", resources.getConfiguration().locale);
        return simpleDateFormat.format(date) + ' ' + dateInstance.format(date);
    }

    public static String formatShortDate(final Date date) {
        return shortDateFormat.format(date);
    }

    public static String formatIsoDate(final Date date) {
        return isoDateFormat.format(date);
    }
}
