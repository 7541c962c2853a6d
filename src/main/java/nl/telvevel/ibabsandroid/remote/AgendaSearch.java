/*
 * Runs agenda searches requested over the event bus and turns the server's reply into Agenda
 * objects. An instance subscribes itself when constructed. Each NamedNumberHolder posted to the
 * bus makes search start an AgendaSearchTask on the shared executor. That task's background step
 * calls searchAgendas, which sends the search command through the RestSession singleton and parses
 * the agendas array.
 */
package nl.telvevel.ibabsandroid.remote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.ui.model.NamedNumberHolder;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaSearch {

    public AgendaSearch(){
        // Registering here means every constructed instance receives requests, so two live
        // instances would each start a search for the same request.
        EventBusHolder.getBus().register(this);
    }

    @Subscribe
    public void search(NamedNumberHolder request){
        AgendaSearchTask task=new AgendaSearchTask(this, request);
        task.executeOnExecutor(ExecutorProvider.getExecutor(), request);
    }

    public static ArrayList<Agenda> searchAgendas(String searchText, String agendaTypeId, Integer year) {
        ArrayList<Agenda> result= new ArrayList<Agenda>();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("text", searchText);
        params.put("what", "-1");
        // A missing type or year is sent as an empty string rather than left out, so the command
        // always carries all four keys.
        params.put("agendatype_id", (agendaTypeId==null ? "" : agendaTypeId));
        params.put("year", (year==null ? "" : (Integer)year));

        JSONObject jsonResult = RestSession.getInstance().executeCommand("search", params);

        // A null reply yields null, not an empty list, and the task reports that as a disabled
        // result; a reply with zero agendas gives an empty list.
        if (jsonResult == null) {
            result=null;
        } else {
            try {
                JSONArray agendasJSON=jsonResult.getJSONArray("agendas");

                for (int i=0; i<agendasJSON.length(); i++){
                    JSONObject agenda=agendasJSON.getJSONObject(i);

                    String id=agenda.getString("agenda_id");
                    String type=agenda.getString("agendatype");

                    // Dates arrive as a two-digit day, a two-digit month and a four-digit year
                    // joined by hyphens.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
                    Date agendadate = sdf.parse(agenda.getString("vergaderdatum"));

                    Agenda item=new Agenda(id, agendadate);
                    item.setAgendatype(new AgendaType("", type));
                    result.add(item);
                }

            } catch (JSONException | ParseException e) {
                // On a bad entry the loop stops, and the returned list still holds the agendas
                // added before it.
                Timber.e(e, "Failed to parse search result agenda list. %s", e.getMessage());
            }
        }

        return result;

    }
}
