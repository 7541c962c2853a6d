/*
 * Wraps a list loader so getList stores a fresh ArrayList copy rather than the list the delegate
 * returned, keeping the cached value serializable.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class ListLoader implements Callable {
    final Callable callable;
    final CacheStore cacheStore;

    ListLoader(CacheStore cacheStore, Callable callable) {
        this.cacheStore = cacheStore;
        this.callable = callable;
    }

    @Override
    public Object call() throws Exception {
        return loadList();
    }

    public ArrayList loadList() throws Exception {
        List list = (List) callable.call();

        // A null list is passed through as null, so getOrRetrieve saves nothing and falls back to
        // the cached list.
        return list != null ? new ArrayList(list) : null;
    }
}
