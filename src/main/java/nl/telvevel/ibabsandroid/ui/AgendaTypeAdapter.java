/*
 * Renders the navigation list of agenda types. Rows with the ids "-2", "-4", "-1" and "-3" get
 * fixed icons and localized labels instead of their description, and "-3" also shows its unread
 * count as a badge. The "-1000000" entry becomes a section header row. The divider under a row is
 * hidden when a header follows it.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmelix.locksmith.LockSmithWrapper;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.me.R;

public class AgendaTypeAdapter extends ArrayAdapter<AgendaType> {

    private Context context;
    private int textViewId;
    private LayoutInflater inflater;

    /**
     * itemLayoutId and textViewId go to ArrayAdapter; textViewId is also kept to find the label in
     * each row.
     */
    public AgendaTypeAdapter(Context context, int itemLayoutId, int textViewId) {
        super(context, itemLayoutId, textViewId);

        this.context = context;
        this.textViewId = textViewId;
        this.inflater = (LayoutInflater) LockSmithWrapper.getSystemServiceWrapped(context, Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;

        {
                // A new row is inflated on every call and convertView is not reused. So the
                // visibility changes below always start from the layout defaults and need no reset
                // branch.
                view = inflater.inflate(R.layout.default_listitem, parent, false);
        }

        assert view != null;

        final AgendaType type = this.getItem(position);

        TextView text = (TextView) view.findViewById(textViewId);
        ImageView image = (ImageView) view.findViewById(R.id.image_list_item);

        View item_divider = view.findViewById(R.id.divider);

        // If the next item is a divider then hide this divider
        if (position != getCount() - 1 && getItem(position + 1).getId().equals("-1000000")) {
            item_divider.setVisibility(View.INVISIBLE);
        }
        text.setText(type.getDescription());
        if ("-2".equals(type.getId())) {
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_nav_personal_documents));
            text.setText(getContext().getString(R.string.agenda_type__personal_documents));
        }
        else if ("-4".equals(type.getId())) {
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_nav_lists));
            text.setText(getContext().getString(R.string.agenda_type__reports));
        }
        else if ("-1".equals(type.getId())) {
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_nav_meetings));
            text.setText(getContext().getString(R.string.agenda_type__meetings));
        }
        // Show itemsigning with number of unread signings
        else if (type.getId().equals("-3")) {
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_nav_itemsignings));

            // The badge shows the count as text, e.g. 3 gives "3". Zero removes the badge from the
            // layout with GONE.
            if (type.getUnreadCount() > 0) {
                TextView signings_unread = (TextView) view.findViewById(R.id.agendatype_unreadcount);
                signings_unread.setVisibility(View.VISIBLE);
                signings_unread.setText(Integer.toString(type.getUnreadCount()));
            }
            else {
                View signings_unread = view.findViewById(R.id.agendatype_unreadcount);
                signings_unread.setVisibility(View.GONE);
            }
        }
        else if (type.getId().equals("-1000000")) { // Header
            image.setVisibility(View.GONE);

            // A header discards the inflated row and returns the divider layout, whose root view
            // is the TextView that gets the header text.
            view = inflater.inflate(R.layout.agendatypes_divider, parent, false);
            TextView text_header = (TextView) view;
            text_header.setText(R.string.nav_header_agenda_types);
        }
        else {
            // Hide icon
            image.setVisibility(View.GONE);
        }

        return view;
    }
}
