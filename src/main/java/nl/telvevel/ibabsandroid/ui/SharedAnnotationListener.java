/*
 * Receives the shared-annotation dialog's outcome: the chosen employees, each with its row color,
 * or a cancel.
 */
package nl.telvevel.ibabsandroid.ui;

import java.util.List;

import nl.telvevel.ibabsandroid.ui.sharing.ColoredEmployee;

public interface SharedAnnotationListener {

    void onSelected(SharedAnnotationSelectionDialog searchFilterDialog, List<ColoredEmployee> usersToBeNotified);

    void onCancelled(SharedAnnotationSelectionDialog searchFilterDialog);
}
