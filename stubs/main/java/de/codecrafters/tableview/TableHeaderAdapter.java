// Stand-in for de.codecrafters.tableview (SortableTableView, not on Maven Central): only what the
// app calls. Replaces TableHeaderAdapter.
package de.codecrafters.tableview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Makes the header cell of each column. */
public abstract class TableHeaderAdapter {
    private final Context context;

    public TableHeaderAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    public Resources getResources() {
        return context.getResources();
    }

    public abstract View getHeaderView(int columnIndex, ViewGroup parentView);
}
