/*
 * Holds a field's base type string. Field compares it case-sensitively against BASE_TYPE_DATE and
 * BASE_TYPE_BOOLEAN to pick date or boolean formatting.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;

public class FieldType implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 9834692987659L;

    public static final String BASE_TYPE_DATE = "date";
    public static final String BASE_TYPE_BOOLEAN = "boolean";

    private String baseType;

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }
}
