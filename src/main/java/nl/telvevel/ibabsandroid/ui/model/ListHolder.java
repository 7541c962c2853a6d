/*
 * Holder for a single IBabsList, null until setList is called; setList returns this.
 */
package nl.telvevel.ibabsandroid.ui.model;

import nl.telvevel.ibabsandroid.domain.lists.IBabsList;

public class ListHolder {

    IBabsList list;

    public IBabsList getList() {
        return list;
    }

    public ListHolder setList(IBabsList list) {
        this.list = list;
        return this;
    }
}
