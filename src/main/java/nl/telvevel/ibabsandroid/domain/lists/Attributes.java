/*
 * Wraps a free-form key/value map for a list or report and derives the searchable field names from
 * one key in it.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Attributes implements Serializable {
    public static final String KEY_SEARCHABLE_FIELDS = "searchablefields";

    @SuppressWarnings("unused")
    static final long serialVersionUID = 340959834798348L;

    private HashMap<String, Object> keyValues;

    public HashMap<String, Object> getKeyValues() {
        return keyValues;
    }

    /**
     * Splits the comma-separated value without trimming: "a,b" gives [a, b], "a, b" gives [a, "
     * b"], and trailing empty pieces are dropped. A missing map or key gives an empty list, and a
     * value that is not a String throws ClassCastException.
     */
    public List<String> determineSearchableFields() {
        List<String> searchableFields = new ArrayList<>();
        if (keyValues != null && keyValues.containsKey(KEY_SEARCHABLE_FIELDS)) {
            String commaSeparatedFieldsNames = (String) keyValues.get(KEY_SEARCHABLE_FIELDS);
            String[] fieldsNames = commaSeparatedFieldsNames.split(",");
            for (String fieldsName : fieldsNames) {
                searchableFields.add(fieldsName);
            }
        }
        return searchableFields;
    }
}
