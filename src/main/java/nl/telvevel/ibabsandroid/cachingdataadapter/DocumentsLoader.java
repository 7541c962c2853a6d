/*
 * Callable that loads every document from DocumentCache's delegate; findAll runs it through
 * getList.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.List;
import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.domain.document.Document;

class DocumentsLoader implements Callable {

    final DocumentCache owner;

    DocumentsLoader(DocumentCache cache) {
        this.owner = cache;
    }

    @Override
    public Object call() {
        return loadAllDocuments();
    }

    public List<Document> loadAllDocuments() {
        return owner.delegate.findAll();
    }

}
