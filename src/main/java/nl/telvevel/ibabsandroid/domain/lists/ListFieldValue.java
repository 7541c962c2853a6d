/*
 * One value of a list field together with its index; both fields are package-private without
 * setters, and index is boxed so it can be null.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;

public class ListFieldValue implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 5714702370186350918L;

    Integer index;
    String value;

    public Integer getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
