package nl.telvevel.ibabsandroid.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows the search field views built by the report view in its grid.
 */
class SearchFieldsAdapter extends BaseAdapter {
    final ReportViewFragment fragment;
    /**
     * The views are built once; getView ignores convertView and returns the same view for a
     * position every time.
     */
    final List<View> views;

    SearchFieldsAdapter(ReportViewFragment fragment, List<View> views) {
        this.fragment = fragment;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object getItem(int position) {
        return views.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id only holds while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return views.get(position);
    }
}
