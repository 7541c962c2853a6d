/*
 * Describes a report: its id, the list fields it shows, the owning list, default sort settings,
 * attributes and reference tables keyed by id. Fields come in through addListField and reference
 * tables through addReferenceTable. The remaining fields are package-private and read only through
 * getters.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportDefinition implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 821391684169613L;

    private String id;

    @SerializedName("Fields")
    private ArrayList<ListField> listFields = new ArrayList<>();

    IBabsList list;
    boolean hasDefaultSortField;
    String defaultSortFieldName;
    boolean defaultSortAscending;
    Attributes attributes;
    HashMap<String, List<ReferenceTableEntry>> referenceTables;

    public ReportDefinition(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void addListField(ListField listField) {
        this.listFields.add(listField);
    }

    public ArrayList<ListField> getListFields() {
        return listFields;
    }

    public boolean hasDefaultSortField() {
        return hasDefaultSortField;
    }

    public String getDefaultSortFieldName() {
        return defaultSortFieldName;
    }

    public boolean isDefaultSortAscending() {
        return defaultSortAscending;
    }

    public IBabsList getList() {
        return list;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    /**
     * Null until addReferenceTable first runs or the map is filled from elsewhere in the package.
     */
    public HashMap<String, List<ReferenceTableEntry>> getReferenceTables() {
        return referenceTables;
    }

    /**
     * Creates the map on the first call; a later call with the same id replaces the earlier
     * entries.
     */
    public void addReferenceTable(String referenceTableId, List<ReferenceTableEntry> entries) {
        if (referenceTables == null) {
            referenceTables = new HashMap<>();
        }
        referenceTables.put(referenceTableId, entries);
    }
}
