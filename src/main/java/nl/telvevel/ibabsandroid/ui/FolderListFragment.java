/*
 * Shows the document folder tree as an indented list and decides which folder's documents the
 * detail DocumentListFragment shows. LoadFoldersTask loads the folders, flattenFolders flattens
 * them depth first, and showFolders hands them to the adapter. showFolders then reselects the row
 * at the static DocumentListFragment.counter index. Selecting a row stores the folder id, updates
 * counter and, when needed, adds or reuses the detail fragment and gives it that folder's
 * documents. Deleting a folder runs through a context menu, a confirmation dialog and a
 * DeleteFolderEvent, which is received only while this fragment is resumed, and then
 * DeleteFolderTask.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.document.Folder;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.folder.FolderItem;
import nl.telvevel.ibabsandroid.ui.model.DeleteFolderEvent;
import nl.telvevel.ibabsandroid.ui.util.ActionBarHelper;
import nl.telvevel.ibabsandroid.ui.util.ListViewHelper;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

import org.greenrobot.eventbus.Subscribe;

import nl.telvevel.ibabsandroid.application.AppLogger;

/**
 * A list fragment representing a list of document folders.
 */
public class FolderListFragment extends ListFragment {
	/**
	 * Flattened rows from the last showFolders call; null until the first load has finished.
	 */
	private List<FolderItem> folders;
	public FolderListAdapter adapter;

	/**
	 * Id of the selected folder. It is saved across recreation and mirrored into the adapter's
	 * selection.
	 */
	String currentFolderId;
	/**
	 * True when the fragment was rebuilt from saved state; selectFolder uses it to avoid reopening
	 * the documents of the folder already shown.
	 */
	private boolean restored;

	/**
	 * Folder the context menu was opened on and that deleteFolder acts on. It is saved across
	 * recreation so a confirmation after rotation still targets it.
	 */
	Folder selectedFolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter starts with an empty list so a restored selection can be set before any
		// folders arrive.
		adapter = new FolderListAdapter(getActivity(),
				R.layout.folder_listitem, R.id.folder_foldername,
				new ArrayList<FolderItem>());

		if (savedInstanceState != null) {
			selectedFolder = (Folder) savedInstanceState.getSerializable("folder_to_delete");

			adapter.setSelectedFolderId(savedInstanceState.getString("currentFolderId"));
			currentFolderId = adapter.getSelectedFolderId();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable("folder_to_delete", selectedFolder);
		savedInstanceState.putString("currentFolderId", getCurrentFolderId());

		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AppLogger.debug("onViewCreated");
		getListView().setDivider(null);

		registerForContextMenu(getListView());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only rows of the folder list get the delete entry. The pressed row's folder becomes the
		// target of a later delete.
		if (v.getId() == android.R.id.list) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			ListView lv = (ListView) v;
			FolderItem item = (FolderItem) lv.getItemAtPosition(info.position);

			selectedFolder = item.getFolder();
			menu.setHeaderTitle(selectedFolder.getName());
			// 563845 is the item id that onContextItemSelected matches.
			menu.add(0, 563845, 0, getString(R.string.edit_document__delete));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 563845:
			confirmDeleteFolder();
			break;
		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}


	/**
	 * Reloads the folders and displays them.
	 */
	public void loadFolders() {
		LoadFoldersTask foldersTask = new LoadFoldersTask(this);
		// openDetail is false here, which makes selectFolder always hand the reloaded folder's
		// documents to the detail fragment.
		foldersTask.executeOnExecutor(ExecutorProvider.getExecutor(), false);
	}

