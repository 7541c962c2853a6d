/*
 * List adapter for the shared-annotation dialog that draws each selectable employee as a checkable
 * row with a name and a color swatch. Row colors are kept in the dialog's colorList by position
 * and created when first needed, so a position keeps its color once it has one.
 */
package nl.telvevel.ibabsandroid.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import java.util.List;
import java.util.Random;

import nl.telvevel.ibabsandroid.me.R;

class SelectableEmployeeAdapter extends ArrayAdapter<SelectableEmployee> {
    final SharedAnnotationSelectionDialog dialog;

    public SelectableEmployeeAdapter(SharedAnnotationSelectionDialog dialog,
                                     List list) {
        super(dialog.getActivity(), R.layout.sharedannotationemployee_listitem, android.R.id.text1, list);
        this.dialog = dialog;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates the row or reuses an old one. The check mark and name are then
        // set from the item every time, because a reused view still shows an earlier row's state.
        View view = super.getView(position, convertView, parent);

        ImageView colorView = (ImageView) view.findViewById(R.id.user_color);
        CheckedTextView text = (CheckedTextView) view.findViewById(android.R.id.text1);

        SelectableEmployee employee = getItem(position);
        colorView.getDrawable().setColorFilter(colorAt(position), PorterDuff.Mode.SRC);
        text.setChecked(employee.checked);
        text.setText(employee.employee.getName());

        return view;
    }

    /** The color of the row at position; a position without one first gets a random color. */
    int colorAt(int position) {
        // Fills every missing position up to this one: with two colors stored, asking for position
        // 3 adds colors for positions 2 and 3.
        while (dialog.colorList.size() <= position) {
            dialog.colorList.add(blendRandomColor(0));
        }
        return dialog.colorList.get(position);
    }

    private int blendRandomColor(int i) {
        // A base of 0 skips the blend and gives a plain random opaque color. A nonzero base
        // averages each channel, so red 200 with a base red of 100 gives 150.
        Random random = new Random();
        int colorInt = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        if (i != 0) {
            // Blend with existing value
            colorInt = Color.rgb((Color.red(colorInt) + Color.red(i)) / 2, (Color.green(colorInt) + Color.green(i)) / 2, (Color.blue(colorInt) + Color.blue(i)) / 2);
        }
        return colorInt;
    }
}
