/*
 * Pairs a display text with the ListEntry it belongs to. Both fields start as null, and each
 * setter returns this so they can be chained.
 */
package nl.telvevel.ibabsandroid.ui.model;

import nl.telvevel.ibabsandroid.domain.lists.ListEntry;

public class ListSelection {

    private String text;
    private ListEntry listEntry;

    public ListSelection setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public ListSelection setListEntry(ListEntry listEntry) {
        this.listEntry = listEntry;
        return this;
    }

    public ListEntry getListEntry() {
        return listEntry;
    }

}
