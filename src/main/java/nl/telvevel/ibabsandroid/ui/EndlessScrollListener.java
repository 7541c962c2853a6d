package nl.telvevel.ibabsandroid.ui;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Listener utility class that helps with endless scrolling by detecting when the
 * list needs to be populated with additional items.
 * 
**/
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	/** The minimum amount of items to have below your current scroll position,
	 * before loading more. */
	private int visibleThreshold = 5;
	/** The current offset index of data you have loaded. */
	private int currentPage = 0;
	/** The total amount of items in the dataset after the last load */
	private int previousTotal = 0;
	/** True if we are still waiting for the last set of data to load. */
	private boolean loading = true;
	/** Starting page parameter */
	private int startPage = 0;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Footer views, such as a loading row, are not data and are left out of the count.
		totalItemCount -= ((ListView)view).getFooterViewsCount();
		
		// A shrinking count means the data was replaced, so paging restarts; at zero, it waits for
		// the first load.
		if (totalItemCount < previousTotal) {
			this.currentPage = this.startPage;
			this.previousTotal = totalItemCount;
			if (totalItemCount == 0) {
				this.loading = true;
			}
		}

		// A grown count ends the pending load, e.g. 20 to 40 items moves from page 1 to page 2.
		if (this.loading && (totalItemCount > this.previousTotal)) {
			this.loading = false;
			this.previousTotal = totalItemCount;
			this.currentPage++;
		}
		// Fires when the unseen rows number at most five. For example, with 40 total, 10 visible
		// and first item 25, 30 <= 30 fires.
		if (!this.loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + this.visibleThreshold)) {
			onLoadMore(this.currentPage + 1, totalItemCount);
			// This blocks repeat requests until the list grows again.
			this.loading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { }
	
	
	/** Reset the endless scroll counters */
	public void reset() {
		visibleThreshold = 5;
		currentPage = 0;
		previousTotal = 0;
		loading = true;
		startPage = 0;
	}

	/**
	 * Defines the process for actually loading more data
	 * 
	 * @param page - The page number to load.
	 * @param totalItemsLoaded - The total amount of items in the list,
	 *  not counting footer views.
	 */
	public abstract void onLoadMore(int page, int totalItemsLoaded);
}
