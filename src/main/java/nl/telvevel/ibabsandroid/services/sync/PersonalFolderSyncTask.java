/*
 * Caches the documents of the personal folder obtained from the app container, and recursively
 * those of every subfolder. A null folder is logged as an error, and nothing is cached.
 */
package nl.telvevel.ibabsandroid.services.sync;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.domain.document.Folder;

public class PersonalFolderSyncTask extends SyncTask {

    public PersonalFolderSyncTask() {
        super();
    }

    @Override
    public void execute() {
        Folder personalFolder = getAppContainer().getFolder(true);
        if (personalFolder == null) {
            AppLogger.error("Error: personal folder is null. Cannot proceed with current operation.");
        } else {
            this.syncFolder(personalFolder);
        }
    }

    /**
     * Works depth-first: a folder's own documents are cached before its subfolders are visited,
     * one after another.
     */
    private void syncFolder(Folder folder) {
        getCacheDataService().cacheDocuments(folder.getDocuments());
        for (Folder subFolder : folder.getFolders()) {
            this.syncFolder(subFolder);
        }
    }

}
