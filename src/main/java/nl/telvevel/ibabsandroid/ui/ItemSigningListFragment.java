package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.ItemSigningHolder;

/**
 * Menu pane list of the item signings, in the order the repository gives them (waiting ones
 * first). Tapping one shows it in an ItemSigningFragment in the content pane.
 */
public class ItemSigningListFragment extends ListFragment {
	ItemSigningListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new ItemSigningListAdapter(getActivity());
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads, and it reads from the cache rather than asking the server.
		loadItemSignings(false);
	}

	/**
	 * Loads the list off the main thread; refresh asks the server again instead of the cache.
	 */
	public void loadItemSignings(boolean refresh) {
		new LoadItemSigningsTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), refresh);
	}

	void showItemSignings(ItemSigningHolder holder) {
		// The task can finish after the fragment is detached, and then there is no activity to
		// show anything in.
		if (!isAdded()) {
			return;
		}
		// A null list means the load failed, and the rows already shown stay as they are.
		if (holder.getItemSignings() == null) {
			Toast.makeText(getActivity(), R.string.failed_to_load_itemsigning, Toast.LENGTH_LONG).show();
			return;
		}
		adapter.clear();
		adapter.addAll(holder.getItemSignings());
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		ItemSigning signing = adapter.getItem(position);
		// Rows are matched by id, not position, so the highlight stays on the right signing after
		// a reload.
		adapter.selectedId = signing.getId();
		adapter.notifyDataSetChanged();

		FragmentManager fm = getFragmentManager();
		String tag = App.getResourceString(R.string.fragment_itemSigningView);
		// replace keeps a single signing view in the content pane.
		fm.beginTransaction()
				.replace(R.id.main_content_container, ItemSigningFragment.newInstance(signing), tag)
				.commit();
		App.getInstance().closeDrawer(getActivity());
	}

	/**
	 * Loads the item signings in the background.
	 */
	static class LoadItemSigningsTask extends AsyncTask<Boolean, Void, ItemSigningHolder> {
		/**
		 * Holds the fragment until the task ends, and showItemSignings checks isAdded for the
		 * detached case.
		 */
		final ItemSigningListFragment fragment;

		LoadItemSigningsTask(ItemSigningListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected ItemSigningHolder doInBackground(Boolean... params) {
			List<ItemSigning> signings = App.getAppComponent().getItemSignings(params[0]);
			// null stays null so showItemSignings can tell a failed load from an empty list.
			return new ItemSigningHolder().setItemSignings(signings == null ? null : new ArrayList<>(signings));
		}

		@Override
		protected void onPostExecute(ItemSigningHolder holder) {
			fragment.showItemSignings(holder);
		}
	}

	/**
	 * One row per item signing: subject, agenda type and date, and the user's state as the level of
	 * the status image.
	 */
	static class ItemSigningListAdapter extends ArrayAdapter<ItemSigning> {
		String selectedId;

		ItemSigningListAdapter(Context context) {
			// The base adapter fills the subject view from toString, and getView then overwrites
			// it with the subject.
			super(context, R.layout.itemsigning_listitem, R.id.itemsigning_subject, new ArrayList<ItemSigning>());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			ItemSigning signing = getItem(position);
			((TextView) row.findViewById(R.id.itemsigning_subject)).setText(signing.getSubject());
			// A signing without an agenda date shows the type description followed by a single
			// space.
			String date = signing.getAgendaDate() == null ? "" : new SimpleDateFormat("dd-MM-yyyy").format(signing.getAgendaDate());
			((TextView) row.findViewById(R.id.itemsigning_description)).setText(signing.getAgendaTypeDescription() + " " + date);
			ImageView status = (ImageView) row.findViewById(R.id.itemsigning_status);
			// The status image picks its drawing by level, and no user state gives level 0.
			status.setImageLevel(signing.getUserState() == null ? 0 : signing.getUserState().getValue());
			// Both branches set a colour because a recycled row keeps the background of the row it
			// showed before.
			if (signing.getId().equals(selectedId)) {
				row.setBackgroundColor(row.getResources().getColor(R.color.selector_color));
			} else {
				row.setBackgroundColor(row.getResources().getColor(R.color.white));
			}
			return row;
		}
	}
}
