/*
 * Turns a choice in a reference-table spinner into a search condition on the fragment and restarts
 * result loading from page one. Choosing the "-1000" entry removes the field's condition instead
 * of adding one. The chosen position is also stored so that buildSearchFields can restore it when
 * the search fields are rebuilt.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.lists.Field;
import nl.telvevel.ibabsandroid.domain.lists.ReferenceTableEntry;

class ReferenceSpinnerItemListener implements AdapterView.OnItemSelectedListener {
    final ReportViewFragment fragment;
    final Field field;
    final List options;

    ReferenceSpinnerItemListener(ReportViewFragment reportViewFragment, Field field, List options) {
        this.fragment = reportViewFragment;
        this.field = field;
        this.options = options;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Stored before the condition is updated, so a later rebuild reselects this position even
        // when it is the "-1000" entry.
        fragment.spinnerSelections.put(field.getName(), position);
        ReferenceTableEntry value = (ReferenceTableEntry) this.options.get(position);
        // The "-1000" entry is the one buildSearchFields inserts at index 0 of the options, so it
        // stands for "no filter on this field".
        if ("-1000".equals(value.getUniqueId())) {
            fragment.searchConditions.remove(field.getName());
        } else {
            fragment.searchConditions.put(field.getName(), fragment.buildEqualsFilter(value.getUniqueId()));
        }
        // Results are reset before the reload so the table is hidden and allRowsLoaded is cleared
        // before page 1 is requested again.
        fragment.resetResults();
        fragment.reloadFirstPage();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
