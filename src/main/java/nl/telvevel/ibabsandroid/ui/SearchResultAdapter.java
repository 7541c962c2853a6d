/*
 * Renders agenda search results with the agenda type's description as the title and the long-style
 * date as the subtitle, and highlights one selected row. SearchResultsFragment owns the backing
 * list, sets and clears the selection, and calls notifyDataSetChanged.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.me.R;

public class SearchResultAdapter extends ArrayAdapter<Agenda> {

    private DateFormat dateFormat;
    private int selectedPosition;

    public SearchResultAdapter(Context context, List<Agenda> objects) {
        super(context, R.layout.search_result_listitem, R.id.title, objects);
        this.selectedPosition = -1;
        this.dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Reuses a recycled row when one is given; otherwise ArrayAdapter inflates
        // search_result_listitem.
        if (v == null) {
            v = super.getView(position, null, parent);
        }

        final TextView titleView = (TextView) v.findViewById(R.id.title);
        final TextView subTitleView = (TextView) v.findViewById(R.id.subtitle);

        final Agenda agenda = super.getItem(position);

        titleView.setText(agenda.getAgendatype().getDescription());
        subTitleView.setText(dateFormat.format(agenda.getDate()));

        // Both branches set a background because a recycled row may carry the previous highlight.
        if (position == selectedPosition) {
            v.setBackgroundColor(v.getResources().getColor(R.color.selector_color));
        } else {
            v.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.state_list_white_and_selector_no_ripple));
        }

        return v;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void clearSelection() {
        // -1 matches no position, so no row is highlighted.
        this.selectedPosition = -1;
    }

}
