/*
 * Contract for the HTTP transport used by the remote sources: posting for JSON, downloading a
 * reply into a stream and uploading a file, with headers shared across requests.
 */
package nl.telvevel.ibabsandroid.remote;

import java.io.OutputStream;
import java.util.Map;

import org.json.JSONObject;

public interface HttpSender {

	void setHeaders(Map<String, String> headers);

	JSONObject post(String url, Map<String, Object> params);

	JSONObject post(String url, String body, String contentType);

	Boolean downloadTo(String url, Map<String, Object> params, OutputStream target);

	Boolean uploadFile(String url, Map params, com.valmelix.transformer.wrapper.FPFile file);

}
