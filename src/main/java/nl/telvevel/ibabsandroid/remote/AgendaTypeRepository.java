/*
 * Loads the agenda types, each with its unread count, from the agendatypes command of the shared
 * RestSession.
 */
package nl.telvevel.ibabsandroid.remote;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaTypeRepository implements nl.telvevel.ibabsandroid.domain.agenda.AgendaTypeRepository {

    private static AgendaTypeRepository instance = new AgendaTypeRepository();

    static AgendaTypeRepository getInstance() {
        return instance;
    }

    @Override
    public AgendaType findById(String id) {
        return getAgendaType(id);
    }

    @Override
    public List<AgendaType> findAll() {
        // result stays null until every element has parsed, so one bad element gives null rather
        // than a partial list, unlike AgendaRepository.findByType.
        ArrayList<AgendaType> result = null;
        ArrayList<AgendaType> parsed = new ArrayList<AgendaType>();
        RestSession session = RestSession.getInstance();
        // No parameters are sent, and a null reply also gives null.
        JSONObject json = session.executeCommand("agendatypes", null);
        if(json != null) {
            try {
                JSONArray array = json.getJSONArray("agendatypes");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject agendaTypeObj = array.getJSONObject(i);
                    // Each element needs agendatype_id, agendatype and an integer unreadCount; a
                    // missing key throws JSONException.
                    String id = agendaTypeObj.getString("agendatype_id");
                    String name = agendaTypeObj.getString("agendatype");
                    Integer unreadCount = agendaTypeObj.getInt("unreadCount");

                    parsed.add(new AgendaType(id, name, unreadCount));
                }
                result = parsed;
            } catch (JSONException e) {
                AppLogger.logError(e, e.getMessage());
            }
        }
        return result;
    }

    public AgendaType getAgendaType(String id){
        return null;
    }
}
