/*
 * Loads one agenda by id on a background thread and hands it to an AgendaDocumentListFragment's
 * adapter on the UI thread, or shows a failure toast when the result is null.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.me.R;

class AgendaLoadTask extends AsyncTask {

    final AgendaDocumentListFragment fragment;

    AgendaLoadTask(AgendaDocumentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params is the String[] passed to executeOnExecutor, and only its first id is used.
        return loadAgenda((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showAgenda((Agenda) result);
    }

    protected Agenda loadAgenda(String...agendaIds) {
        return App.getAppComponent().getAgenda(agendaIds[0]);
    }

    protected void showAgenda(Agenda agenda) {
        // The fragment may have been detached while loading, in which case the result is dropped.
        if (fragment.isAdded()) {
            if (agenda == null) {
                // Detaching and hiding the empty view keeps the list's empty placeholder from
                // showing alongside the toast.
                fragment.getListView().setEmptyView(null);
                View emptyView = fragment.getView().findViewById(android.R.id.empty);
                emptyView.setVisibility(View.GONE);
                Toast.makeText(fragment.getActivity(), R.string.agenda__loading_agenda_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            fragment.adapter.setAgenda(agenda);
        }
    }

}
