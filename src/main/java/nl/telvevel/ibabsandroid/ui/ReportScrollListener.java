/*
 * Requests the next page of report rows when the endless scroll listener asks for more. While that
 * request is outstanding, a padded progress bar is shown as the list footer. No request is made
 * once the fragment has marked all rows as loaded.
 */
package nl.telvevel.ibabsandroid.ui;

import android.widget.ProgressBar;

import nl.telvevel.ibabsandroid.util.DimensionUtils;

class ReportScrollListener extends EndlessScrollListener {
    final ReportViewFragment fragment;

    ReportScrollListener(ReportViewFragment reportViewFragment) {
        this.fragment = reportViewFragment;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        if (!fragment.allRowsLoaded) {
            // The footer is stored on the fragment so that reportDataLoaded can remove it when a
            // later page arrives.
            fragment.footerProgress = new ProgressBar(fragment.getActivity());
            int padding = DimensionUtils.dpToPx(5, fragment.getResources());
            fragment.footerProgress.setPadding(0, padding, 0, padding);
            fragment.listView.addFooterView(fragment.footerProgress);

            // The page number comes from EndlessScrollListener, and the reply is handled by the
            // fragment's reportDataLoaded.
            fragment.loadPage(page);
        }
    }
}
