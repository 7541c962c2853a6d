package nl.telvevel.ibabsandroid.cachingdataadapter;

import com.valmelix.FPReflect;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCache;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalCacheListener;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalEntryHandler;
import nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache.JournalStorage;
import nl.telvevel.ibabsandroid.cachingdataadapter.cache.Cache;
import nl.telvevel.ibabsandroid.cachingdataadapter.cache.CacheEntry;
import nl.telvevel.ibabsandroid.crypto.DigestUtils;
import nl.telvevel.ibabsandroid.domain.user.Credentials;

/**
 * Simple Object caching.
 * Caches objects with a {@link Cache} implementation and keeps
 * journals of pending changes that can be synced.
 */
public class CacheStore {

    /**
     * All data is stored under a per-user sub path that setCredentials chooses.
     */
    private Cache storage;
    private List<JournalCache> journals;
    List<JournalCacheListener> syncListeners = new ArrayList<>();
    private JournalCacheListener syncListener;
    private Class<? extends JournalStorage> journalStoreClass;

    private Credentials credentials = null;

    public CacheStore(Cache dataSource, Class<? extends JournalStorage> journalStorage) {
        this.storage = dataSource;
        this.journalStoreClass = journalStorage;
        this.journals = new ArrayList<>();
        // A single listener fans out journal change notices to every listener in syncListeners.
        this.syncListener = new JournalSyncListener(this);
    }

    public void addSyncListener(JournalCacheListener listener) {
        syncListeners.add(listener);
    }

    
    /** Returns the journals created by this store */
    public final List<JournalCache> getJournals() {
        return journals;
    }

    /** @return The path to the current user folder under the cache root. */
    private String currentUserKey() {
        // Before credentials are set, all data and journals use the "UNKNOWN" folder. A hashing
        // failure also falls back to it.
        String key = "UNKNOWN";

        if(credentials != null) {
            try {
                // The user name and the site name together, so each user of a site has a cache
                // folder of their own.
                key = DigestUtils.sha1(credentials.getUsername(), credentials.getSiteName());

            } catch (Exception e) {
                AppLogger.debug("CacheStore userChange error: " + e.getMessage());
            }
        }

        return key;
    }


    /** Creates a journal for the given handler and registers it with this store,
     * so its entries can be synced through the sync listeners */
    public JournalCache createJournal(Class<? extends JournalEntryHandler> handler)
            throws IllegalAccessException, InstantiationException {
        AppLogger.info("createJournalCacheStore for:"+FPReflect.getName(handler));

        // A journal created before setCredentials starts under "UNKNOWN" and moves when
        // setCredentials runs.
        JournalCache newJournal = new JournalCache(journalStoreClass, handler, currentUserKey());
        newJournal.addListener(syncListener);
        journals.add(newJournal);

        return newJournal;
    }

    /** Set the active credentials for the cache*/
    public void setCredentials(Credentials credentials) {
        this.credentials= credentials;

        String cacheFolder = currentUserKey();

        // The object cache and every journal switch together, so reads and pending writes stay
        // with one user.
        storage.setSubPath(cacheFolder);

        for (JournalCache j : journals) {
            j.setUser(cacheFolder);
        }
    }

    

    /** Saves a serializable object to the storage using the provided key.
     */
    public <T extends Serializable> void saveObject(String key, T object) {
        CacheEntry<T> entry = new CacheEntry<T>(object);

        // Failures are only logged. The caller cannot tell that the object was not saved.
        try {
            storage.put(key, entry);
        } catch (Exception e){
            AppLogger.error(e, "CacheStore.saveObject error: "+e.getMessage());
            AppLogger.error(e, e.getMessage());
        }
    }

    /** Retrieves an object from the cache */
    @SuppressWarnings("unchecked")
	public <T extends Serializable> T getObject(String key) {

        T target = null;

        if(storage.exists(key)) {

            try {
                CacheEntry<T> entry = storage.get(key);
                target = entry.getValue();

            }
            catch (Exception e) {
                AppLogger.error(e, "CacheStor.getObject error: " + e.getMessage());
            }
        }

        return target;
    }

    /** Retrieves an list from the cache
     */
    public <T extends Serializable> List<T> getList(String key, Callable<List<T>> block) {
        // Default expiry is 15 minutes, the same as getOrRetrieve.
        return getList(key, block, 15);
    }

    /** Retrieves a list from the cache.

     If the object is not found, or is outdated according to
     the cachePolicy then the provided block is evaluated to retrieve the object.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> List<T> getList(String key,
                                                    Callable<List<T>> block,
                                                    @SuppressWarnings("SameParameterValue") long expiryMinutes) {
        // ListLoader copies the result into an ArrayList, which is Serializable, so any List
        // implementation can be stored.
        return (List<T>) getOrRetrieve(key, new ListLoader(this, block), expiryMinutes);
    }

    /** Retrieves an object from the cache.

     If the object is not found, or is outdated according to
     the expiration parameter then the provided block is evaluated to retrieve the object.
     */
    public <T extends Serializable> T getOrRetrieve(String key, Callable<T> block) {
        return(getOrRetrieve(key, block, 15));
    }

    /** Retrieves an object from the cache.

     If the object is not found, or is outdated according to
     the expiration parameter then the provided block is evaluated to retrieve the object.
     If the block yields nothing, the outdated cached object is returned.
     */
    public <T extends Serializable> T getOrRetrieve(String key,
                                                Callable<T>block,
                                                @SuppressWarnings("SameParameterValue")  long expiryMinutes) {
        // The stale value is kept so that it can serve as the fallback when retrieval fails.
        T object = null;

        // first get existing object
        if(storage.exists(key)) {

            try {
                CacheEntry<T> ce = storage.get(key);
                object = ce.getValue();

                if (object != null ) {
                    AppLogger.verbose("Found item " + key + " in cache, is " + ce.getAgeSeconds() + " seconds old");
                }

                // Example: with expiryMinutes 15, an entry up to 900 seconds old is used. With 0,
                // a reload is always attempted.
                if (object != null && expiryMinutes > 0 && !ce.isOlderThan(expiryMinutes * 60)) {
                    AppLogger.verbose("Using cached version");
                    return object;
                }

            } catch (Exception e) {
                AppLogger.error(e, "CacheStore.getObject error: " + e.getMessage());
            }
        }

        try {
            AppLogger.verbose("NOT using cached version, call retrievalBlock");
            // A null result or an exception does not overwrite the cache. The stale object, or
            // null, is returned instead.
            T retrieved = block.call();

            if (retrieved != null) {
                saveObject(key, retrieved);
                return retrieved;
            }
        } catch (Exception e){
            AppLogger.error(e, "Error calling retrievalBlock" + e.getMessage());
        }


        return object;
    }


    /** Opens a cached resource for reading, letting the provider write it first when it is missing */
    public InputStream getStream(String key, Converter<Boolean, OutputStream> provider) {
        // Only a missing resource is written. An existing one is never refreshed here.
        InputStream target = storage.openInput(key);

        if (target == null) {
            OutputStream output = storage.openOutput(key);

            if (output != null) {
                // If the provider returns false, the result is null, and the partly written output
                // stays in storage.
                if (provider.convert(output)) {
                    target = storage.openInput(key);
                }
            }
        }

        return target;
    }
}
