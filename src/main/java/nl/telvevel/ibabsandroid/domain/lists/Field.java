/*
 * Describes one list field, with its id, name, label, type, multivalue and multiline flags,
 * reference table and values, and turns raw string values into display text. toString(String)
 * checks the type through isDateField and isBooleanField, parses dates with dateValue and tests
 * booleans with booleanValue. It takes formats and texts from the App instance. Documents are
 * attached after loading through addDocument.
 */
package nl.telvevel.ibabsandroid.domain.lists;

import timber.log.Timber;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

public class Field implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 65665478931861325L;

    public static final String REFERENCE_TABLE_DOCUMENT = "document";
    public static final String BOOLEAN_TRUE = "true";

    private String id;
    private String name;
    private FieldType fieldType;
    private String label;
    /**
     * Together with referenceTable it decides isMultiDocumentField, and it makes toString split
     * semicolon-separated values onto separate lines.
     */
    private boolean isMultivalue;
    private String referenceTable;
    private boolean isMultiline;

    private List<Value> values;

    /**
     * Filled after loading (addDocument), never read from JSON: transient keeps Gson from
     * reflecting into Document's java.util.Observable base, which a Java 9+ host refuses.
     */
    private transient List<Document> documentList;

    public Field(String idt, String name) {
        this.id = idt;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public List<Document> getDocumentList() {
        return documentList;

    }

    public List<Value> getValues() {
        return values;
    }

    /**
     * Creates the list on first use and returns this so calls can be chained; the same document
     * added twice is kept twice.
     */
    public Field addDocument(Document document) {
        if (documentList == null) {
            documentList = new ArrayList<>();
        }
        documentList.add(document);
        return this;
    }

    public String getReferenceTable() {
        return referenceTable;
    }

    public boolean isMultiline() {
        return isMultiline;
    }

    /**
     * True only for a multivalue field whose reference table is exactly "document"; with the
     * constant first, a null table gives false.
     */
    public boolean isMultiDocumentField() {
        return isMultivalue && REFERENCE_TABLE_DOCUMENT.equals(referenceTable);
    }

    public boolean isDateField() {
        // A null fieldType counts as neither a date nor a boolean field.
        return fieldType != null && FieldType.BASE_TYPE_DATE.equals(fieldType.getBaseType());
    }

    public boolean isBooleanField() {
        return fieldType != null && FieldType.BASE_TYPE_BOOLEAN.equals(fieldType.getBaseType());
    }

    // Formats a raw field value for display; unparsable dates fall through to the text handling.
    public String toString(String value) {
        // Null becomes an empty string with no further formatting.
        if (value == null) {
            value = "";
        } else {
            // A date that parses is reformatted from the date-time format into the date format. If
            // parsing fails, the raw text falls through to the multivalue and escape handling
            // below, because a date field is never a boolean field.
            if (isDateField() && HtmlHelper.isNotEmpty(value)) {
                Date date = dateValue(value);
                if (date != null) {
                    return App.getInstance().getDateFormat().format(date);
                }
            }
            if (isBooleanField()) {
                // Only the exact text "true" shows as yes; "TRUE" or "1" show as no.
                value = App.getInstance().getString(booleanValue(value) ? R.string.yes : R.string.no);
            } else {
                if (isMultivalue) {
                    // For example "a;b" becomes the two lines "a" and "b".
                    value = value.replaceAll(";", "\n");
                }
                // The regex matches a literal backslash followed by n, so that two-character
                // escape in stored text becomes a real line break.
                value = value.replaceAll("\\\\n", "\n");
            }
        }
        return value;
    }

    public boolean booleanValue(String value) {
        return BOOLEAN_TRUE.equals(value);
    }

    public Date dateValue(String value) {
        Date date = null;
        try {
            // Logs a parse error and returns null, so callers must check for null.
            date = App.getInstance().getDateTimeFormat().parse(value);
        } catch (ParseException e) {
            Timber.e(e, e.getMessage());
        }
        return date;
    }
}
