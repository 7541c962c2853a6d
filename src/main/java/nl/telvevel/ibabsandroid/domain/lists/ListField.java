package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;

/**
 * One column of a report definition ("Fields": [{"Field": {...}}]).
 */
public class ListField implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 4209384720938472L;

    /**
     * Has no setter, so only reflection, as by Gson, fills it.
     */
    private Field field;

    public Field getField() {
        return field;
    }
}
