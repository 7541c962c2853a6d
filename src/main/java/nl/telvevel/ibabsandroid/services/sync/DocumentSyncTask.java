/*
 * Prefetches one document, found by id in the folder repository, and then reads its annotations,
 * with a half-second pause before each step. An id the repository does not find leaves execute
 * doing nothing.
 */
package nl.telvevel.ibabsandroid.services.sync;

import nl.telvevel.ibabsandroid.domain.document.Document;

public class DocumentSyncTask extends SyncTask {

    private String documentId;

    public String getDocumentId() {
        return documentId;
    }

    public DocumentSyncTask(String documentId) {
        super();
        this.documentId = documentId;
    }

    @Override
    public void execute() {
        Document document = getAppSession().getFolderRepository().findById(documentId);
        if (document != null) {
            this.pause();
            getAppContainer().prefetchDocument(document);
            this.pause();
            document.getDocumentAnnotations();
        }
    }

}
