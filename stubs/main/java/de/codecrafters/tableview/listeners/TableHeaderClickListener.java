// Stand-in for de.codecrafters.tableview (SortableTableView, not on Maven Central): only what the
// app calls. Replaces listeners.TableHeaderClickListener.
package de.codecrafters.tableview.listeners;

/** Told when a header cell is clicked. */
public interface TableHeaderClickListener {
    void onHeaderClicked(int columnIndex);
}
