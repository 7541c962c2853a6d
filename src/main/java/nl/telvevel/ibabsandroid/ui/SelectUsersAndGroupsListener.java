/*
 * Receives the outcome of a users-and-groups dialog: the chosen user and group id lists, or a
 * cancel.
 */
package nl.telvevel.ibabsandroid.ui;

import java.util.List;

public interface SelectUsersAndGroupsListener {
    void onSelected(SelectUsersAndGroupsDialog selectUsersAndGroupsDialog, List<String> userIds, List<String> groupIds);

    void onCancelled(SelectUsersAndGroupsDialog selectUsersAndGroupsDialog);
}
