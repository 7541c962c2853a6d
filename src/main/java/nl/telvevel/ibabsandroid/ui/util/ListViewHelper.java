/*
 * Queues a ScrollToPositionTask on the list view's message queue rather than scrolling at once, so
 * the scroll runs after pending layout work.
 */
package nl.telvevel.ibabsandroid.ui.util;

import android.app.Fragment;
import android.widget.ListView;

public class ListViewHelper {

    public static void scrollListToPosition(final Fragment fragment, final ListView listView, final int position) {
        listView.post(new ScrollToPositionTask(fragment, listView, position));
    }
}
