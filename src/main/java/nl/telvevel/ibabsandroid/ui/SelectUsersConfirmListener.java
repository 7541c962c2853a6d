/*
 * Dialog button handler that, when the dialog has a listener, collects the selected ids from the
 * users list and the groups list and passes both lists to that listener.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import nl.telvevel.ibabsandroid.me.R;

class SelectUsersConfirmListener implements DialogInterface.OnClickListener {
    final SelectUsersAndGroupsDialog dialog;
    final View view;

    SelectUsersConfirmListener(SelectUsersAndGroupsDialog selectUsersAndGroupsDialog, View dialogView) {
        this.dialog = selectUsersAndGroupsDialog;
        this.view = dialogView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int m) {
        if (dialog.listener != null) {
            // Each list view is read against its own authorization collection: the users list
            // against employees and the groups list against groups.
            List<String> usersSelection = dialog.getSelectedIds(
                    (ListView) view.findViewById(R.id.listview_users),
                    dialog.authorization.getEmployees()
            );
            List<String> groupSelection = dialog.getSelectedIds(
                    (ListView) view.findViewById(R.id.listview_groups),
                    dialog.authorization.getGroups()
            );
            dialog.listener.onSelected(dialog, usersSelection, groupSelection);
        }
    }
}
