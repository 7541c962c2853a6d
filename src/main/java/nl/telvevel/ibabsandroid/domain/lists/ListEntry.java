/*
 * One row of a list: its id, the owning list, display values keyed by name, and its values grouped
 * per field.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ListEntry implements Serializable {
    @SuppressWarnings("unused")
    static final long serialVersionUID = 3489739847398479823L;

    /**
     * Gson reads this from the JSON key "Values", not from the field name.
     */
    @SerializedName("Values")
    private ArrayList<FieldAndValue> fieldAndValueList;
    private String id;
    /**
     * Package-private with no setter; outside the package only the getter reaches it.
     */
    IBabsList list;
    private HashMap<String, Object> displayValues;

    public String getId() {
        return id;
    }

    public IBabsList getList() {
        return list;
    }

    public HashMap<String, Object> getDisplayValues() {
        return displayValues;
    }

    public ArrayList<FieldAndValue> getFieldAndValueList() {
        return fieldAndValueList;
    }
}
