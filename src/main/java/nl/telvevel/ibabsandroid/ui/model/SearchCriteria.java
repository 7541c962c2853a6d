/*
 * Event payload for a date chosen or cleared in a search form. DatePickerFragment and
 * ClearDateListener post it with title set to the date field's name, date set to the picked date
 * (or null when cleared), and enabled carrying the fragment's isDateFrom flag.
 */
package nl.telvevel.ibabsandroid.ui.model;

import java.util.Date;

public class SearchCriteria {

    String title;
    Date date;
    private boolean enabled;

    public Date getDate() {
        return date;
    }

    /**
     * A null date is what ClearDateListener posts to mean the field was cleared.
     */
    public SearchCriteria setDate(Date date) {
        this.date = date;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public SearchCriteria setTitle(String title) {
        this.title = title;
        return this;
    }

    public SearchCriteria setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;

    }

    public boolean isEnabled() {
        return enabled;
    }
}
