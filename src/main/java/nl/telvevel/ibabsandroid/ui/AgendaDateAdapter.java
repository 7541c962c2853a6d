/*
 * Lists agendas in a list view, one row per agenda, and replaces each row's text with the agenda's
 * date in the long date style of the default locale. The owning fragment sets the selected row
 * here and then calls notifyDataSetChanged so the highlight is redrawn.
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

public class AgendaDateAdapter extends ArrayAdapter<Agenda> {

    private DateFormat dateFormat;
    private int textViewId;

    /**
     * Position of the highlighted row; -1 means none, since list positions start at 0.
     */
    private int selectedPosition;

    public AgendaDateAdapter(Context context, int resource, int textViewResourceId, List<Agenda> objects) {
        super(context, resource, textViewResourceId, objects);
        this.selectedPosition = -1;
        this.dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
        this.textViewId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        assert v != null;

        TextView listItem = (TextView) v.findViewById(textViewId);
        Agenda agenda = super.getItem(position);
        listItem.setText(dateFormat.format(agenda.getDate()));


        // Rows handed back by ArrayAdapter may be recycled, so both branches set a background;
        // otherwise a reused row could keep an earlier highlight.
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

}
