package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;
import java.util.List;

/**
 * One list of the site (e.g. "Actielijst"). Read from the "lists" reply and, with Gson's
 * UPPER_CAMEL_CASE names (Id, Name, SiteId, Label, SearchableFields), as the "List" of a report
 * definition. Ordered by name.
 */
public class IBabsList implements Serializable, Comparable<IBabsList> {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 7230942384723984L;

    private String id;
    private String name;
    private Long siteId;
    private String label;
    private List<Field> searchableFields;

    public IBabsList(String id, String name, Long siteId, String label) {
        this.id = id;
        this.name = name;
        this.siteId = siteId;
        this.label = label;
    }

    /**
     * Only the id is set, so the name is null and this list sorts as if named "".
     */
    public IBabsList(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public List<Field> getSearchableFields() {
        return searchableFields;
    }

    @Override
    public int compareTo(IBabsList other) {
        // A null name counts as "", so unnamed lists sort first. The comparison is case-sensitive,
        // so "actie" sorts after "Zaken".
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        return a.compareTo(b);
    }
}
