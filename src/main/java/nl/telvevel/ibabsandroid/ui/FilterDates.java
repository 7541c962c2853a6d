package nl.telvevel.ibabsandroid.ui;

import java.io.Serializable;
import java.util.Date;

import nl.telvevel.ibabsandroid.ui.util.DateFormats;

/**
 * Date filter
 */
class FilterDates implements Serializable {
    Date dateFrom;
    Date dateUntil;

    /**
     * Indicates if any of the dates has a value
     *
     * @return True if either date has a value, false otherwise
     */
    public boolean hasValues() {
        // One bound is enough; an open range on the other side is allowed.
        return dateFrom != null || dateUntil != null;
    }

    /**
     * Creates a JSON search condition
     *
     * @return The JSON search condition
     */
    public String makeSearchCondition() {

        StringBuilder builder = new StringBuilder();

        builder.append('[');
        if (dateFrom != null) {
            builder.append('{');
            builder.append("\"operator\": \">=\", \"value\": \"");
            builder.append(DateFormats.formatIsoDate(dateFrom));
            builder.append("\"");
            builder.append('}');
            // The separator is added only when both bounds are present, so the array never has a
            // trailing comma.
            if (dateUntil != null) {
                builder.append(", ");
            }
        }

        if (dateUntil != null) {
            builder.append('{');
            builder.append("\"operator\": \"<=\", \"value\": \"");
            builder.append(DateFormats.formatIsoDate(dateUntil));
            builder.append("\"");
            builder.append('}');
        }

        builder.append(']');

        return builder.toString();

    }
}
