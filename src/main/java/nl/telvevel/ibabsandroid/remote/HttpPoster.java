/*
 * Sends urlencoded POST requests and multipart file uploads over HttpURLConnection, and either
 * returns the reply as JSON or streams it into a caller's output. The post overloads and
 * downloadTo build a body with buildQuery, open a configured connection with openPostConnection,
 * write the body, and then read or pipe the response. uploadFile opens a connection without a body
 * and writes its own multipart body. Headers given to setHeaders are stored on the instance and
 * applied to every connection it opens afterwards.
 */
package nl.telvevel.ibabsandroid.remote;

import com.valmelix.locksmith.tunnel.HttpTunnel;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.FPFileInputStream;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.gcm.NetworkUtils;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPoster implements HttpSender {
	/**
	 * Shared by all later requests from this instance; it is kept by reference and may be null.
	 */
	private Map<String, String> headers;

	@Override
	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	private Boolean isOnline() {
		return NetworkUtils.isNetworkConnected(App.getContext());
	}

	@Override
	public JSONObject post(String url, Map<String, Object> params) {
		return postBody(url, buildQuery(params));
	}

	public JSONObject postBody(String url, String body){
		return post(url, body, null);
	}

	public JSONObject postForm(String url, Map<String, Object> params, String contentType){
		return post(url, buildQuery(params), contentType);
	}

	@Override
	public JSONObject post(String url, String postBody, String contentType) {
		JSONObject result = null;
		// When the device is offline, no connection is opened and null is returned.
		if (false == isOnline()) {
			Timber.d("Device is offline. Won't try to post to %s", url);
		} else {

			Map<String, String> headers = new HashMap<String, String>();
			if (contentType != null) {
				headers.put("Content-Type", contentType);
			}

			HttpURLConnection connection = openPostConnection(url, postBody, headers);
			if (connection == null) {
				Timber.w("Opening a http url connection failed. Won't try to post to %s", url);
			} else {
				// Write data to stream
				writeBody(postBody, connection);


				// Try to read contents of stream
				String jsonString = readResponse(connection);


				// The response should be in JSON format, try to parse here
				if (jsonString == null || jsonString.isEmpty()){
					Timber.w("Empty response after posting to %s", url);
				} else {
					// Any reply that is not a JSON object, such as a bare array or an HTML page,
					// ends as null.
					try {
						result = new JSONObject(jsonString);
					} catch (JSONException e) {
						Timber.w("Could not parse response to JSON. Url: %s", url);
						result = null;
					}
					Timber.d("Successfully parsed response to JSON.");
				}
			}
		}

		// Null covers being offline, a bad URL or failed connection, an unreadable or empty reply,
		// and non-JSON text.
		return result;
	}

	private HttpURLConnection openPostConnection(String url){
		// Passes an empty body so no Content-Length is set; uploadFile uses this form because its
		// multipart body is written later.
		return openPostConnection(url, "", null);
	}

	private HttpURLConnection openPostConnection(String url, String postBody) {
		return openPostConnection(url, postBody, null);
	}

	private HttpURLConnection openPostConnection(String url, String postBody, Map<String, String> headers) {
		URL ibabsUrl;
		try {
			// A malformed URL, a failed open and a rejected method all return null instead of
			// throwing, so callers only need a null check.
			ibabsUrl = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}

		HttpURLConnection con;
		try {
			con = (HttpURLConnection) HttpTunnel.openConnection(ibabsUrl);
		} catch (IOException e) {
			return null;
		}
		try {
			con.setRequestMethod("POST");
		} catch (ProtocolException e) {
			return null;
		}

		// Order matters: instance headers go first, then Content-Length, then per-call headers, so
		// a per-call header replaces an instance header of the same name.
		if (this.headers != null) {
			for (Map.Entry<String, String> entry : this.headers.entrySet()) {
				con.setRequestProperty(entry.getKey(), entry.getValue());
			}

		}

		if (!HtmlHelper.isEmpty(postBody)) {
			con.setRequestProperty("Content-Length", "" + Integer.toString(postBody.getBytes().length));
		}

		if (headers != null) {
			for (String key : headers.keySet()) {
				con.setRequestProperty(key, headers.get(key));
			}
		}

		con.setUseCaches(false);
		con.setDoInput(true);
		con.setDoOutput(true);
		return con;
	}

	private boolean writeBody(String postBody, HttpURLConnection con) {
		boolean success = false;
		try {
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.writeBytes(postBody);
			out.flush();
			out.close();
			success = true;
		} catch (Exception e) {
			Timber.e(e, e.getMessage());
		}
		return success;
	}

	private String readResponse(HttpURLConnection connection) {
		String result = null;
		try {
			// The reply is read as UTF-8; any error, including an HTTP error status that makes
			// getInputStream throw, gives null.
			result = ApiUtils.readAllText(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	public Boolean downloadTo(String url, Map<String, Object> params, OutputStream target) {
		// Sends the same urlencoded body as post, but copies the raw response bytes to target
		// instead of parsing them.
		String postBody = buildQuery(params);

		HttpURLConnection con = openPostConnection(url, postBody);
		if (con == null) {
			return false;
		}
		writeBody(postBody, con);
		return pipeResponse(con, target);
	}

	@Override
	public Boolean uploadFile(String url, Map params, FPFile file){
		HttpURLConnection con = openPostConnection(url);
		if (con == null) {
			return false;
		}

		// A UUID without its hyphens gives a 32-character hex boundary that is unlikely to occur
		// in the data.
		String boundary = UUID.randomUUID().toString().replace("-", ""); // the boundary to delimit each part of the data

		try{
			Timber.d("Starting Http File Sending to URL");

			// set appropriate headers
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream outStream = new DataOutputStream(con.getOutputStream());

			// add properties
			outStream.writeBytes("--" + boundary + "\r\n");

			// Each parameter becomes one part followed by a boundary line, so the last of these
			// lines opens the file part; with no parameters, the opening boundary does.
			for (String key: (Set<String>) params.keySet()) {
				try
				{
					String name = URLEncoder.encode(key, "UTF-8");
					Object value = params.get(key);
					String displayValue = null;

					if (value != null) {
						displayValue = value.toString();
						if (!name.equals(("password"))
						&& !name.equals("emailaddress")){
							// For all values except password and emailaddress, URL-encode the value.
							displayValue = URLEncoder.encode(value.toString());
						}
					}

					outStream.writeBytes("Content-Disposition: form-data; name=\""+ name +"\"" + "\r\n");
					outStream.writeBytes("\r\n");
					outStream.writeBytes(String.valueOf(displayValue));
					outStream.writeBytes("\r\n");
					outStream.writeBytes("--" + boundary + "\r\n");
				}
				catch (UnsupportedEncodingException e)
				{
					continue;
				}
			}

			// add the file
			outStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + "\r\n");
			// The file part is always labelled image/jpg, whatever the file holds.
			String mimetype = "image/jpg";
			outStream.writeBytes("Content-Type: " + mimetype + "\r\n");
			outStream.writeBytes("\r\n");
			Timber.d("Headers are written");

			// create a buffer of maximum size
			int bytesAvailable = 0;
			int bytesRead = 0;

			FileInputStream fs = new FPFileInputStream.DirectFileInputStream(file);
			// Chunks are at most 1024 bytes, sized by what the stream reports as available.
			bytesAvailable = Math.min(fs.available(), 1024);

			byte[] buf = new byte[bytesAvailable];

			// read bytes from input steam, into buf
			bytesRead = fs.read(buf, 0, bytesAvailable);

			// upload the data in the stream
			while (bytesRead > 0)
			{
				outStream.write(buf, 0, bytesRead);

				bytesAvailable = Math.min(fs.available(), 1024);
				bytesRead = fs.read(buf, 0, bytesAvailable);
			}

			outStream.writeBytes("\r\n");

			outStream.writeBytes("--" + boundary + "--" + "\r\n");
			fs.close();
			outStream.flush();




			// Reading the status code sends the request and waits for the reply before the body is
			// read.
			Timber.d("File Sent, Response: " + String.valueOf(con.getResponseCode()));

			String jsonString = readResponse(con);
			if (jsonString == null) {
				Timber.w("Empty response after posting to %s", url);
				return false;
			}
			try {
				JSONObject result = new JSONObject(jsonString);
				JSONObject status = result.getJSONObject("status");
				String statusCode = status.getString("code");

				Timber.d("Successfully parsed response to JSON.");
				// Only a status code of 100 in the JSON reply counts as success; any other code,
				// an unreadable reply or an IO error returns false.
				if (statusCode.equals("100")){
					return true;
				}
			} catch (JSONException e) {
				Timber.w("Could not parse response to JSON. Url: %s", url);
			}

		} catch (MalformedURLException ex){
            Timber.w("URL error: " + ex.getMessage(), ex);
        } catch (IOException ioe){
            Timber.w("IO error: " + ioe.getMessage(), ioe);
        }

		return false;
	}

	private Boolean pipeResponse(HttpURLConnection connection, OutputStream out) {
		Boolean success = false;
		try {
			// Returns what ApiUtils.copyStream reports; an IO error while opening the response
			// gives false.
			success = ApiUtils.copyStream(connection.getInputStream(), out);
		} catch (IOException e) {
			Timber.e(e, e.getMessage());
			success = false;
		}
		return success;
	}

	/**
	 * Builds a urlencoded string in the map's iteration order: text "a b" and year 2 give
	 * text=a+b&year=2, in either order. A null value becomes key=null, because the format inserts
	 * the text null.
	 */
	private String buildQuery(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		Set<String> keys = params.keySet();
		for (String key : keys) {
			String displayValue = null;
			String nextParameter = null;
			try {
				Object value = params.get(key);
				if (value != null) {
					displayValue = URLEncoder.encode(value.toString());
				}
				nextParameter = String.format("%s=%s", URLEncoder.encode(key, "UTF-8"), displayValue);
			} catch (UnsupportedEncodingException e) {
				continue;
			}
			// The ampersand goes before every parameter except the first, so no separator trails.
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(nextParameter);

		}
		return sb.toString();
	}
}
