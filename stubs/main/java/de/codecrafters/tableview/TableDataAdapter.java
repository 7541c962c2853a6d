// Stand-in for de.codecrafters.tableview (SortableTableView, not on Maven Central): only what the
// app calls. Replaces TableDataAdapter: rows of the data ListView, one cell view per column laid
// out by the table's column weights, coloured by the table's row colorizer.
package de.codecrafters.tableview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import de.codecrafters.tableview.colorizers.TableDataRowColorizer;

/** Makes the cells of the data rows. */
public abstract class TableDataAdapter<T> extends ArrayAdapter<T> {
    TableView<T> tableView;

    public TableDataAdapter(Context context, List<T> data) {
        super(context, -1, data);
    }

    public T getRowData(int rowIndex) {
        return getItem(rowIndex);
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(getContext());
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public abstract View getCellView(int rowIndex, int columnIndex, ViewGroup parentView);

    @Override
    public View getView(int rowIndex, View convertView, ViewGroup parent) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        int columns = tableView == null ? 0 : tableView.getColumnCount();
        for (int column = 0; column < columns; column++) {
            View cell = getCellView(rowIndex, column, row);
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    tableView.getColumnWeight(column)));
        }
        TableDataRowColorizer<? super T> colorizer = tableView == null ? null : tableView.getDataRowColorizer();
        if (colorizer != null) {
            row.setBackgroundColor(colorizer.getRowColor(rowIndex, getRowData(rowIndex)));
        }
        return row;
    }
}
