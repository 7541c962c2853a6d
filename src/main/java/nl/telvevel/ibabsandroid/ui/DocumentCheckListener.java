/*
 * Keeps the adapter's set of checked row positions in step with one row's checkbox, then asks the
 * adapter's listener to refresh.
 */
package nl.telvevel.ibabsandroid.ui;

import android.widget.CompoundButton;

import java.util.Set;

class DocumentCheckListener implements CompoundButton.OnCheckedChangeListener {
    final DocumentListAdapter adapter;
    final int position;

    DocumentCheckListener(DocumentListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Set<Integer> checked = adapter.checkedPositions;
        if (isChecked) {
            checked.add(position);
        } else {
            checked.remove(position);
        }
        // The listener is used without a null check, so setListener must have run before any
        // checkbox changes state.
        adapter.listener.refresh();
    }
}
