/*
 * Stand-in for the PDF tools library's colour grid adapter (the library can't be had): a list of
 * "#RRGGBB" colours and the special items add_custom_color, remove_custom_color, restore_color and
 * no_fill_color; one item can be selected, and in editing mode colours show as removable.
 */
package soldebex.PDF.Utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ColorPickerGridViewAdapter extends ArrayAdapter<String> {
    private boolean mEditing;
    private String mSelected = "";

    public ColorPickerGridViewAdapter(Context context, List<String> colors) {
        super(context, 0, colors);
    }

    public boolean isEditing() {
        return mEditing;
    }

    public void setEditing(boolean editing) {
        mEditing = editing;
        notifyDataSetChanged();
    }

    public String getSelected() {
        return mSelected;
    }

    public void setSelected(int position) {
        setSelected(getItem(position));
    }

    public void setSelected(String color) {
        mSelected = color == null ? "" : color;
        notifyDataSetChanged();
    }

    public boolean contains(String color) {
        return getPosition(color) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        String item = getItem(position);
        cell.setGravity(Gravity.CENTER);
        cell.setMinHeight(48);
        cell.setTextColor(Color.BLACK);
        cell.setBackgroundColor(Color.TRANSPARENT);
        cell.setText("");
        if ("add_custom_color".equals(item)) {
            cell.setText("+");
        } else if ("remove_custom_color".equals(item)) {
            cell.setText("-");
        } else if ("restore_color".equals(item)) {
            cell.setText("\u21ba");
        } else if ("no_fill_color".equals(item)) {
            cell.setText("\u2205");
        } else {
            try {
                int c = Color.parseColor(item);
                cell.setBackgroundColor(c);
                cell.setTextColor(Color.red(c) + Color.green(c) + Color.blue(c) > 384 ? Color.BLACK : Color.WHITE);
            } catch (IllegalArgumentException e) {
                cell.setText(item);
            }
            if (mEditing) {
                cell.setText("\u00d7");
            } else if (item.equalsIgnoreCase(mSelected)) {
                cell.setText("\u2713");
            }
        }
        return cell;
    }
}
