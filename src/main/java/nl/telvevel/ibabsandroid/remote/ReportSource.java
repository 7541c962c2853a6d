/*
 * Report repository whose single working lookup, findReports, lists the reports of one list
 * through the reports command; findById and findAll return null.
 */
package nl.telvevel.ibabsandroid.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;
import nl.telvevel.ibabsandroid.domain.lists.Report;
import nl.telvevel.ibabsandroid.domain.lists.ReportRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportSource implements ReportRepository {

    private static ReportSource instance=new ReportSource();

    @Override
    public Report findById(String id) {
        return getReport(id);
    }


    static ReportSource getInstance() {
        return instance;
    }

    public Report getReport(String reportId){
        return null;
    }

    @Override
    public List<Report> findAll() {
        return null;
    }

    @Override
    public List<Report> findReports(String listId) {
        List<Report> result=null;
        // Entries collect here and reach result only after the whole array parses, so one bad
        // entry makes the method return null rather than a partial list.
        ArrayList<Report> reports=new ArrayList<Report>();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("listId", listId);

        JSONObject jsonResult = RestSession.getInstance().executeCommand("reports", params);

        if (jsonResult != null) {
            JSONArray reportsJSON = null;
            try {
                reportsJSON = jsonResult.getJSONArray("reports");

                for (int i = 0; i < reportsJSON.length(); i++) {
                    JSONObject report = reportsJSON.getJSONObject(i);

                    // Keys in this reply are capitalized, unlike the lower-case keys of the other
                    // commands in this package.
                    String id = report.getString("Id");
                    String name = report.getString("Name");

                    Report listReport= new Report(id, name);
                    reports.add(listReport);
                }
                // An empty reports array gives an empty list; a null reply gives null.
                result=reports;
            } catch (JSONException e) {
                Timber.e(e, e.getMessage());
            }
        }

        return result;
    }
}
