/*
 * Dialog button handler that reports a cancel to the shared-annotation dialog's listener; the
 * dialog must have a listener set, since it is called without a check.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;

class SharedAnnotationCancelListener implements DialogInterface.OnClickListener {
    final SharedAnnotationSelectionDialog dialog;

    SharedAnnotationCancelListener(SharedAnnotationSelectionDialog sharedAnnotationSelectionDialog) {
        this.dialog = sharedAnnotationSelectionDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialog.listener.onCancelled(dialog);
    }
}
