/*
 * Pairs one list field with the values a list entry gives for it; both fields are package-private
 * and have no setters.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FieldAndValue implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 50539845834985454L;

    ArrayList<ListFieldValue> values;
    Field listField;

    public List<ListFieldValue> getValues() {
        return values;
    }

    public Field getListField() {
        return listField;
    }
}
