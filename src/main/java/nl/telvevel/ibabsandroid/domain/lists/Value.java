package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;

/**
 * One choice of a field's value list ("Values": [{"Value", "Label"}]); shown by its label in the
 * search spinners.
 */
public class Value implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 1029384729384L;

    private String value;
    private String label;

    public Value(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The spinner shows toString, so a value without a label appears as an empty entry rather than
     * "null".
     */
    @Override
    public String toString() {
        return label == null ? "" : label;
    }
}
