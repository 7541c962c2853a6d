// Stand-in for de.codecrafters.tableview (SortableTableView, not on Maven Central): only what the
// app calls. Replaces TableView: a header row (cells from the header adapter, click listeners per
// column) above a ListView (id table_data_view) of the data adapter's rows, columns sized by
// weight.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.colorizers.TableDataRowColorizer;
import de.codecrafters.tableview.listeners.TableDataClickListener;
import de.codecrafters.tableview.listeners.TableHeaderClickListener;
import nl.telvevel.ibabsandroid.me.R;

public class TableView<T> extends LinearLayout {
    private final LinearLayout headerRow;
    private final ListView dataView;
    private final List<TableHeaderClickListener> headerListeners = new ArrayList<>();
    private final List<TableDataClickListener<T>> dataListeners = new ArrayList<>();
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;
    private TableDataRowColorizer<? super T> rowColorizer;
    private int columnCount;
    private final List<Integer> columnWeights = new ArrayList<>();

    public TableView(Context context) {
        this(context, null);
    }

    /**
     * The tableView_ XML attributes such as tableView_columnCount are not read here, unlike the
     * library, so the column count stays 0 until setColumnCount is called.
     */
    public TableView(Context context, AttributeSet attributes) {
        super(context, attributes);
        setOrientation(VERTICAL);
        headerRow = new LinearLayout(context);
        headerRow.setOrientation(HORIZONTAL);
        addView(headerRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dataView = new ListView(context);
        dataView.setId(R.id.table_data_view);
        dataView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T rowData = dataAdapter.getRowData(position);
                for (TableDataClickListener<T> listener : new ArrayList<>(dataListeners)) {
                    listener.onDataClicked(position, rowData);
                }
            }
        });
        addView(dataView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        while (columnWeights.size() < columnCount) {
            columnWeights.add(1);
        }
        renderHeader();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnWeight(int columnIndex, int weight) {
        columnWeights.set(columnIndex, weight);
        renderHeader();
        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    public int getColumnWeight(int columnIndex) {
        return columnIndex < columnWeights.size() ? columnWeights.get(columnIndex) : 1;
    }

    public void setDataRowColorizer(TableDataRowColorizer<? super T> colorizer) {
        this.rowColorizer = colorizer;
    }

    public TableDataRowColorizer<? super T> getDataRowColorizer() {
        return rowColorizer;
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        renderHeader();
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        dataAdapter.tableView = this;
        dataView.setAdapter(dataAdapter);
    }

    public void addHeaderClickListener(TableHeaderClickListener listener) {
        headerListeners.add(listener);
    }

    public void removeHeaderClickListener(TableHeaderClickListener listener) {
        headerListeners.remove(listener);
    }

    public void addDataClickListener(TableDataClickListener<T> listener) {
        dataListeners.add(listener);
    }

    public void removeDataClickListener(TableDataClickListener<T> listener) {
        dataListeners.remove(listener);
    }

    private void renderHeader() {
        headerRow.removeAllViews();
        if (headerAdapter == null) {
            return;
        }
        for (int column = 0; column < columnCount; column++) {
            View cell = headerAdapter.getHeaderView(column, headerRow);
            final int columnIndex = column;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (TableHeaderClickListener listener : new ArrayList<>(headerListeners)) {
                        listener.onHeaderClicked(columnIndex);
                    }
                }
            });
            headerRow.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, getColumnWeight(column)));
        }
    }
}
