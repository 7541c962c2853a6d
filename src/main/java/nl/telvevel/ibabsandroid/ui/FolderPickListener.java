/*
 * Turns a folder choice in the picker dialog into a move of the checked documents. It looks up the
 * clicked index in the same folder list that the picker's names came from.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.DialogInterface;

import nl.telvevel.ibabsandroid.ui.folder.FolderItem;

class FolderPickListener implements DialogInterface.OnClickListener {
    final DocumentListFragment fragment;

    FolderPickListener(DocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        FolderItem folderItem = (FolderItem) this.fragment.activity.getFolderListFragment().getFolders().get(which);
        String folderId = folderItem.getFolder().getId();
        this.fragment.moveDocuments(folderId);
    }
}
