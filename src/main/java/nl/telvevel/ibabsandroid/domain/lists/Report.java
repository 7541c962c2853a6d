package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;

/**
 * One report of a list, from the "reports" reply.
 */
public class Report implements Serializable {

    /**
     * A fixed id lets a cached Report survive a rebuild as long as the field types stay the same.
     */
    @SuppressWarnings("unused")
    static final long serialVersionUID = 2093847209384723L;

    private String id;
    private String name;

    public Report(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
