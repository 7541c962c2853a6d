/*
 * Maps server JSON objects to Employee and Group values for the remote clients. A missing key
 * throws JSONException to the caller rather than giving a partly filled object.
 */
package nl.telvevel.ibabsandroid.remote;

import nl.telvevel.ibabsandroid.domain.employee.Employee;
import nl.telvevel.ibabsandroid.domain.employee.Group;

import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeJsonMapper {
    /**
     * Used by AnnotationRestClient.parseSharedAnnotations for each "Medewerker" object; all six
     * keys must be present.
     */
    static Employee jsonToEmployee(JSONObject object) throws JSONException {
        Employee e = new Employee();
        ApiUtils.callMethod("setId", e, object.getString("Id"));
        ApiUtils.callMethod("setEmailAddress", e, object.getString("EMailAddress"));
        ApiUtils.callMethod("setName", e, object.getString("HeleNaam"));
        ApiUtils.callMethod("setInitials", e, object.getString("Voorletters"));
        ApiUtils.callMethod("setPrefix", e, object.getString("Tussenvoegsel"));
        ApiUtils.callMethod("setLastName", e, object.getString("Achternaam"));
        return e;
    }

    static Group jsonToGroup(JSONObject object) throws JSONException {
        Group g = new Group();
        ApiUtils.callMethod("setId", g, object.getString("id"));
        ApiUtils.callMethod("setName", g, object.getString("Omschrijving"));
        return g;
    }
}
