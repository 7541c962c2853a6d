/*
 * Header adapter for a sortable table that inflates one header view per column, gives it a title
 * and shows a sort icon for its state. The inflated views are kept in headerViews, which is reset
 * when column 0 is built, so refreshHeaders can restyle them in place. The sort column, direction
 * and hide flag are read only when a header is styled, so setter changes appear on the next build
 * or refresh.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.codecrafters.tableview.TableHeaderAdapter;
import nl.telvevel.ibabsandroid.me.R;

public final class SortHeaderAdapter extends TableHeaderAdapter {
    private final List<String> titles;
    private final ArrayList<String> statuses;
    List<View> headerViews;
    private int textSize = 18;
    private int textStyle = Typeface.BOLD;
    /**
     * 0xFFFFFFFF & 0x99000000 is 0x99000000, which is black at alpha 0x99, about 60 percent
     * opacity.
     */
    private int textColor = 0xFFFFFFFF & 0x99000000;
    /**
     * -1 matches no column, so every header starts with the plain sortable icon.
     */
    private int sortColumn = -1;
    private boolean ascending;
    private boolean sortHidesClosed;

    public SortHeaderAdapter(final Context context, final ArrayList<String> statuses, final List<String> titles) {
        super(context);
        this.statuses = statuses;
        this.titles = titles;

        headerViews = new ArrayList<>();
    }

    public void setTextSize(final int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public View getHeaderView(final int headerColumnIndex, final ViewGroup parentView) {
        // Column 0 begins a new build pass, so the previous pass's views are dropped and the list
        // index again matches the column index.
        if(headerColumnIndex == 0) {
            headerViews.clear();
        }
        final LayoutInflater inflater = getLayoutInflater();
        final View headerView = inflater.inflate(R.layout.tableview_sort_header, parentView, false);
        styleHeader(headerColumnIndex, headerView);
        headerViews.add(headerView); // Add headerViews for refreshing purposes
        return headerView;
    }

    private void styleHeader(final int headerColumnIndex, final View headerView) {
        final TextView textView = (TextView) headerView.findViewById(R.id.text);
        final ImageView sortView = (ImageView) headerView.findViewById(R.id.sort_view);

        // A column past the end of titles keeps the layout's default text. statuses has no such
        // bounds check and must cover every column whenever sortHidesClosed is set.
        if(headerColumnIndex < titles.size()) {
            textView.setText(titles.get(headerColumnIndex));
        }
        // A column with status "afgedaan" loses its sort icon and gets the header background while
        // sortHidesClosed is set; its text styling is not touched here.
        if(sortHidesClosed && "afgedaan".equals(statuses.get(headerColumnIndex))){
            sortView.setVisibility(View.GONE);
            headerView.setBackgroundColor(getResources().getColor(R.color.background_header));
        } else {
            if(headerColumnIndex == sortColumn){
                @DrawableRes final int drawableRes = ascending ? R.mipmap.ic_dark_sorted_asc : R.mipmap.ic_dark_sorted_desc;
                //noinspection deprecation
                sortView.setImageDrawable(getResources().getDrawable(drawableRes));
            } else {
                //noinspection deprecation
                sortView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_dark_sortable));
            }
            // Keeps the current typeface with the configured style, bold by default. textSize is
            // in scaled pixels, the unit that setTextSize uses.
            textView.setTypeface(textView.getTypeface(), textStyle);
            textView.setTextSize(textSize);
            textView.setTextColor(textColor);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    public void refreshHeaders(){
        // This works only because list order matches column order, which getHeaderView keeps by
        // clearing the list at column 0.
        for(int index = 0; index < headerViews.size(); index++){
            styleHeader(index, headerViews.get(index));
        }
    }

    /**
     * Only stores the state; call refreshHeaders to redraw headers that already exist.
     */
    public void setSortColumn(int sorted_column, boolean sorted_ascending) {
        this.sortColumn = sorted_column;
        this.ascending = sorted_ascending;
    }

    public void setSortHidesClosed(boolean sort_hides_closed) {
        this.sortHidesClosed = sort_hides_closed;
    }
}
