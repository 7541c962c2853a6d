/*
 * Adapts the flattened folder rows for display, indenting each row by its tree level and
 * highlighting the row whose folder id matches the stored selection. The selection is kept as an
 * id rather than a position, so it still matches after the list is rebuilt. getSelectedPosition
 * finds the current row for that id by a linear scan.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.folder.FolderItem;

public class FolderListAdapter extends ArrayAdapter<FolderItem> {
	private String selectedFolderId;

	public FolderListAdapter(Context context, int resource,
			int textViewResourceId, List<FolderItem> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		assert v != null;

		FolderItem item = getItem(position);
		// The spacer is 20 per level, so a level 2 folder gets a width of 40. LayoutParams takes
		// that value as pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				item.getLevel() * 20, 1);
		v.findViewById(R.id.folder_padding).setLayoutParams(params);

		if (item.getFolder().getId().equals(selectedFolderId)) {
			v.setBackgroundColor(v.getResources().getColor(R.color.selector_color));
		} else {
			v.setBackgroundDrawable(v.getResources().getDrawable(R.drawable.state_list_white_and_selector_no_ripple));
		}

		return v;
	}

	public int getSelectedPosition() {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).getFolder().getId().equals(selectedFolderId))
				return i;
		}
		// -1 means no row has the selected id, which includes the case where no id was ever set.
		return -1;
	}

	public void setSelectedFolderId(String mSelectedFolderId) {
		this.selectedFolderId = mSelectedFolderId;
	}

	public String getSelectedFolderId() {
		return selectedFolderId;
	}
}
