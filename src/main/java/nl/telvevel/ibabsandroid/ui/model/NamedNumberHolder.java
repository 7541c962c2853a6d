/*
 * Chained-setter holder for a name, a number and a description, all null until set.
 */
package nl.telvevel.ibabsandroid.ui.model;

public class NamedNumberHolder {

    private String name;
    /**
     * Boxed Integer, so getNumber can return null; unboxing it to int before setNumber is called
     * throws NullPointerException.
     */
    private Integer number;
    private String description;

    public String getName() {
        return name;
    }

    public NamedNumberHolder setName(String name) {
        this.name = name;
        return this;
    }

    public Integer getNumber() {
        return number;
    }

    public NamedNumberHolder setNumber(Integer number) {
        this.number = number;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public NamedNumberHolder setDescription(String description) {
        this.description = description;
        return this;
    }
}