	/**
	 * Loads folder data and displays the list
	 * 
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// On a first start selectFolder always opens the detail. After recreation it opens the
		// detail only if the selected position changed.
		restored = savedInstanceState != null;

		LoadFoldersTask task = new LoadFoldersTask(this);
		task.executeOnExecutor(ExecutorProvider.getExecutor(), true);
	}

	void showFolders(Folder folder, boolean openDetail) {
		if (isAdded()) {
			// The root folder itself is never a row; only its descendants are listed.
			this.folders = flattenFolders(folder, 0);
			adapter.clear();
			adapter.addAll(folders);
			setListAdapter(adapter);

			int folderCount = this.folders.size();

			if (folderCount > 0) {
				// Reselects the shared index, limited to the last row of the new list.
				selectFolder(Math.min(DocumentListFragment.counter, folderCount - 1), openDetail);
			}
			// The scroll target comes from the selected id, not from counter; it is -1 when the
			// new list is empty.
			int pos = adapter.getSelectedPosition();
			ListViewHelper.scrollListToPosition(this, this.getListView(), pos);
		}
	}

	/**
	 * Depth first, parent before children. With indent 0, a root with children A (which holds A1)
	 * and B gives rows A at level 0, A1 at 1 and B at 0. A null folder gives an empty list. The
	 * passed folder's own child list is iterated directly, while a child is only recursed into
	 * when its child list is non-null.
	 */
	public static List<FolderItem> flattenFolders(Folder folder, int indent) {
		List<FolderItem> items = new ArrayList<>();
		if (folder != null) {
			for (Folder f : folder.getFolders()) {
				items.add(new FolderItem(f, indent));
				if (f.getFolders() != null)

					items.addAll(flattenFolders(f, indent + 1));
			}
		}
		return items;
	}

	/** 
	 * Rebuild the details view for the selected
	 * folder when an item is selected.
	 * 
	 * @see android.app.ListFragment#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// openDetail is true, so tapping the row that is already selected reopens its documents
		// unless the fragment was restored from saved state.
		selectFolder(position, true);

		App app = App.getInstance();
		app.closeDrawer(getActivity());
	}

	private void selectFolder(int position, boolean openDetail) {
		FolderItem folderItem = adapter.getItem(position);
		Folder folder = folderItem.getFolder();
		currentFolderId = folder.getId();

		// This is computed before counter is overwritten. Example: restored, counter 2, position
		// 2, openDetail true gives false, so the detail keeps its state. A different position, a
		// fresh start or openDetail false gives true.
		boolean openFragment = DocumentListFragment.counter != position || !restored || !openDetail;
		DocumentListFragment.counter = position;

		adapter.setSelectedFolderId(currentFolderId);
		adapter.notifyDataSetChanged();

		if (openFragment) {
			FragmentManager fm = getFragmentManager();

			String fragmentTag = App.getResourceString(R.string.fragment_documentlist_detail);
			// An existing detail fragment is reused by tag; one is added only when none exists.
			// setDocuments is called on the new instance right after the transaction is scheduled.
			DocumentListFragment fragment = (DocumentListFragment) fm.findFragmentByTag(fragmentTag);
			if (fragment == null) {
				FragmentTransaction ft = fm.beginTransaction();
				fragment = DocumentListFragment.newInstance(true);
				ft.add(R.id.main_content_container, fragment, fragmentTag);
				ft.commit();
			}
			fragment.setDocuments(folder.getDocuments());
		}

		announceFolder(position);
	}

	private void announceFolder(int position) {
		FolderItem item = adapter.getItem(position);

		// Update the title in the action bar.
		ActionBarHelper.setActionBarTitle(this, item.getFolder().getName());
	}

	public void confirmDeleteFolder() {
		// A folder can only be deleted if is empty
		if (!(selectedFolder.getDocuments().isEmpty()
				&& selectedFolder.getFolders().isEmpty())) {
			Toast.makeText(getActivity(), R.string.folder_not_empty_cannot_be_deleted, Toast.LENGTH_LONG).show();
		} else {
			// The message names the folder. Confirming posts a DeleteFolderEvent, which
			// deleteFolder below handles.
			DialogFragment dialog = DeleteFolderDialogFragment.newInstance(getString(R.string.document__are_you_sure_delete_folder, selectedFolder.getName()));
			dialog.show(getFragmentManager(), "delete_folder_dialog_fragment");
		}
	}

	/**
	 * Called only while registered on the bus, between onResume and onPause. It deletes
	 * selectedFolder, the folder last set by the context menu or restored state.
	 */
	@Subscribe
	public void deleteFolder(DeleteFolderEvent event) {
		DeleteFolderTask task = new DeleteFolderTask(this);
		task.executeOnExecutor(ExecutorProvider.getExecutor(), selectedFolder.getId());
	}

	public String getCurrentFolderId() {
		return currentFolderId;
	}

	/**
	 * Returns null before the first load. Callers index it with DocumentListFragment.counter.
	 */
	public List<FolderItem> getFolders() {
		return this.folders;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registration is paired with onPause, so dialog events reach this fragment only while it
		// is resumed.
		EventBusHolder.getBus().register(this);
	}

	@Override
	public void onPause() {
		EventBusHolder.getBus().unregister(this);

		super.onPause();
	}
}
