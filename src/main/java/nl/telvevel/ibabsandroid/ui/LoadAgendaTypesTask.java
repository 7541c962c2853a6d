/*
 * Fetches the agenda types off the UI thread and rebuilds the navigation adapter of an
 * AgendaTypeListFragment from them. The adapter is filled in three steps. First come "-2", "-1",
 * "-4" and "-3" in their fetched order. Then comes a header entry "-1000000". Last comes every
 * entry whose id is non-negative or not numeric. A null result shows a short failure toast and
 * leaves the list unchanged.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.me.R;

class LoadAgendaTypesTask extends AsyncTask<Void, Void, List<AgendaType>> {
    LoadAgendaTypesTask(AgendaTypeListFragment agendatypelistfragment) {
        this.fragment = agendatypelistfragment;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected List<AgendaType> doInBackground(Void[] params) {
        return fetchAgendaTypes(params);
    }

    @Override
    protected void onPostExecute(List<AgendaType> list) {
        showAgendaTypes(list);
    }

    List<AgendaType> fetchAgendaTypes(Void[] params) {
        return App.getAppComponent().getAgendaTypes();
    }

    void showAgendaTypes(List<AgendaType> result) {
        // The fragment may have been detached while loading; in that case the result is dropped.
        if (!fragment.isAdded()) {
            return;
        }

        // Error if no results
        if (result == null) {
            Toast.makeText(fragment.getContext(), R.string.loading_agenda_types_failed, Toast.LENGTH_SHORT).show();
            return;
        }

            // Cleared first so that loading again on each resume doesn't duplicate entries.
            fragment.adapter.clear();

        int value;
            // Top items first
            for (AgendaType type : result) {
                // Non-numeric ids keep MAX_VALUE, so they skip the first pass and are added after
                // the header in the second.
                value = Integer.MAX_VALUE;
                try {
                    value = Integer.valueOf(type.getId());
                }
                catch (NumberFormatException e) {}
                // Example: "-2" passes the first test, and "-4" passes whatever its value. "7"
                // fails here and is added after the header. Other negative ids such as "-5" appear
                // in neither pass.
                if ((value < 0 && ("-2".equals(type.getId()) || "-1".equals(type.getId())) || "-4".equals(type.getId()) ||
                        "-3".equals(type.getId()))) {
                    fragment.adapter.add(type);
                }
            }

            // AgendaTypeAdapter renders this entry as a section title, and AgendaTypeListFragment
            // ignores clicks on it.
            fragment.adapter.add(new AgendaType("-1000000", fragment.getString(R.string.nav_header_agenda_types)));

            // Remaining items after
            for (AgendaType type : result) {
                value = Integer.MAX_VALUE;
                try {
                    value = Integer.valueOf(type.getId());
                }
                catch (NumberFormatException e) {}
                if (value >= 0) {
                    fragment.adapter.add(type);
                }
            }



            // Hide the default listview empty view
            if (fragment.adapter.getCount() == 0) {
                fragment.getListView().setEmptyView(null);

                // Hide the no data view
                fragment.getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
            }

            fragment.adapter.notifyDataSetChanged();
    }

    private final AgendaTypeListFragment fragment;
}
