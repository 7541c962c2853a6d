/*
 * Sends one REST command with its parameter map off the main thread and hands the JSON result to a
 * callback on the main thread. doInBackground delegates to request and onPostExecute to
 * dispatchResult, so those two methods hold the actual work. Whatever executeCommand returns, null
 * included, reaches the handler unchanged.
 */
package nl.telvevel.ibabsandroid.network.push;

import android.os.AsyncTask;

import java.util.Map;

import nl.telvevel.ibabsandroid.remote.RestSession;

import org.json.JSONObject;

class JsonRequestTask extends AsyncTask<Void, Void, JSONObject> {
    final BroadcastReceiverForPush owner;
    String action;
    Map<String, Object> params;
    ResponseCallback<JSONObject> handler;

    public JsonRequestTask(BroadcastReceiverForPush owner, String action,
                           Map<String, Object> params, ResponseCallback<JSONObject> handler) {
        super();
        this.owner = owner;
        this.action = action;
        this.params = params;
        this.handler = handler;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return request(params);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        dispatchResult(response);
    }

    protected JSONObject request(Void... params) {
        return RestSession.getInstance().executeCommand(this.action, this.params);
    }

    protected void dispatchResult(JSONObject response) {
        handler.onResponse(response);
    }
}
