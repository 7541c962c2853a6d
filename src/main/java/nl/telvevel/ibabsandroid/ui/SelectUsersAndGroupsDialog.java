/*
 * Dialog fragment with two tabs, users and groups, each a multi-choice checked list built from the
 * Authorization's employees or groups, with earlier selections pre-checked. newInstance packs the
 * listener, authorization and selected id lists into the arguments and also makes the listener the
 * target fragment. onCreateDialog unpacks them, builds the tabs and lists, and attaches OK and
 * Cancel listeners that get this dialog and the view. getSelectedIds turns checked positions back
 * into ids. Cancelling by back or by an outside touch goes through the same cancel listener as the
 * Cancel button.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.employee.Authorization;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.domain.employee.Group;
import nl.telvevel.ibabsandroid.me.R;

public class SelectUsersAndGroupsDialog extends DialogFragment {

	/**
	 * Read from the arguments, or from the target fragment when the transient field comes back
	 * null.
	 */
	SelectUsersAndGroupsListener listener;
	Authorization authorization;
	private List<String> selectedUserIds;
	private List<String> selectedGroupIds;

	public static final SelectUsersAndGroupsDialog newInstance(SelectUsersAndGroupsListener listener, Authorization auth, List<String> selectedUserIds, List<String> selectedGroupIds) {
		SelectUsersAndGroupsDialog fragment = new SelectUsersAndGroupsDialog();
		Bundle bundle = new Bundle();
	    SelectUsersAndGroupsDialog$BundleParameters parameters = new SelectUsersAndGroupsDialog$BundleParameters();
	    parameters.Listener = listener;
	    parameters.Authorization = auth;
	    parameters.SelectedUserIds = selectedUserIds;
	    parameters.SelectedGroupIds = selectedGroupIds;
	    bundle.putSerializable("parameters", parameters);
	    // The listener is not serializable: the fragment manager keeps it as the target.
	    fragment.setTargetFragment((android.app.Fragment) listener, 0);
	    fragment.setArguments(bundle);
	    return fragment;
	  }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	     // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        SelectUsersAndGroupsDialog$BundleParameters parameters = (SelectUsersAndGroupsDialog$BundleParameters) getArguments().getSerializable("parameters");
        // In the same process the bundle can hand back the same holder with its listener set; once
        // it has been serialized, the transient field is null and the target fragment is used.
        listener = parameters.Listener != null ? parameters.Listener : (SelectUsersAndGroupsListener) getTargetFragment();
        authorization = parameters.Authorization;
        selectedUserIds = parameters.SelectedUserIds;
        selectedGroupIds = parameters.SelectedGroupIds;
        
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.select_user_and_groups_dialog, null);
        builder.setView(view);
        builder.setTitle(R.string.select_users_and_groups_dialog_title);
        
		//get a hook to the tabhost
	    TabHost host = (TabHost)view.findViewById(R.id.select_users_and_groups_tabhost);
	    // setup must run before addTab when the TabHost is found by id instead of through a
	    // TabActivity.
	    host.setup();
	    //Users
	    TabHost.TabSpec spec = host.newTabSpec("tabUsers");
	    spec.setIndicator(App.getResourceString(R.string.select_users_and_groups_dialog_tab_users));
	    // Each tab shows one of the two list views in the inflated layout, so switching tabs
	    // switches lists.
	    spec.setContent(R.id.listview_users);
	    host.addTab(spec);  
	    //Groups
	    spec = host.newTabSpec("tabGroups");
	    spec.setIndicator(App.getResourceString(R.string.select_users_and_groups_dialog_tab_groups));
	    spec.setContent(R.id.listview_groups);
	    host.addTab(spec);

        builder.setPositiveButton(R.string.ok, new SelectUsersConfirmListener(this, view));
        builder.setNegativeButton(R.string.cancel, new SelectUsersCancelListener(this));
        
        ListView listViewUsers = (ListView)view.findViewById(R.id.listview_users);
		// Both selection lists must be non-null, because setupList iterates over them.
		setupList(listViewUsers, authorization.getEmployees(), selectedUserIds);
		
		ListView listViewGroups = (ListView)view.findViewById(R.id.listview_groups);
		setupList(listViewGroups, authorization.getGroups(), selectedGroupIds);

        return builder.create();
	}

	/**
	 * Back or a touch outside tells the listener as the Cancel button does.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		new SelectUsersCancelListener(this).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

	private <T> void setupList(ListView list, final T[] objects, List<String> selectedIds)
	{
		list.setItemsCanFocus(false);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// The transparent selector hides the row highlight, so only the checkmark shows the
		// selection.
		list.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		ArrayAdapter<T> adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_checked,objects);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new SelectUsersItemClickListener(this, adapter));

		//Check previously selected:
		int arrayLength = objects.length;
		
		for (int i = 0; i < arrayLength; i++) {
			T o = objects[i];
			// The id is read by exact class: an Employee gives its employee id, and anything else
			// is cast to Group. Each item is compared with every selected id, so n items and m ids
			// take n×m comparisons, and duplicate ids just check the same row again.
			String objectId = o.getClass() == Employee.class?((Employee)o).getId() : ((Group)o).getId();
			
			for (String s : selectedIds) {
				if (s.equals(objectId)) {
					list.setItemChecked(i, true);
				}
			}
		}
	}

	final <T> List<String> getSelectedIds(ListView list, final T[] objects)
	{
		List<String>ids=new ArrayList<String>();
		SparseBooleanArray checked = list.getCheckedItemPositions();
        
        // getCheckedItemPositions can keep unchecked rows with the value false, so only true
        // entries count. keyAt is the list position, which indexes objects directly because the
        // adapter was built from the same array. For example, {0:true, 2:false, 3:true} yields the
        // ids of objects[0] and objects[3].
        for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i))
			{
				T o = objects[checked.keyAt(i)];
				String objectId = o.getClass() == Employee.class?((Employee)o).getId() : ((Group)o).getId();
				ids.add(objectId);
			}
        }
        
        return ids;	
	}

}
