/*
 * Report-data repository backed by the reportdata command of the RestSession singleton.
 * fetchReportData sends paging, sorting, search and filter parameters, then maps the reply's data
 * object onto ReportData with Gson. The id and list lookups return null.
 */
package nl.telvevel.ibabsandroid.remote;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;
import nl.telvevel.ibabsandroid.domain.lists.ReportData;
import nl.telvevel.ibabsandroid.domain.lists.ReportDataRepository;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataSource implements ReportDataRepository {

    /**
     * Created eagerly when the class loads; getInstance hands out this single shared object.
     */
    private static ReportDataSource instance=new ReportDataSource();

    @Override
    public ReportData findById(String id) {
        return getReportData(id);
    }

    static ReportDataSource getInstance() {
        return instance;
    }

    public ReportData getReportData(String reportId){
        return null;
    }

    @Override
    public List<ReportData> findAll() {
        return null;
    }

    @Override
    public ReportData fetchReportData(String reportId, String sortField, boolean sortAscending, int page, String searchText, HashMap<String,String> conditions) {
        ReportData result=null;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("reportId", reportId);
        params.put("pageNumber", 0);
        // The page number is always 0, with a size of 50 per requested page, so each call fetches
        // every row up to that page: page 3 asks for the first 150 rows.
        params.put("pageSize", page * 50);
        params.put("sortField", (sortField == null ? "" : sortField));
        params.put("sortAscending", ((sortAscending) ? "1" : "0"));
        params.put("searchText", (searchText == null ? "" : searchText));

        // The filter JSON is assembled by hand: keys are quoted, but values are appended as given,
        // so each value must already be JSON text. For example, a → 1 and b → "x" (with its
        // quotes) give {"a": 1, "b": "x"}; null or empty conditions give {}.
        StringBuilder filters = new StringBuilder("{");
        if (conditions!=null && !conditions.isEmpty()){
            Set<String> conditionKeys = conditions.keySet();

            for (String key : conditionKeys) {
                if (filters.length() > 1) {
                    filters.append(", ");
                }
                filters.append("\"").append(key).append("\": ");
                filters.append(conditions.get(key));
            }
        }
        filters.append("}");
        params.put("conditions", filters.toString());


        JSONObject jsonResult = RestSession.getInstance().executeCommand("reportdata", params);

        // A null reply or a missing data object returns null.
        if (jsonResult != null) {

            Gson gson = new Gson();
            try {
                result=gson.fromJson(jsonResult.getJSONObject("data").toString(), ReportData.class);
            } catch (JSONException e) {
                Timber.e(e, e.getMessage());
                result=null;
            }
        }

        return result;
    }
}
