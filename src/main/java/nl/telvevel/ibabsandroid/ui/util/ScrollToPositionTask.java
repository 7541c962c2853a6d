/*
 * Runnable posted by ListViewHelper that smooth-scrolls a ListView to a position, keeping an
 * offset from the top.
 */
package nl.telvevel.ibabsandroid.ui.util;

import android.app.Fragment;
import android.widget.ListView;

import nl.telvevel.ibabsandroid.util.DimensionUtils;

final class ScrollToPositionTask implements Runnable {

    final Fragment fragment;
    final ListView listView;
    final int position;

    ScrollToPositionTask(final Fragment fragment, final ListView listView, final int position) {
        this.fragment = fragment;
        this.listView = listView;
        this.position = position;
    }

    @Override
    public void run() {

        // By the time this runs the fragment may have lost its view; in that case no scroll
        // happens. The offset is DimensionUtils.dpToPx(20, ...) computed from the fragment's
        // resources.
        if (fragment.getView() != null) {
            listView.smoothScrollToPositionFromTop(position, DimensionUtils.dpToPx(20, fragment
                    .getResources()));
        }
    }
}
