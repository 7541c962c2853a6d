/*
 * Runs one named command with its parameter map through the REST session on a background thread.
 * It passes the JSON reply to the callback on the main thread; the reply may be null. The varargs
 * given to execute are ignored, and the map from construction is sent instead.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

import nl.telvevel.ibabsandroid.remote.RestSession;

class RequestTask extends AsyncTask<Void, Void, JSONObject> {
	final DocumentListFragment fragment;
	String command;
	Map<String,Object> params;
	ResponseCallback<JSONObject> callback;

	@Override
	protected JSONObject doInBackground(Void... params) {
		return doRequest(params);
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		deliverResult(json);
	}

	public RequestTask(DocumentListFragment fragment, String command, Map<String,Object> params, ResponseCallback<JSONObject> callback) {
		super();
		this.fragment = fragment;
		this.command = command;
		this.params = params;
		this.callback = callback;
	}

	protected JSONObject doRequest(Void... params) {
		return RestSession.getInstance().executeCommand(command, this.params);
	}

	protected void deliverResult(JSONObject json) {
		// The callback runs even when the fragment has been detached, so handlers must check
		// isAdded before touching the UI.
		callback.onResponse(json);
	}
}
