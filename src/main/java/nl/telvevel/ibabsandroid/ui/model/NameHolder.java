/*
 * Holder for one name string; setName returns this, and the name is null until set.
 */
package nl.telvevel.ibabsandroid.ui.model;

public class NameHolder {

    private String name;

    public String getName() {
        return name;
    }

    public NameHolder setName(String name) {
        this.name = name;
        return this;
    }
}
