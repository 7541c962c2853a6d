/*
 * Shows an item signing and its documents as a compact list, and keeps the selected document id
 * across restarts. Clicking a document selects and highlights it, passes it to the PDF fragment
 * when that fragment is present, and closes the drawer. The adapter's broadcast receiver is
 * released in onDestroy.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.ListViewHelper;

public class ItemSigningDocumentsFragment extends ListFragment {
	ItemSigning signing;
	ItemSigningAdapter adapter;

	/**
	 * The selected id may be null, in which case no row is highlighted.
	 */
	public static ItemSigningDocumentsFragment newInstance(ItemSigning itemSigning, String selectedDocumentId) {
		ItemSigningDocumentsFragment f = new ItemSigningDocumentsFragment();

		Bundle args = new Bundle();
		args.putSerializable("itemsigning", itemSigning);
		args.putString("documentId", selectedDocumentId);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the receiver the adapter registered on the application context. adapter is set
		// in onCreate, so it is not null here.
		adapter.unregister();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so it and its adapter survive configuration changes and
		// onCreate does not run again for them.
		setRetainInstance(true);
		signing = (ItemSigning) getArguments().getSerializable("itemsigning");
		String documentId = getArguments().getString("documentId");

		if (savedInstanceState != null) {
			// A saved id overrides the argument, even when the saved id is null.
			documentId = savedInstanceState.getString("documentId");
		}

		adapter = new ItemSigningAdapter(getActivity(), signing);
		adapter.setSelectedDocumentId(documentId);
		this.setListAdapter(adapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("documentId", adapter.getSelectedDocumentId());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		getListView().setDivider(null);

		// The cast assumes the list's parent is a FrameLayout; any other parent makes it throw.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getListView().getLayoutParams();
		params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
		getListView().setLayoutParams(params);

		getListView().setVerticalScrollBarEnabled(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setSelector(R.color.selector_color);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// Scrolls to the selected document, passing -1 when no document matches.
		final int selectedPosition = adapter.findSelectedDocumentPosition();
		ListViewHelper.scrollListToPosition(this, getListView(), selectedPosition);

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		final ItemSigningAdapter adapter = (ItemSigningAdapter) getListAdapter();
		assert adapter != null;

		// On document clicked
		if (adapter.getItemViewType(position) != 0) {
			// Only document rows get here; type 0 is the signing header, and clicks on it get only
			// the default handling.
			final Document document = (Document) adapter.getItem(position);

			adapter.setSelectedDocumentId(document.getId());
			// Redraws the rows so the highlight moves to the clicked document.
			adapter.notifyDataSetChanged();

			final FragmentManager fragmentManager = getFragmentManager();
			assert fragmentManager != null;

			// Update the PDF fragment if it is shown
			final DocumentPdfFragment fragment = (DocumentPdfFragment) fragmentManager.findFragmentByTag(App.getResourceString(R.string.fragment_pdfView));
			if (fragment != null) {
				fragment.setDocument(document);
			}

			App.getInstance().closeDrawer(getActivity());
		}
	}
}
