package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.ui.sharing.ColoredEmployee;
import nl.telvevel.ibabsandroid.application.AppLogger;

/**
 * On confirm, builds the list of checked employees, each with the color shown for its row.
 */
class SharedAnnotationConfirmListener implements DialogInterface.OnClickListener {
    final SharedAnnotationSelectionDialog dialog;

    SharedAnnotationConfirmListener(SharedAnnotationSelectionDialog sharedAnnotationSelectionDialog) {
        this.dialog = sharedAnnotationSelectionDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppLogger.debug("OK aantal checked:" + dialog.listView.getCheckedItemCount());
        List<ColoredEmployee> users = new ArrayList<>();
        // Items and colors are matched by index. The adapter gives a checked row that was never
        // drawn its color here, as drawing would.
        for (int size = 0; size < dialog.items.size(); size++) {
            if ((dialog.items.get(size)).checked)
                users.add(new ColoredEmployee(dialog.adapter.colorAt(size), dialog.items.get(size).employee));
        }

        // listener is not null-checked, so it must be set before the dialog can be confirmed.
        dialog.listener.onSelected(dialog, users);
    }
}
