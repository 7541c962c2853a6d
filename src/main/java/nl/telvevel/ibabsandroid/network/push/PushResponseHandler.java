/*
 * Reads the server's answer to a push's notification request and decides how the push ends. A
 * missing reply, a status code other than "100" or JSON that cannot be parsed all end the
 * broadcast through finish(false). On success, the action and the uniqueid parameter choose the
 * path. For show_agenda it posts the agenda notification at once and finishes. Any other action
 * starts FetchDocumentTask to load the document first, and that task then finishes the broadcast.
 */
package nl.telvevel.ibabsandroid.network.push;

import android.content.Context;
import android.os.Bundle;

import timber.log.Timber;

import com.valmelix.FPReflect;

import nl.telvevel.ibabsandroid.application.ExecutorProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushResponseHandler implements ResponseCallback<JSONObject> {
    final BroadcastReceiverForPush receiver;
    final Context context;
    final Bundle extras;

    PushResponseHandler(BroadcastReceiverForPush receiver, Context context, Bundle extras) {
        this.receiver = receiver;
        this.context = context;
        this.extras = extras;
    }

    @Override
    public void onResponse(JSONObject result) {
        // No response, for example while offline: the push is dropped.
        if (result == null) {
            Timber.w("No response to the notification request.");
            this.receiver.finish(false);
            return;
        }
        try {
            // If a lookup here or below fails, such as a missing status object or code, control
            // goes to the JSONException handler, which drops the push.
            String statusCode = result.getJSONObject("status").getString("code");
            Timber.d("Successfully parsed response to JSON.");
            if (statusCode.equals("100")) {
                JSONObject data = result.getJSONObject("notification");
                if (data != null) {
                    Timber.d(FPReflect.getSimpleName(this.getClass()), "Notification JSON: " + data.toString());
                    // The action is lower-cased, so "Show_Agenda" from the server still matches
                    // show_agenda below.
                    String action = data.getString("Action").toLowerCase();
                    String uniqueId = "";
                    JSONArray parameters = data.getJSONArray("Parameters");

                    // Scans every parameter and keeps the Value of the last one whose Name is
                    // uniqueid in any case; with none, uniqueId stays empty. For example,
                    // Parameters [{Name: "UniqueId", Value: "42"}] gives uniqueId "42".
                    Integer index = 0;
                    while (index < parameters.length()) {
                        switch (parameters.getJSONObject(index).getString("Name").toLowerCase()) {
                            case "uniqueid":
                                uniqueId = parameters.getJSONObject(index).getString("Value");
                                break;
                        }
                        index++;
                    }

                    switch (action) {
                        case "show_agenda":
                            this.receiver.showNotification(this.context, this.extras.getString("gcm.notification.title"), this.extras.getString("gcm.notification.body"), uniqueId,
                                    null, "show_agenda");
                            this.receiver.finish(true);
                            break;
                        default:
                            // This path does not finish the broadcast here; FetchDocumentTask
                            // calls finish once its lookup completes. The task runs on the
                            // executor from ExecutorProvider.
                            new FetchDocumentTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), uniqueId);
                            break;
                    }

                }
            } else {
                this.receiver.finish(false);
            }
        } catch (JSONException e) {
            Timber.w("Could not parse JSON. JSON: %s", result.toString());
            this.receiver.finish(false);
        }
    }

}
