// Stand-in for de.codecrafters.tableview (SortableTableView, not on Maven Central): only what the
// app calls. Replaces toolkit.TableDataRowColorizers.
package de.codecrafters.tableview.toolkit;

import de.codecrafters.tableview.colorizers.TableDataRowColorizer;

/** Ready-made row colorizers. */
public final class TableDataRowColorizers {

    private TableDataRowColorizers() {
    }

    /** Even rows get evenColor, odd rows oddColor. */
    public static TableDataRowColorizer<Object> alternatingRows(final int evenColor, final int oddColor) {
        return new TableDataRowColorizer<Object>() {
            @Override
            public int getRowColor(int rowIndex, Object rowData) {
                return rowIndex % 2 == 0 ? evenColor : oddColor;
            }
        };
    }
}
