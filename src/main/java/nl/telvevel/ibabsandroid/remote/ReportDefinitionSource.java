/*
 * Loads a report definition, with its filter reference tables, from the report command of the
 * RestSession singleton. Gson maps the report object onto ReportDefinition. Each named list under
 * filterValues is then mapped through ReferenceTableListType and attached with addReferenceTable.
 */
package nl.telvevel.ibabsandroid.remote;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;
import nl.telvevel.ibabsandroid.domain.lists.ReportDefinition;
import nl.telvevel.ibabsandroid.domain.lists.ReportDefinitionRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDefinitionSource implements ReportDefinitionRepository {

    private static ReportDefinitionSource instance=new ReportDefinitionSource();

    @Override
    public ReportDefinition findById(String id) {
        return getReportDefinition(id);
    }

    static ReportDefinitionSource getInstance() {
        return instance;
    }

    public ReportDefinition getReportDefinition(String reportId){

        ReportDefinition result=null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reportId", reportId);

        JSONObject jsonResult = RestSession.getInstance().executeCommand("report", params);

        if (jsonResult == null) {
            result=null;
        } else {
            // UPPER_CAMEL_CASE maps a Java field such as name to the JSON key Name; the reference
            // tables below use a plain Gson with default names.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
            try {
                result=gson.fromJson(jsonResult.getJSONObject("report").toString(), ReportDefinition.class);

                if (jsonResult.has("filterValues")) {
                    JSONObject filters = jsonResult.getJSONObject("filterValues");
                    // keys lists the names of the arrays held alongside it in the same
                    // filterValues object.
                    JSONArray keys = filters.getJSONArray("keys");

                    for (int i = 0; i < keys.length(); i++) {
                        String key = (String) keys.get(i);
                        Object referenceTableData = filters.getJSONArray(key);
                        List referenceTable = new Gson().fromJson(referenceTableData.toString(), new ReferenceTableListType(this).getType());

                        // If a listed array is missing, the exception stops the loop, and the
                        // definition is returned with only the tables added so far.
                        result.addReferenceTable(key, referenceTable);
                    }
                }

            } catch (JSONException e) {
                Timber.e(e, e.getMessage());
            }
        }

        return result;
    }

    @Override
    public List<ReportDefinition> findAll() {
        return null;
    }
}
