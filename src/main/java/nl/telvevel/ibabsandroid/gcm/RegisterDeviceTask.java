/*
 * Registers the device for push messages on a background thread and reports the registration to
 * the server. It does nothing once the stored status is "ok". Otherwise it obtains a GCM
 * registration id when the store has no valid one, sends that id with merged session credentials
 * as the registerdevice command, and saves status "ok" when the response code is "100". Any
 * failure ends the run without saving a status, so a later run repeats the attempt.
 */
package nl.telvevel.ibabsandroid.gcm;

import android.os.AsyncTask;

import timber.log.Timber;

import com.valmelix.transformer.wrapper.StaticWrappers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.remote.RestSession;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterDeviceTask extends AsyncTask<Void, Void, Void> {

  private final GcmRegistrationStore registrationStore;

  RegisterDeviceTask(GcmRegistrationStore registrationStore) {
    this.registrationStore = registrationStore;
  }

  @Override
  protected Void doInBackground(Void... params) {
    return registerDevice(params);
  }


  protected Void registerDevice(Void... params) {
    String status = App.getPreferences().getString("registration_status", "");

    // The comparison ignores case, so "OK" also counts as done.
    if (!status.equalsIgnoreCase("ok")) {
      try {
        com.google.android.gms.gcm.GoogleCloudMessaging instanceID =
            com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(StaticWrappers.getAppContext(App.getContext()));

        // A new id is requested only when no id is stored for the current app version.
        if (!registrationStore.isRegistered()) {
          String regId;
          try {
            regId = instanceID.register("YOUR_GCM_SENDER_ID");
            registrationStore.saveRegistrationId(regId);

          } catch (IOException ex) {
            Timber.e(ex, ex.getMessage());
            // A failed registration ends the run before any server call is made.
            return null;
          }

        }

        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("deviceId", registrationStore.getRegistrationId());
        parameters.put("deviceType", "2");

        // The session credentials are merged into the same map, so they travel with deviceId and
        // deviceType in one request.
        RestSession.getInstance().mergeCredentials(parameters);


        JSONObject response = RestSession.getInstance().executeCommand("registerdevice", parameters);

        try {
          String code = response.getString("code");
          Timber.d("Successfully parsed response to JSON.");

          // Any other code leaves the status unchanged, so the next run sends the whole request
          // again.
          if (code.equals("100")) {
            registrationStore.saveRegistrationStatus("ok");
          }
        } catch (JSONException e) {
          // A response without a string "code" is logged together with its full body.
          Timber.w("Could not parse JSON. JSON: %s", response.toString());
        }

      } catch (Exception ex) {
        ex.getMessage();
      }

    }
    return null;
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    onPostExecuteInternal(aVoid);
  }

  protected void onPostExecuteInternal(Void aVoid) {
    super.onPostExecute(aVoid);
  }
}
