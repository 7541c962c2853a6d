/*
 * Serves a document's annotations from the shared CacheStore and queues edits in a journal instead
 * of sending them at once. Adds, updates and deletes become journal entries keyed by the
 * document's file name; the journal, which is given this object through setDelegate, hands them
 * back to handleInsert, handleUpdate or handleDelete, which send the change to the delegate and,
 * on success, reload that document's cached annotations. Until then, getDocumentAnnotations
 * replays pending entries over the loaded annotations, so edits show before they are synced.
 * Sharing, clearing and lookups by id go straight to the delegate.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.HashMap;
import java.util.List;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalEntry;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalEntryHandler;
import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepository;
import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.document.Document;

public class DocumentAnnotationCache implements JournalEntryHandler, AnnotationRepository {
    AnnotationRepository delegate;

    // queue for sync-ups
    private JournalCache journal;

    /**
     * Registers a journal for this class with the shared store, whose sync listener then reports
     * its changes; if creation throws, the error is only logged and journal stays null.
     */
    DocumentAnnotationCache(AnnotationRepository delegate) {
        this.delegate = delegate;

        try {
            CacheStore cacheStore = CachingDataAdapter.getCacheStore();
            journal = cacheStore.createJournal(DocumentAnnotationCache.class);
            journal.setDelegate(this);
        } catch (Exception e) {
            AppLogger.debug("getCacheStore execption:" + e.getMessage());
        }
    }

    @Override
    public DocumentAnnotations getDocumentAnnotations(Document document) {
        DocumentAnnotationsLoader block = new DocumentAnnotationsLoader(this, document);
        // The prefix and the file name are joined with no separator; refreshed builds the same
        // key, and the two must stay in step.
        String key = "document-annotations" + document.getFilename();

        CacheStore store = CachingDataAdapter.getCacheStore();
        // Uses the default 15-minute age; the result is null when nothing is cached and the
        // delegate yields nothing.
        DocumentAnnotations anno = (DocumentAnnotations) store.getOrRetrieve(key, block);

        // the journal has entries for this document, so apply
        // the annotations that are still pending
        if(journal.hasEntryFor(document.getFilename())) {
            // With pending entries but no annotations available, an empty set is made so pending
            // inserts still show.
            if (anno == null) {
                anno = new DocumentAnnotations();
            }
            applyJournal(document, anno.getAnnotations());
        }

        return anno;
    }


    /** Share multiple annotations */
    @Override
    public void shareAnnotations(Document document, List<String> publicAnnotationHashes, List<String> privateAnnotationHashes) {
        delegate.shareAnnotations(document, publicAnnotationHashes, privateAnnotationHashes);
    }

    /**
     * Only queues an insert; the delegate sees it when handleInsert runs, and the returned Boolean
     * comes from the journal, not from the delegate.
     */
    @Override
    public Boolean addAnnotation(Document document, Annotation annotation) {

        HashMap data = new HashMap();
        data.put("document", document);
        data.put("annotation", annotation);

        return journal.insert(document.getFilename(), data);
    }

    /**
     * Queues both the original and the replacement, so the replay can find the old annotation by
     * hash.
     */
    @Override
    public Boolean updateAnnotation(Document document, Annotation original, Annotation updated) {

        HashMap data = new HashMap();
        data.put("document", document);
        data.put("original", original);
        data.put("replacement", updated);

        return journal.update(document.getFilename(), data);
    }

    /**
     * Queues a delete; the annotation stays at the delegate until handleDelete runs.
     */
    @Override
    public Boolean deleteAnnotation(Document document, Annotation annotation) {

        HashMap data = new HashMap();
        data.put("document", document);
        data.put("annotation", annotation);

        return journal.delete(document.getFilename(), data);
    }

    /**
     * Goes straight to the delegate; pending journal entries for the document are left in place
     * and are still replayed by getDocumentAnnotations.
     */
    @Override
    public Boolean clearAnnotations(Document document) {

        return delegate.clearAnnotations(document);
    }

    // protocol implementation

    @Override
    public Object findById(String path) {

        return delegate.findById(path);
    }

    @Override
    @SuppressWarnings("rawtypes")
	public List findAll() {

        return delegate.findAll();
    }

    // journal

    private void applyJournal(Document document, List<Annotation> annotations) {
        // A null file name is only logged; the lookup below still runs with it.
        if (document.getFilename() == null) {
            AppLogger.debug("Document file name is null.");
        }

        List<JournalEntry> pending = journal.getPendingEntries(document.getFilename());

        // Entries are replayed in the order returned: with cached [A, B], an update of A to A2
        // gives [B, A2], then a delete of B gives [A2].
        for(JournalEntry entry : pending) {
            HashMap data = (HashMap) entry.getData();

            switch(entry.getAction()) {
                case INSERT:
                    Annotation a = (Annotation) data.get("annotation");
                    if (a != null) {
                        annotations.add(a);
                    }
                    break;
                // Removes the first annotation whose hash matches the original, then appends the
                // replacement, so an edited annotation moves to the end; if no hash matches, the
                // replacement is still added.
                case UPDATE:
                    Annotation original = (Annotation) data.get("original");
                    if (original != null) {
                        for (int i=0;i<annotations.size();i++) {
                            Annotation candidate = annotations.get(i);

                            if (original.getHash().equals(candidate.getHash())) {
                                annotations.remove(i);
                                break;
                            }
                        }
                    }

                    Annotation replacement = (Annotation) data.get("replacement");
                    if (replacement != null) {
                        annotations.add(replacement);
                    }
                    break;
                // Only the first annotation with the same hash is removed; with no match the list
                // is unchanged.
                case DELETE:
                    Annotation r = (Annotation) data.get("annotation");
                    if (r != null) {

                        for (int i=0;i<annotations.size();i++) {
                            Annotation candidate = annotations.get(i);

                            if (r.getHash().equals(candidate.getHash())) {
                                annotations.remove(i);
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }


    /** After a successful sync a cached list is reloaded (max age 0), so it holds the change. */
    private Boolean refreshed(Document document, Boolean result) {
        // Reloads only when the delegate reported true and the document is already cached, so a
        // sync never creates an entry; a null from the delegate keeps the old entry, and the
        // result is returned unchanged either way.
        String key = "document-annotations" + document.getFilename();
        CacheStore store = CachingDataAdapter.getCacheStore();
        if (result != null && result && store.getObject(key) != null) {
            store.getOrRetrieve(key, new DocumentAnnotationsLoader(this, document), 0);
        }
        return result;
    }

    @Override
    public Boolean handleInsert(JournalEntry entry) {
        // The map keys read here must match those written by addAnnotation.
        HashMap data = (HashMap) entry.getData();
        Document document = (Document) data.get("document");
        Annotation a = (Annotation) data.get("annotation");
        Boolean result = false;

        // A missing document or annotation yields false without calling the delegate.
        if (document != null && a != null) {
            result = refreshed(document, delegate.addAnnotation(document, a));
        }

        return result;
    }

    @Override
    public Boolean handleUpdate(JournalEntry entry) {
        HashMap data = (HashMap) entry.getData();
        Document document = (Document) data.get("document");

        Annotation original = (Annotation) data.get("original");
        Annotation replacement = (Annotation) data.get("replacement");

        Boolean result = false;

        // All three values must be present; otherwise the result is false and the delegate is not
        // called.
        if (document != null && original != null && replacement != null) {
            result = refreshed(document, delegate.updateAnnotation(document, original, replacement));
        }

        return result;
    }

    @Override
    public Boolean handleDelete(JournalEntry entry) {
        // Same keys as deleteAnnotation writes; on success the cached annotations are reloaded by
        // refreshed.
        HashMap data = (HashMap) entry.getData();
        Document document = (Document) data.get("document");
        Annotation a = (Annotation) data.get("annotation");
        Boolean result = false;

        if (document != null && a != null) {
            result = refreshed(document, delegate.deleteAnnotation(document, a));
        }

        return result;
    }

}
