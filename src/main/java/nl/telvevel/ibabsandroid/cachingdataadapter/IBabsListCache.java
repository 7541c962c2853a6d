/*
 * Passes list lookups straight to the delegate repository without caching, and answers a
 * LoadIBabsListsEvent from the event bus by loading all lists on a background executor and posting
 * them back.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.lists.IBabsList;
import nl.telvevel.ibabsandroid.domain.lists.IBabsListRepository;
import nl.telvevel.ibabsandroid.ui.model.LoadIBabsListsEvent;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

public class IBabsListCache implements IBabsListRepository {

    IBabsListRepository delegate;

    IBabsListCache(IBabsListRepository delegate){
        this.delegate = delegate;
        // Registering on the bus is what lets loadIBabsLists receive events; without it no event
        // reaches this instance.
        EventBusHolder.getBus().register(this);
        // The report view's requests are answered alongside the lists.
        new IBabsListReportLoader();
    }
    public IBabsList getList(String id) {

        return delegate.findById(id);
    }

    // cached version of get all lists
    @Override
    public List<IBabsList> findAll() {

        return delegate.findAll();
    }

    /**
     * Each event starts a new IBabsListsTask, which calls findAll off the UI thread and posts the
     * result as an ItemListHolder.
     */
    @Subscribe
    public void loadIBabsLists(LoadIBabsListsEvent event) {

        // perform explicitly on separate thread
        new IBabsListsTask(this).executeOnExecutor(ExecutorProvider.getExecutor());
    }

    // protocol implementation

    @Override
    public IBabsList findById(String id) {

        return this.getList(id);
    }

}
