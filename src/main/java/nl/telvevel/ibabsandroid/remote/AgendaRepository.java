/*
 * Reads agendas and agenda authorizations from the REST backend and saves agenda item notes,
 * turning JSON replies into domain objects. Each public call puts its parameters in a map, runs
 * one named command through the shared RestSession, and treats a null reply as failure. The static
 * parseAgenda and parseAgendaItem build a full agenda from the detailed reply, applying domain
 * setters by name through ApiUtils.callMethod. Errors are logged and turned into null or partial
 * results rather than thrown, except that the static parsers pass JSONException on to their
 * caller.
 */
package nl.telvevel.ibabsandroid.remote;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.domain.employee.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    Agenda repository backed by the REST API.
 */
public class AgendaRepository implements nl.telvevel.ibabsandroid.domain.agenda.AgendaRepository {

    /**
     * The class has no instance fields, so this shared instance carries no per-call state.
     */
    private static AgendaRepository instance = new AgendaRepository();

    static AgendaRepository getInstance() {
        return instance;
    }

    @Override
    public Agenda findById(String id) {
        return getAgenda(id);
    }

    @Override
    public List<Agenda> findAll() {
        return null;
    }

    @Override
    public ArrayList<Agenda> findByType(AgendaType type) {
        // Sends the type's id as agendatype and reads the agendas array. Each element needs id and
        // vergaderdatum, the latter as day-month-year separated by dashes.
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("agendatype", type.getId());
        RestSession session = RestSession.getInstance();
        JSONObject json = session.executeCommand("agendas", map);
        // No reply gives null, which callers must tell apart from an empty list meaning there are
        // no agendas.
        if(json == null){
            return null;
        }
        ArrayList<Agenda> result = new ArrayList<Agenda>();
        SimpleDateFormat format = new SimpleDateFormat ("dd-MM-yyyy", Locale.ENGLISH);
        try {
            JSONArray agendas = json.getJSONArray("agendas");
            for (int i = 0; i < agendas.length(); i++) {
                JSONObject agendaObj = agendas.getJSONObject(i);

                String id = agendaObj.getString("id");
                Date date = format.parse(agendaObj.getString("vergaderdatum"));

                Agenda newAgenda = new Agenda(id, date);

                // Only id, date and the requested type are set here; the fuller fields are filled
                // only by parseAgenda.
                ApiUtils.callMethod("setAgendatype", newAgenda, type);
                result.add(newAgenda);
            }
        } catch (Exception e) {
            // A bad element, including an unparsable date, stops the loop: agendas parsed before
            // it are still returned and the rest are dropped. Example: if the third of five fails,
            // a list of two is returned.
            AppLogger.logError(e, e.getMessage());
            AppLogger.logError(e, "Failed to parse agendas response. Json: %s, error: %s", json.toString(), e.getMessage());
        }
        return result;
    }

    public Agenda getAgenda(String code){
        HashMap<String,Object> map = new HashMap<String,Object>();
        // The agenda id is sent as gaagendacode to the agenda command, and the reply's agenda
        // object is parsed in full.
        map.put("gaagendacode", code);
        Agenda agenda = null;
        RestSession session = RestSession.getInstance();
        JSONObject json = session.executeCommand("agenda", map);
        if(json != null){
            try {
                agenda = parseAgenda(json.getJSONObject("agenda"));
            } catch (Exception e) {
                // Any parse error, such as a missing required key, yields null after logging.
                AppLogger.logError(e, e.getMessage());
            }
        }
        return agenda;
    }

    @Override
    public Boolean saveItemAnnotation(Agenda agenda, AgendaItem agendaItem, String annotation) {
        String agendaId = agenda.getId();
        String agendaItemId = agendaItem.getId();
        // Delegates with the two ids to checkAccess, which sends the note.
        return checkAccess(agendaId, agendaItemId, annotation);
    }

