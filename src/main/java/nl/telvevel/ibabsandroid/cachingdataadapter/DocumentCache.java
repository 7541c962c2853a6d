/*
 * Wraps a folder repository with the shared CacheStore, keeping the folder tree, single documents
 * and the full document list under fixed keys; each method builds a loader that reaches the
 * delegate only when the store decides to reload.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.FolderRepository;
import nl.telvevel.ibabsandroid.domain.document.Folder;

public class DocumentCache implements FolderRepository {

    FolderRepository delegate;

    DocumentCache(FolderRepository delegate) {
        this.delegate = delegate;
    }

    @Override
    public Folder getFolder(boolean personal) {
        PersonalFolderLoader block = new PersonalFolderLoader(this, personal);
        String key = "personal-documents-tree";

        CacheStore store = CachingDataAdapter.getCacheStore();
        // One key serves both variants; true accepts an entry up to 15 minutes old, while false
        // passes age 0, so the delegate is always asked and the stored folder is returned only
        // when the delegate yields null or throws.
        return personal?(Folder)store.getOrRetrieve(key, block):(Folder)store.getOrRetrieve(key, block, 0);
    }

    public Document getDocument(String documentName) {
        DocumentLoader block = new DocumentLoader(this, documentName);
        // Each document name gets its own entry with the default 15-minute age.
        String key = "get-document-"+documentName;

        CacheStore store = CachingDataAdapter.getCacheStore();
        return(Document) store.getOrRetrieve(key, block);

    }

    // cached version of get all documents
    @Override
    public List<Document> findAll() {

        DocumentsLoader block = new DocumentsLoader(this);
        String key = "get-all-documents";

        CacheStore store = CachingDataAdapter.getCacheStore();
        return store.getList(key, block);
    }

    // protocol implementation

    @Override
    public Document findById(String path) {

        return this.getDocument(path);
    }


}
