/*
 * Dialog button handler that reports a cancel to the users-and-groups dialog's listener, and does
 * nothing when no listener is set.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;

class SelectUsersCancelListener implements DialogInterface.OnClickListener {
    final SelectUsersAndGroupsDialog dialog;

    SelectUsersCancelListener(SelectUsersAndGroupsDialog selectUsersAndGroupsDialog) {
        this.dialog = selectUsersAndGroupsDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.listener != null) {
            // Just ignore whatever has been selected
            dialog.listener.onCancelled(dialog);
        }
    }
}
