/*
 * Callable that fetches one document by name from DocumentCache's delegate when the cached entry
 * is missing or stale.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.document.Document;

class DocumentLoader implements Callable {

    final String documentName;
    final DocumentCache owner;

    DocumentLoader(DocumentCache cache, String documentName) {
        this.owner = cache;
        this.documentName = documentName;
    }

    @Override
    public Object call() {
        return loadDocument();
    }

    public Document loadDocument() {
        return (Document) owner.delegate.findById(documentName);
    }

}
