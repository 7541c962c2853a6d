/*
 * Callable that loads one document's annotations straight from the owning cache's delegate; it is
 * used on a cache miss, and by refreshed with age 0 to reload after a sync.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.document.Document;

class DocumentAnnotationsLoader implements Callable  {

    final Document document;
    final DocumentAnnotationCache owner;

    DocumentAnnotationsLoader(DocumentAnnotationCache cache, Document document) {
        this.owner = cache;
        this.document = document;
    }

    @Override
    public Object call() {
        return loadDocumentAnnotations();
    }

    public DocumentAnnotations loadDocumentAnnotations() {
        return (DocumentAnnotations)owner.delegate.getDocumentAnnotations(document);
    }

}
