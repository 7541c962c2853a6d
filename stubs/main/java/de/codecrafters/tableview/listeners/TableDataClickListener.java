// Stand-in for de.codecrafters.tableview (SortableTableView, not on Maven Central): only what the
// app calls. Replaces listeners.TableDataClickListener.
package de.codecrafters.tableview.listeners;

/** Told when a data row is clicked, with the row's index and data. */
public interface TableDataClickListener<T> {
    void onDataClicked(int rowIndex, T clickedData);
}
