package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.AgendaFragmentHolder;

import org.greenrobot.eventbus.Subscribe;

/**
 * Test helper of the agenda and document screen tests: what the two panes show, a tap on a list
 * row, and the AgendaFragmentHolders the menu levels post.
 */
public final class AgendaScreens {

    final List<AgendaFragmentHolder> holders = new ArrayList<AgendaFragmentHolder>();

    @Subscribe
    public void onMenuShown(AgendaFragmentHolder holder) {
        holders.add(holder);
    }

    AgendaFragmentHolder lastHolder() {
        return holders.get(holders.size() - 1);
    }

    static Fragment menu(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.menu_container);
    }

    static Fragment content(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /** Taps a row as the list view does. */
    static void click(ListFragment fragment, int position) {
        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    static List<Object> rows(ListFragment fragment) {
        List<Object> rows = new ArrayList<Object>();
        ListAdapter adapter = fragment.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getItem(i));
        }
        return rows;
    }

    static Date day(String isoDate) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDate);
    }
}
