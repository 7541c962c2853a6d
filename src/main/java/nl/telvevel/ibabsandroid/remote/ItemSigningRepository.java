/*
 * Reads and saves item signings by sending named commands through the shared RestSession and
 * mapping the returned JSON into ItemSigning objects. The list call and the detail call use
 * different JSON shapes with different key names, so each has its own parser. The detail parser
 * also nests agendas, agenda items, signing users and documents, reusing AgendaRepository and
 * DocumentRestClient. Optional fields are set only when isFieldEmpty finds a non-empty value,
 * while a missing required key throws JSONException and aborts the whole parse.
 */
package nl.telvevel.ibabsandroid.remote;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningUser;

import nl.telvevel.ibabsandroid.application.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of repository for reading item signings from a remote source.
 * Implemented with singleton.
 */
public class ItemSigningRepository implements nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigningRepository {

    /**
     * Created eagerly when the class loads. getInstance is package-private, so only code in this
     * package obtains it this way.
     */
    private static final nl.telvevel.ibabsandroid.remote.ItemSigningRepository instance = new nl.telvevel.ibabsandroid.remote.ItemSigningRepository();

    static nl.telvevel.ibabsandroid.remote.ItemSigningRepository getInstance() {
        return instance;
    }

    @Override
    public Boolean saveItemSigning(ItemSigning itemSigning) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("akkoord", itemSigning.getAgreed());
        params.put("opmerking", itemSigning.getUserRemark());
        params.put("id", itemSigning.getId());
        JSONObject json = RestSession.getInstance().executeCommand("verwerkparaaf",params);

