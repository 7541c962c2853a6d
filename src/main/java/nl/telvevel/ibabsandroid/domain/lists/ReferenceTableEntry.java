/*
 * One entry of a reference table, a unique id with a description, which toString returns for
 * display.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReferenceTableEntry implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 294857028934752345L;

    public static final String EMPTY_PLACEHOLDER_FOR_NO_VALUE_CHOSEN = "-1000";

    private String uniqueId;
    /**
     * Gson maps this from the JSON key named here, not from the field name.
     */
    @SerializedName("omschrijving")
    private String description;

    public ReferenceTableEntry() {
    }

    public ReferenceTableEntry(String aUniqueId) {
        uniqueId = aUniqueId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returns the description as is, which is null when none was set.
        return this.description;
    }
}
