package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.RepositoryProvider;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCacheListener;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalStorage;
import nl.telvevel.ibabsandroid.cachingdataadapter.cache.Cache;
import nl.telvevel.ibabsandroid.cachingdataadapter.cache.CacheEntry;
import nl.telvevel.ibabsandroid.cachingdataadapter.cache.FileCache;
import nl.telvevel.ibabsandroid.domain.SiteProvider;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaRepository;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaTypeRepository;
import nl.telvevel.ibabsandroid.domain.annotation.AnnotationRepository;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.FolderRepository;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningRepository;
import nl.telvevel.ibabsandroid.domain.lists.IBabsListRepository;
import nl.telvevel.ibabsandroid.domain.lists.ListEntryRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportDataRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportDefinitionRepository;
import nl.telvevel.ibabsandroid.domain.lists.ReportRepository;
import nl.telvevel.ibabsandroid.domain.meeting.MeetingRepository;
import nl.telvevel.ibabsandroid.domain.user.Credentials;
import nl.telvevel.ibabsandroid.domain.user.UserRepository;

/**
 * The repository set the app works with: each repository of the delegate wrapped in its cache,
 * writes going through the journals of the CacheStore, and document content kept in the file
 * cache. The instance and its store are process-wide; the caches reach them statically.
 */
public class CachingDataAdapter implements RepositoryProvider {

    /**
     * Process-wide: building another adapter replaces both, and the caches reach whichever was set
     * last.
     */
    private static CachingDataAdapter instance;
    private static CacheStore cacheStore;

    private final RepositoryProvider delegate;
    /** Same folder as the object cache but without the per-user sub path. */
    private final Cache unscopedStore;

    private final AgendaTypeCache agendaTypeCache;
    private final AgendaCache agendaCache;
    private final DocumentCache documentCache;
    private final DocumentAnnotationCache annotationCache;
    private final ItemSigningCache itemSigningCache;
    private final IBabsListCache listCache;

    public CachingDataAdapter(Cache cache, Class<? extends JournalStorage> journalStorageClass, RepositoryProvider delegate) {
        this.delegate = delegate;
        // Only a FileCache has an unscoped view; any other cache holds both unscoped and per-user
        // keys.
        this.unscopedStore = cache instanceof FileCache ? ((FileCache) cache).unscoped() : cache;
        // The caches ask for the instance and the store while they are built.
        instance = this;
        // The store must exist before the caches below: AgendaCache creates its journal through
        // getCacheStore() in its constructor and only logs a failure.
        cacheStore = new CacheStore(cache, journalStorageClass);

        this.agendaTypeCache = new AgendaTypeCache(delegate.getAgendaTypeRepository());
        this.agendaCache = new AgendaCache(delegate.getAgendaRepository());
        this.documentCache = new DocumentCache(delegate.getFolderRepository());
        this.annotationCache = new DocumentAnnotationCache(delegate.getAnnotationRepository());
        this.itemSigningCache = new ItemSigningCache(delegate.getItemSigningRepository());
        this.listCache = new IBabsListCache(delegate.getContactListRepository());
    }

    /**
     * Null until the first adapter is built.
     */
    public static CachingDataAdapter getInstance() {
        return instance;
    }

    public static CacheStore getCacheStore() {
        return cacheStore;
    }

    public void addListener(JournalCacheListener listener) {
        // Registered on the store, not on this adapter, so building another adapter loses the
        // listener.
        cacheStore.addSyncListener(listener);
    }

    /** Reads an object kept apart from any user, such as the site of the last login. */
    public Serializable get(String key) {
        try {
            // The exists check lets a missing key return null without an exception; any read
            // failure is logged and also returns null.
            if (unscopedStore.exists(key)) {
                return unscopedStore.get(key).getValue();
            }
        } catch (Exception e) {
            AppLogger.error(e, "CachingDataAdapter.get error: " + e.getMessage());
        }
        return null;
    }

    public void put(String key, Serializable value) {
        try {
            // A failure is only logged; the caller cannot tell the value was not stored.
            unscopedStore.put(key, new CacheEntry(value));
        } catch (Exception e) {
            AppLogger.error(e, "CachingDataAdapter.put error: " + e.getMessage());
        }
    }

    @Override
    public SiteProvider getSessionRepository() {
        // Sessions, users, reports, report definitions, report data, list entries and meetings are
        // not cached: each call reaches the delegate.
        return delegate.getSessionRepository();
    }

    @Override
    public UserRepository getUserRepository() {
        return delegate.getUserRepository();
    }

    @Override
    public IBabsListRepository getContactListRepository() {
        return listCache;
    }

    @Override
    public ReportRepository getSpeakerListRepository() {
        return delegate.getSpeakerListRepository();
    }

    @Override
    public ReportDefinitionRepository getMemberListRepository() {
        return delegate.getMemberListRepository();
    }

    @Override
    public ReportDataRepository getCategoryListRepository() {
        return delegate.getCategoryListRepository();
    }

    @Override
    public ListEntryRepository getStatusListRepository() {
        return delegate.getStatusListRepository();
    }

    @Override
    public AgendaTypeRepository getAgendaTypeRepository() {
        return agendaTypeCache;
    }

    @Override
    public AgendaRepository getAgendaRepository() {
        return agendaCache;
    }

    @Override
    public MeetingRepository getMeetingRepository() {
        return delegate.getMeetingRepository();
    }

    @Override
    public ItemSigningRepository getItemSigningRepository() {
        return itemSigningCache;
    }

    @Override
    public FolderRepository getFolderRepository() {
        return documentCache;
    }

    @Override
    public AnnotationRepository getAnnotationRepository() {
        return annotationCache;
    }

    /** Switches the object cache and the journals to this user's folder. */
    @Override
    public void setCredentials(Credentials c) {
        // The store moves to the user's folder before the delegate is told of the new user.
        cacheStore.setCredentials(c);
        delegate.setCredentials(c);
    }

    @Override
    public Boolean login(String apiUrl, Credentials c) {
        // Credentials are set before logging in, so the caches point at this user's folder even
        // when the login fails.
        setCredentials(c);
        return delegate.login(apiUrl, c);
    }

    /** Content is fetched from the delegate once, into the file cache, and read from there. */
    @Override
    public InputStream openDocumentStream(final Document d) {
        // The cache key holds only the document id; the delegate writes into the store's stream
        // through the converter.
        return cacheStore.getStream("document-content-" + d.getId(), new Converter<Boolean, OutputStream>() {
            @Override
            public Boolean convert(OutputStream out) {
                return delegate.writeDocument(d, out);
            }
        });
    }

    @Override
    public Boolean writeDocument(Document d, OutputStream outputStream) {
        // Bypasses the file cache: every call writes fresh content from the delegate.
        return delegate.writeDocument(d, outputStream);
    }

    @Override
    public Boolean isLoggedIn() {
        return delegate.isLoggedIn();
    }
}
