/*
 * Builds a multiple-choice dialog of employees, checking beforehand those whose id matches an
 * employee in the current ColoredEmployee selection. The employees and the selection travel in a
 * serializable BundleParameters argument. The listener field is transient, so onCreateDialog uses
 * it while it is still present and falls back to the target fragment otherwise. Row state lives in
 * SelectableEmployee objects shown by SelectableEmployeeAdapter, while row taps, OK and Cancel are
 * handled by separate listener classes that each get this dialog.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.sharing.ColoredEmployee;

/* Lets the user select the employees whose shared annotations are shown */
public class SharedAnnotationSelectionDialog extends DialogFragment {

    /**
     * The listener must be a Fragment, since it is cast for setTargetFragment; any other listener
     * throws ClassCastException.
     */
    public static final SharedAnnotationSelectionDialog newInstance(
            SharedAnnotationListener listener, List<Employee> employees, List<ColoredEmployee> selection) {
        SharedAnnotationSelectionDialog f = new SharedAnnotationSelectionDialog();
        Bundle bundle = new Bundle();
        BundleParameters parameters = new BundleParameters();
        parameters.Listener = listener;
        parameters.Employees = employees;
        parameters.CurrentSelection = selection;
        bundle.putSerializable("parameters", parameters);
        // The listener is not serializable: the fragment manager keeps it as the target.
        f.setTargetFragment((android.app.Fragment) listener, 0);

        f.setArguments(bundle);
        return f;
    }

    private List<ColoredEmployee> selection;
    /**
     * One entry per employee, in the order of the employee list.
     */
    List<SelectableEmployee> items;
    SharedAnnotationListener listener;
    SelectableEmployeeAdapter adapter;
    ListView listView;
    /**
     * Five colors with TRANSPARENT first, copied into colorList in onCreateDialog.
     */
    final int[] colors = new int[] {
            Color.TRANSPARENT,
            Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA
    };
    List<Integer> colorList = new ArrayList<Integer>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        BundleParameters parameters = (BundleParameters) getArguments().getSerializable("parameters");
        // The transient field survives only while the bundle still holds the same object; once the
        // arguments are deserialized it is null and the target fragment is used.
        listener = parameters.Listener != null ? parameters.Listener : (SharedAnnotationListener) getTargetFragment();
        selection = parameters.CurrentSelection;
        items = new ArrayList<SelectableEmployee>();
        // mark every employee that is already part of the current selection
        for (int i = 0; i < parameters.Employees.size(); i++) {
            Employee e = parameters.Employees.get(i);
            SelectableEmployee se = new SelectableEmployee(this, e);
            // Matching is by employee id, and the loop stops at the first match.
            for (ColoredEmployee c : selection) {
                if (c.getEmployee().getId().equals(e.getId())) {
                    se.checked = true;
                    break;
                }
            }

            items.add(se);
        }
        for (int c : colors) {
            colorList.add(c);
        }

        builder.setTitle(R.string.select_shared_annotations_title);
        adapter = new SelectableEmployeeAdapter(this, items);
        // No click listener here: item taps are handled by the listener set on the ListView below.
        builder.setAdapter(adapter, null);
        builder.setPositiveButton(R.string.ok, new SharedAnnotationConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new SharedAnnotationCancelListener(this));

        AlertDialog dialog = builder.create();

        listView = dialog.getListView();
        // Rows can't take focus, so taps reach the item click listener; the transparent selector
        // hides the pressed highlight.
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        OnItemClickListener mMessageClickedHandler = new SharedAnnotationItemClickListener(this);
        listView.setOnItemClickListener(mMessageClickedHandler);
        return dialog;
    }

    static class BundleParameters implements Serializable {
        /**
         * A fixed id, so serialized instances still match this class after changes that keep its
         * fields.
         */
        static final long serialVersionUID = 659232842L;
        public List<Employee> Employees;
        public transient SharedAnnotationListener Listener;
        public List<ColoredEmployee> CurrentSelection;
    }

}
