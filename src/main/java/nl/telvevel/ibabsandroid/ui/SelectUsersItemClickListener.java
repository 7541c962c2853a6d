/*
 * Row click handler that flips the check mark on the clicked row's text view and then asks the
 * adapter to redraw.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

class SelectUsersItemClickListener implements AdapterView.OnItemClickListener {
    final SelectUsersAndGroupsDialog dialog;
    final ArrayAdapter adapter;

    SelectUsersItemClickListener(SelectUsersAndGroupsDialog selectUsersAndGroupsDialog, ArrayAdapter adapter) {
        this.dialog = selectUsersAndGroupsDialog;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);
        // The new state is taken from the view's current check mark and written back only to that
        // view; this handler stores it nowhere else.
        boolean checked = !text.isChecked();
        text.setChecked(checked);
        adapter.notifyDataSetChanged();
    }
}
