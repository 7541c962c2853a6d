/*
 * Loads the agendas of one agenda type off the UI thread. On the UI thread it hands them to
 * AgendaTypeListFragment.showAgendaList, unless the fragment was detached in the meantime.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import java.util.ArrayList;

import timber.log.Timber;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;

class LoadAgendasTask extends AsyncTask<AgendaType, Void, ArrayList<Agenda>> {
    private AgendaType agendaType;

    LoadAgendasTask(AgendaTypeListFragment agendatypelistfragment) {
        this.fragment = agendatypelistfragment;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected ArrayList<Agenda> doInBackground(AgendaType[] params) {
        return fetchAgendas(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Agenda> list) {
        showAgendas(list);
    }

    ArrayList<Agenda> fetchAgendas(AgendaType params[]) {
        // Only the first parameter is used. It is stored so showAgendas can pass the same type on
        // to the fragment.
        agendaType = params[0];
        return App.getAppComponent().getAgendas(agendaType);
    }

    protected void showAgendas(ArrayList<Agenda> agendas) {
        Timber.d("onPostExecute");

        if (fragment.isAdded()) {
            // Display agenda list
            fragment.showAgendaList(agendaType, agendas);
        }
    }

    private final AgendaTypeListFragment fragment;
}
