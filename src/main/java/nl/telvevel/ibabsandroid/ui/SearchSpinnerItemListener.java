/*
 * Turns a choice in a value spinner into an equals search condition on the fragment and restarts
 * result loading from page one. Choosing the "-1000" placeholder removes the field's condition
 * instead. The position is recorded so buildSearchFields can reselect it on a rebuild.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;
import android.widget.AdapterView;

import nl.telvevel.ibabsandroid.domain.lists.Field;
import nl.telvevel.ibabsandroid.domain.lists.Value;

class SearchSpinnerItemListener implements AdapterView.OnItemSelectedListener {
    final ReportViewFragment fragment;
    final Field field;

    SearchSpinnerItemListener(ReportViewFragment reportViewFragment, Field field) {
        this.fragment = reportViewFragment;
        this.field = field;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        fragment.spinnerSelections.put(field.getName(), position);
        // The position indexes the field's own value list, which buildSearchFields also gave to
        // the spinner adapter, so index 0 is the inserted placeholder.
        Value value = field.getValues().get(position);
        if ("-1000".equals(value.getValue())) {
            fragment.searchConditions.remove(field.getName());
        } else {
            fragment.searchConditions.put(field.getName(), fragment.buildEqualsFilter(value.getValue()));
        }
        // Reset comes before reload so the list is hidden and allRowsLoaded is cleared before page
        // 1 is requested.
        fragment.resetResults();
        fragment.reloadFirstPage();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
