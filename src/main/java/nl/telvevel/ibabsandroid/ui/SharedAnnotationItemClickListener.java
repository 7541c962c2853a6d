/*
 * Row click handler that toggles the checked flag of the item at the clicked position and has the
 * adapter redraw, so the row takes its new state from the item.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;

class SharedAnnotationItemClickListener implements AdapterView.OnItemClickListener {
    final SharedAnnotationSelectionDialog dialog;

    SharedAnnotationItemClickListener(SharedAnnotationSelectionDialog sharedAnnotationSelectionDialog) {
        this.dialog = sharedAnnotationSelectionDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        dialog.items.get(position).checked = !dialog.items.get(position).checked;
        dialog.adapter.notifyDataSetChanged();
    }
}
