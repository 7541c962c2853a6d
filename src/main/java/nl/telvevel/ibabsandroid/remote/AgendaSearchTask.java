/*
 * Background task that performs one agenda search off the main thread and posts the outcome on the
 * event bus as an AgendaListHolder titled with the request's name.
 */
package nl.telvevel.ibabsandroid.remote;

import android.os.AsyncTask;

import java.util.ArrayList;

import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.ui.model.AgendaListHolder;
import nl.telvevel.ibabsandroid.ui.model.NamedNumberHolder;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

class AgendaSearchTask extends AsyncTask<NamedNumberHolder, Void, ArrayList<Agenda>> {
    final AgendaSearch outer;
    final NamedNumberHolder request;

    AgendaSearchTask(AgendaSearch outer, NamedNumberHolder request) {
        this.outer = outer;
        this.request=request;
    }

    @Override
    protected ArrayList<Agenda> doInBackground(NamedNumberHolder... params) {
        return runSearch(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Agenda> result) {
        deliverResult(result);
    }

    protected ArrayList<Agenda> runSearch(NamedNumberHolder... params){
        // The varargs are ignored; the stored request supplies the name as search text, the
        // description as agenda type id and the number as year.
        return AgendaSearch.searchAgendas(request.getName(), request.getDescription(), request.getNumber());
    }

    protected void deliverResult(ArrayList<Agenda> agendas){
        // Null means the command got no reply; an empty list still counts as a result.
        if (agendas != null) {
            EventBusHolder.getBus().post(new AgendaListHolder().setAgendas(agendas).setTitle(request.getName()));
        } else {
            EventBusHolder.getBus().post(new AgendaListHolder().setEnabled(false).setTitle(request.getName()));
        }

    }
}