    @Override
    public Boolean checkAccess(String agendaId, String agendaItemId, String annotation) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("agendaId", agendaId);
        map.put("agendapuntId", agendaItemId);
        map.put("notitie", annotation);
        RestSession session = RestSession.getInstance();
        // Sends agendaId, agendapuntId and notitie to saveagendapuntnotitie; the result is
        // whatever ApiUtils.isStatusOk makes of the reply, including a null reply.
        JSONObject json = session.executeCommand("saveagendapuntnotitie", map);
        return ApiUtils.isStatusOk(json);
    }

    @Override
    public nl.telvevel.ibabsandroid.domain.employee.Authorization getAuthorization(Agenda agenda) {
        return getAuthorizationById(agenda.getId());
    }

    @Override
    public nl.telvevel.ibabsandroid.domain.employee.Authorization getAuthorizationById(String agendaId) {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("agenda_id", agendaId);
        RestSession session = RestSession.getInstance();
        JSONObject json = session.executeCommand("agendaauthorization", map);

        nl.telvevel.ibabsandroid.domain.employee.Authorization authorization;

        try {
            List<Employee> employees = new ArrayList<Employee>();
            List<Group> groups = new ArrayList<Group>();

            // An absent reply gives an Authorization with empty lists, while a malformed reply
            // gives null, so callers must handle both.
            if (json == null) {
                authorization = new nl.telvevel.ibabsandroid.domain.employee.Authorization(employees, groups);
            } else {

                // Both the groups and the allUsers arrays are required. If either is missing, the
                // whole result becomes null, even when the groups have already parsed.
                JSONArray groupsArr = json.getJSONArray("groups");
                for (int i = 0; i < groupsArr.length(); i++) {
                    groups.add(EmployeeJsonMapper.jsonToGroup(groupsArr.getJSONObject(i)));
                }

                JSONArray employeesArr = json.getJSONArray("allUsers");
                for (int i = 0; i < employeesArr.length(); i++) {
                    employees.add(EmployeeJsonMapper.jsonToEmployee(employeesArr.getJSONObject(i)));
                }

                authorization = new nl.telvevel.ibabsandroid.domain.employee.Authorization(employees, groups);
            }
        } catch (Exception e) {
            AppLogger.logError(e, e.getMessage());
            authorization = null;
        }
        return authorization;
    }

    static Agenda parseAgenda(JSONObject json) throws JSONException {

        /*
            Note:
            SimpleDateFormat is not thread safe, don't keep global instances.
         */
        SimpleDateFormat parser = new SimpleDateFormat ("dd-MM-yyyy", Locale.ENGLISH);
        Date date;
        try {
            date = parser.parse(json.getString("vergaderdatum"));
        } catch (ParseException e) {
            // An unparsable meeting date falls back to the current time, unlike findByType, where
            // it aborts the loop. A missing vergaderdatum key still throws JSONException.
            date = new Date();
        }

        // id, begintijd and eindtijd are read with getString and so are required; a missing one
        // throws JSONException to the caller.
        Agenda agenda = new Agenda(json.getString("id"), date);

        ApiUtils.callMethod("setStartTime",agenda, json.getString("begintijd"));
        ApiUtils.callMethod("setEndTime",agenda, json.getString("eindtijd"));
        ApiUtils.callMethod("setLocation",agenda, ApiUtils.getUnescapedString(json, "locatieomschrijving"));
        ApiUtils.callMethod("setChairman",agenda, ApiUtils.getUnescapedString(json, "voorzitteromschrijving"));
        ApiUtils.callMethod("setDescription",agenda, ApiUtils.getUnescapedString(json, "toelichting"));

        /*
            Parse the agenda documents
         */

        List<Document> documents = new ArrayList<Document>();

        /*
            The bundel, if present, is the first document in the list.
        */
        if(!json.isNull("bundel")) {
            documents.add(DocumentRestClient.jsonToDocument(json.getJSONObject("bundel")));
        }

        // medewerker_documenten come before documenten, so index 0 holds a bundel only when the
        // bundel key was present and not null.
        documents.addAll(DocumentRestClient.jsonToDocuments(json.getJSONArray("medewerker_documenten")));
        documents.addAll(DocumentRestClient.jsonToDocuments(json.getJSONArray("documenten")));

        ApiUtils.callMethod("setDocuments", agenda, documents, List.class);

        /*
            Parse agenda type
         */
        AgendaType agendaType = new AgendaType(json.getString("agendatype"), ApiUtils.getUnescapedString(json, "agendatypebeschrijving"));
        // This type is built from the agenda's own fields, not taken from the type passed to
        // findByType.
        ApiUtils.callMethod("setAgendatype",agenda, agendaType);

        /*
            Parse agenda items
         */
        JSONArray items = json.getJSONArray("agendapunten");
        List<AgendaItem> newItems = new ArrayList<AgendaItem>();
        // Items keep the order of the agendapunten array; volgnummer is stored as the index and is
        // not used for sorting here.
        for(int i = 0; i < items.length(); i++) {
            JSONObject agendaItemObj = items.getJSONObject(i);
            newItems.add(parseAgendaItem(agendaItemObj));
        }

        ApiUtils.callMethod("setItems", agenda, newItems, List.class);
        return agenda;
    }

    static AgendaItem parseAgendaItem(JSONObject json) throws JSONException {
        AgendaItem item = new AgendaItem();

        ApiUtils.callMethod("setId", item, json.getString("agendapunt_id"));
        ApiUtils.callMethod("setItemNumber", item, json.getString("agendapunt"));
        ApiUtils.callMethod("setSubject", item, ApiUtils.getUnescapedString(json, "onderwerp"));
        ApiUtils.callMethod("setDecision", item, ApiUtils.getUnescapedString(json, "besluit"));
        // volgnummer and vertrouwelijk must convert to an integer and a boolean; otherwise
        // org.json throws JSONException and the whole agenda fails.
        ApiUtils.callMethod("setIndex", item, Integer.valueOf(json.getInt("volgnummer")));
        ApiUtils.callMethod("setExplanation", item, ApiUtils.getUnescapedString(json, "toelichting"));
        ApiUtils.callMethod("setConfidential", item, Boolean.valueOf(json.getBoolean("vertrouwelijk")));
        ApiUtils.callMethod("setUserAnnotation", item, ApiUtils.getUnescapedString(json, "notitie"));

        // documenten is required on every item, even when it is empty.
        List<Document> documents = DocumentRestClient.jsonToDocuments(json.getJSONArray("documenten"));
        ApiUtils.callMethod("setDocuments", item,documents, List.class);
        return item;
    }
}
