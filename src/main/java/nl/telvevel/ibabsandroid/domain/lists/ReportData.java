package nl.telvevel.ibabsandroid.domain.lists;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The rows of one report page, read by plain Gson from the "data" of the "reportdata" reply:
 * {"rows": [["cell", ...], ...]}; each row holds one cell per field of the report definition.
 */
public class ReportData implements Serializable {

    @SuppressWarnings("unused")
    static final long serialVersionUID = 9283740293847L;

    /**
     * Starts empty, so a reply without "rows" gives no rows rather than null; an explicit null in
     * the reply still overwrites it.
     */
    private ArrayList<ArrayList<String>> rows = new ArrayList<>();

    public ArrayList<ArrayList<String>> getRows() {
        return rows;
    }
}