        return ApiUtils.isStatusOk(json);
    }

    @Override
    public ItemSigning loadItemSigning(String id, boolean includeDeleted) {
        ItemSigning item = null;

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("id", id);
            JSONObject jsono = RestSession.getInstance().executeCommand("getparaaf",params);

            if(jsono == null){
                return null;
            } else {
                item = parseSigningDetail(jsono.getJSONObject("paraaf"));
            }
        } catch (JSONException e) {
            AppLogger.error(e, e.getMessage());
        }
        return item;
    }

    @Override
    public List<ItemSigning> loadItemSignings(boolean deleted) {
        List<ItemSigning> items = null;
        List<ItemSigning> itemsList = new ArrayList<ItemSigning>();

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            JSONObject jsono = RestSession.getInstance().executeCommand("alleparafen",params);

            JSONArray jsonArray = null;
            if(jsono != null){
                jsonArray = jsono.optJSONArray("parafen");
                if(jsonArray != null){
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject itemJson = jsonArray.getJSONObject(i);
                        ItemSigning item = parseSigning(itemJson);
                        itemsList.add(item);
                    }
                }
                items = itemsList;
            }
        } catch (Exception e) {
            AppLogger.error(e, e.getMessage());
        }
        return items;
    }

    /**
     * Maps one entry of the list response. Both state integers go through
     * InitialingState.getFromInt, and AgendatypeDescription is the only optional key.
     */
    private ItemSigning parseSigning(JSONObject itemJson) throws JSONException {
        ItemSigning item = new ItemSigning();

        item.setId(itemJson.getString("InitialingId"));
        item.setAgendaDate(parseDate(itemJson.getString("AgendaDate")));
        item.setSubject(itemJson.getString("Subject"));
        item.setDossierOwnerUserId(itemJson.getString("DossierOwnerUserId"));
        item.setDossierOwnerName(itemJson.getString("DossierOwnerName"));
        item.setUserState(ItemSigningUser.InitialingState.getFromInt(itemJson.getInt("UserState")));
        item.setUserRemark(itemJson.getString("UserRemark"));
        item.setInitialingState(ItemSigningUser.InitialingState.getFromInt(itemJson.getInt("InitialingState")));

        if(!isFieldEmpty("AgendatypeDescription", itemJson)){ item.setAgendaTypeDescription(itemJson.getString("AgendatypeDescription")); } // Optional

        return item;
    }

    /**
     * True when the key is absent, JSON null or an empty string, or when reading it throws.
     */
    private boolean isFieldEmpty(String field, JSONObject json) {
        if(!json.isNull(field)){
            try {
                if((json.getString(field).length() > 0) && (json.getString(field) != null)){
                    return false;
                }
            } catch (JSONException e) {
                AppLogger.error(e, e.getMessage());
            }
        }
        return true;
    }

    /**
     * Parses the detail response, whose keys differ from the list form, for example "id" instead
     * of "InitialingId". "toelichting" and "DossierDescription" both feed setRemark, so when both
     * are present the dossier description wins. Documents are set reflectively with List.class
     * because the converted value's runtime class would not match a List parameter.
     */
    private ItemSigning parseSigningDetail(JSONObject itemJson) throws JSONException {
        ItemSigning item = new ItemSigning();

        item.setId(itemJson.getString("id"));
        item.setSubject(itemJson.getString("onderwerp"));

        if(!isFieldEmpty("datumIn", itemJson)){ item.setDateIn(parseDate(itemJson.getString("datumIn"))); } // Optional
        if(!isFieldEmpty("datumVerwijderd", itemJson)){ item.setDateDeleted(parseDate(itemJson.getString("datumVerwijderd"))); } // Optional

        item.setDossierOwnerName(itemJson.getString("DossierOwnerName"));
        item.setItemSigningUsers(parseUsers(itemJson));
        item.setAgenda(AgendaRepository.parseAgenda(itemJson.getJSONObject("Agenda")));
        item.setAgendaItem(AgendaRepository.parseAgendaItem(itemJson.getJSONObject("Agendapunt")));
        item.setAgreed(itemJson.getBoolean("akkoord"));

        if(!isFieldEmpty("toelichting", itemJson)){ item.setRemark(itemJson.getString("toelichting")); } // Optional
        if(!isFieldEmpty("DossierDescription", itemJson)){ item.setRemark(itemJson.getString("DossierDescription")); } // Optional

        if(!itemJson.isNull("Documenten")) { // Optional
            JSONArray docs = itemJson.getJSONArray("Documenten");
            Object parameter = DocumentRestClient.jsonToDocuments(docs);
            ApiUtils.callMethod("setDocuments", item, parameter, List.class);
        }
        
        return item;
    }

    /**
     * A missing "State" or "Users", or a bad user entry, stops the loop. The users parsed so far
     * are still returned, so the list can be partial or empty. An InitialingStateInt of 0 leaves
     * that user's state at its default.
     */
    private List<ItemSigningUser> parseUsers(JSONObject itemJson) {

        List<ItemSigningUser> userList = new ArrayList<ItemSigningUser>();
        
        try {
            JSONObject state =  itemJson.getJSONObject("State");
            JSONArray usersArray = state.getJSONArray("Users");

            for(int i = 0; i < usersArray.length(); i++){
                ItemSigningUser user = new ItemSigningUser();

                user.setLevel(usersArray.getJSONObject(i).getInt("Level"));
                user.setId(usersArray.getJSONObject(i).getString("Id"));
                user.setName(usersArray.getJSONObject(i).getString("Name"));
                user.setIsCurrentUser(usersArray.getJSONObject(i).getBoolean("IsCurrentUser"));

                if(usersArray.getJSONObject(i).getInt("InitialingStateInt") != 0){
                    user.setInitialingStateInt(ItemSigningUser.InitialingState.getFromInt(usersArray.getJSONObject(i).getInt("InitialingStateInt")));
                }

                if(!isFieldEmpty("ProcessData", usersArray.getJSONObject(i))){ user.setProcessData(parseDate(usersArray.getJSONObject(i).getString("ProcessData"))); } // Optional
                if(!isFieldEmpty("Remarks", usersArray.getJSONObject(i))){ user.setRemark(usersArray.getJSONObject(i).getString("Remarks")); } // Optional

                userList.add(user);
            }
        } catch (Exception e) {
            AppLogger.error(e, e.getMessage());
        }

        return userList;
    }

    // Falls back to the current date when the value is "null" or cannot be parsed.
    public Date parseDate(String date){
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // callers. Text after the minutes, such as seconds, is ignored by parse. A null argument
        // throws.
        DateFormat spd = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        Date parsedDate = new Date();
        try {
            if(!date.equals("null")){
                parsedDate = spd.parse(date);
            }
        } catch (ParseException e) {
            AppLogger.error(e, e.getMessage());
        }
        return parsedDate;
    }

}
