/*
 * Shows the search results for a query through a SearchResultAdapter built on the same results
 * list. The results and query come from saved state when present, otherwise from the arguments. A
 * click highlights the row and asks App to show that agenda together with the query. updateResults
 * swaps the list contents in place so the adapter sees the new data without being rebuilt, and the
 * selected position is saved and restored across recreation.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.ListViewHelper;

/**
 *
 * Displays a list of search results.
 */
public class SearchResultsFragment extends ListFragment  {

    private ArrayList<Agenda> results;
    private SearchResultAdapter adapter;
    private String query;

    public static SearchResultsFragment newInstance(final ArrayList<Agenda> results, String query) {
        SearchResultsFragment eventFragment = new SearchResultsFragment();
        Bundle args = new Bundle();
        args.putSerializable("searchResults", results);
        args.putString("searchQuery", query);
        eventFragment.setArguments(args);
        return eventFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
        // Saved state is preferred because updateResults may have changed the results and query
        // after creation.
        if (bundle != null) {
            results = (ArrayList<Agenda>) bundle.get("searchResults");
            query = bundle.getString("searchQuery");
        } else {

            results = (ArrayList<Agenda>) getArguments().get("searchResults");
            query = getArguments().getString("searchQuery");
        }
        // ArrayAdapter keeps this list reference, and updateResults relies on that.
        adapter = new SearchResultAdapter(getActivity(), results);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the highlight and scrolls to it; the value is -1 when nothing was selected.
            adapter.setSelectedPosition(savedInstanceState.getInt("currentPosition"));
            final int position = adapter.getSelectedPosition();
            ListViewHelper.scrollListToPosition(SearchResultsFragment.this, getListView(), position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getListAdapter() != null) {
            outState.putInt("currentPosition", adapter.getSelectedPosition());
        }
        outState.putSerializable("searchResults", this.results);
        // Stored as Serializable but read back with getString, which works because the value is a
        // String.
        outState.putSerializable("searchQuery", this.query);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final Agenda selectedAgenda = results.get(position);
        adapter.setSelectedPosition(position);

        adapter.notifyDataSetChanged();

        App.getInstance().showAgenda(getActivity(), selectedAgenda.getId(), query);

    }

    public void updateResults(final ArrayList<Agenda> agendas, String query) {
        // The list is mutated in place rather than reassigned because the adapter holds this same
        // list.
        this.results.clear();
        this.results.addAll(agendas);
        this.query = query;
        // Old positions mean nothing in the new results, so the selection is dropped.
        this.adapter.clearSelection();
        this.adapter.notifyDataSetChanged();
    }
}
