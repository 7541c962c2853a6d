package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import de.codecrafters.tableview.TableDataAdapter;
import nl.telvevel.ibabsandroid.domain.lists.Field;
import nl.telvevel.ibabsandroid.domain.lists.ReportData;
import nl.telvevel.ibabsandroid.domain.lists.ReportDefinition;
import nl.telvevel.ibabsandroid.me.R;

/**
 * The rows of a report table: one cell per column of the definition, each value formatted by its
 * field. With the "done" filter (action list) the "afgedaan" column shows a check mark for true.
 */
public class ReportTableAdapter extends TableDataAdapter<ArrayList<String>> {
    private final ArrayList<String> columnNames;
    private final ReportDefinition reportDefinition;
    /**
     * Set by the action list; only then does the "afgedaan" column show check marks.
     */
    private boolean filterDone;

    public ReportTableAdapter(Context context, ArrayList<String> columnNames, ReportDefinition reportDefinition, ReportData reportData) {
        // The rows are copied, so clearing the adapter leaves the fragment's report data alone.
        super(context, new ArrayList<ArrayList<String>>(reportData.getRows()));
        this.columnNames = columnNames;
        this.reportDefinition = reportDefinition;
    }

    public void setFilterDone(boolean filterDone) {
        this.filterDone = filterDone;
    }

    /**
     * Shows the rows of the given data (the pages loaded so far).
     */
    public void setReportData(ReportData reportData) {
        // Appends the rows to those already shown; nothing is cleared first.
        addAll(reportData.getRows());
        notifyDataSetChanged();
    }

    public int getRowCount() {
        return getCount();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getCellText(int rowIndex, int columnIndex) {
        ArrayList<String> row = getRowData(rowIndex);
        // Rows shorter than the column list give null for the missing cells, which the field
        // formats like any other value.
        String value = columnIndex < row.size() ? row.get(columnIndex) : null;
        // Columns map to list fields by index, so the definition needs a field for every column
        // name.
        Field field = reportDefinition.getListFields().get(columnIndex).getField();
        if (filterDone && "afgedaan".equals(columnNames.get(columnIndex))) {
            // U+2713 is a check mark; false leaves the cell empty.
            return field.booleanValue(value) ? "\u2713" : "";
        }
        return field.toString(value);
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        // A new view for each cell; none is reused.
        TextView textView = new TextView(getContext());
        textView.setText(getCellText(rowIndex, columnIndex));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        // Padding is half the text size: 24 px text gets 12 px on every side.
        int padding = (int) getResources().getDimension(R.dimen.small_text_size) / 2;
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }
}
