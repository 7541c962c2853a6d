/*
 * Handles taps on column headers. Tapping the current sort column flips its direction, and tapping
 * any other column sorts it ascending. The header adapter then shows the new sort, and results
 * reload from page one. The completed column of an action list ignores taps.
 */
package nl.telvevel.ibabsandroid.ui;

class SortHeaderListener implements de.codecrafters.tableview.listeners.TableHeaderClickListener {
    final ReportViewFragment fragment;
    final SortHeaderAdapter adapter;

    SortHeaderListener(ReportViewFragment reportViewFragment, SortHeaderAdapter sortHeaderAdapter) {
        this.fragment = reportViewFragment;
        this.adapter = sortHeaderAdapter;
    }

    @Override
    public void onHeaderClicked(int columnIndex) {
        // The column index maps straight onto the definition's list fields, the same order
        // setupTable uses to build the columns.
        String sortFieldName = fragment.reportDefinition.getListFields().get(columnIndex).getField().getName();
        // The completed column of an action list is not sortable.
        if (fragment.isActionList() && "afgedaan".equals(sortFieldName)) {
            return;
        }

        // For example, tapping the current sort column while ascending switches to descending;
        // tapping a different column always starts ascending.
        if (sortFieldName.equals(fragment.sortField)) {
            fragment.sortAscending = !fragment.sortAscending;
        } else {
            fragment.sortAscending = true;
        }
        fragment.sortField = sortFieldName;
        adapter.setSortColumn(columnIndex, fragment.sortAscending);
        adapter.refreshHeaders();
        // The fragment's sort fields are updated before the reload because loadPage reads them
        // into the request.
        fragment.resetResults();
        fragment.reloadFirstPage();
    }
}
