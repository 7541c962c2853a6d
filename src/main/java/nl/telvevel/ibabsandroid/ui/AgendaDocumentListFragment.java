/*
 * Shows the agenda items and documents of one agenda and lets the user pick a document for the PDF
 * view. onCreate builds an AgendaListAdapter, whose constructor registers a broadcast receiver
 * that onDestroy must unregister. onResume starts an AgendaLoadTask that fetches the agenda off
 * the UI thread and fills the adapter. The selected document is tracked by id rather than by
 * position, is restored from saved state when present, and drives both the row highlight and the
 * scroll position.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.ListViewHelper;

public class AgendaDocumentListFragment extends ListFragment {

    AgendaListAdapter adapter;
    String agendaId;

    public static AgendaDocumentListFragment newInstance(String agendaId, String documentId) {
        AgendaDocumentListFragment result = new AgendaDocumentListFragment();
        Bundle args = new Bundle();
        args.putSerializable("agendaId", agendaId);
        args.putString("documentId", documentId);
        result.setArguments(args);
        return result;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the receiver registration done in the AgendaListAdapter constructor.
        adapter.unregister();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        agendaId = getArguments().getString("agendaId");
        String documentId = getArguments().getString("documentId");
        // A saved selection wins over the one passed in the arguments, so the user's last pick
        // survives recreation.
        if (savedInstanceState != null) {
            documentId = savedInstanceState.getString("documentId");
        }
        adapter = new AgendaListAdapter(getActivity());
        adapter.setSelectedDocumentId(documentId);
        setListAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("documentId", adapter.getSelectedDocumentId());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        AgendaLoadTask loadTask = new AgendaLoadTask(this);
        // Runs on every resume, so returning to the screen reloads the agenda; doInBackground
        // casts this array back to String[].
        loadTask.executeOnExecutor(ExecutorProvider.getExecutor(), new String[]{agendaId});
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load a layout that is specific for the ListFragment instead of using the more generic listview.
        View view = inflater.inflate(R.layout.listview_with_search, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On first creation the adapter is still empty here, because items arrive only after the
        // task started in onResume. The result is therefore -1 unless a retained instance kept
        // earlier items.
        final int selectedPosition = this.adapter.findSelectedPosition();
        ListViewHelper.scrollListToPosition(AgendaDocumentListFragment.this, getListView(), selectedPosition);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        AgendaListAdapter listAdapter = (AgendaListAdapter) getListAdapter();

        assert listAdapter != null;
        // Type 0 rows are agenda item headers, and clicking them does nothing.
        if (listAdapter.getItemViewType(position) == 0) {
            return;
        }

        Document selectedDocument = (Document) listAdapter.getItem(position);
        listAdapter.setSelectedDocumentId(selectedDocument.getId());
        // Redraws the rows so the highlight moves to the new document.
        listAdapter.notifyDataSetChanged();

        final FragmentManager fragmentManager = getFragmentManager();
        assert fragmentManager != null;
        DocumentPdfFragment pdfViewFragment = (DocumentPdfFragment) fragmentManager.findFragmentByTag(App.getResourceString(R.string.fragment_pdfView));

        // The PDF fragment is updated only if one exists under its tag; otherwise the selection is
        // just recorded.
        if (pdfViewFragment != null) {
            pdfViewFragment.setDocument(selectedDocument);
        }

       App.getInstance().closeDrawer(getActivity());
    }

}
