/*
 * Callable that asks DocumentCache's delegate for the folder tree, forwarding the personal flag;
 * getFolder runs it when the store decides to reload.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.document.Folder;

class PersonalFolderLoader implements Callable {

    final boolean personal;
    final DocumentCache owner;

    PersonalFolderLoader(DocumentCache cache, boolean personal) {
        this.owner = cache;
        this.personal = personal;
    }

    @Override
    public Object call() {
        return loadPersonalFolder();
    }

    public Folder loadPersonalFolder() {
        return (Folder)owner.delegate.getFolder(personal);
    }

}
