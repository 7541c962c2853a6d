/*
 * Background task for IBabsListCache: doInBackground loads all lists through the cache's findAll,
 * and onPostExecute, back on the UI thread, posts them on the event bus wrapped in an
 * ItemListHolder.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

import android.os.AsyncTask;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.lists.IBabsList;
import nl.telvevel.ibabsandroid.ui.ItemListHolder;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

class IBabsListsTask extends AsyncTask<Void, Void, List<IBabsList>> {

    final IBabsListCache owner;

    IBabsListsTask(IBabsListCache owner) {
        this.owner = owner;
    }

    /** runs on a background thread */
    @Override
    protected List<IBabsList> doInBackground(Void... params) {
        return loadLists();
    }

    /** back on the UI thread, publish results */
    @Override
    protected void onPostExecute(List<IBabsList> result) {
        publishLists(result);
    }

    /**
     * The parameters are ignored; the lists come from the owner's findAll.
     */
    protected List<IBabsList> loadLists(Void... params) {
        return owner.findAll();
    }

    protected void publishLists(List<IBabsList> result) {
        // The result is posted as it is, including when the delegate returned null.
        EventBusHolder.getBus().post( new ItemListHolder().setItems(result));
    }

}
