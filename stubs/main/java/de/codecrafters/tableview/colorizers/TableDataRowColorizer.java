// Stand-in for de.codecrafters.tableview (SortableTableView, not on Maven Central): only what the
// app calls. Replaces colorizers.TableDataRowColorizer.
package de.codecrafters.tableview.colorizers;

/** Gives the background colour of a data row. */
public interface TableDataRowColorizer<T> {
    int getRowColor(int rowIndex, T rowData);
}
