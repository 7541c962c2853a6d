package nl.telvevel.ibabsandroid.ui.model;

/**
 * Carries one string; setter returns this.
 */
public class StringHolder {

    private String value;

    public String getValue() {
        return value;
    }

    public StringHolder setValue(String value) {
        this.value = value;
        return this;
    }
}
