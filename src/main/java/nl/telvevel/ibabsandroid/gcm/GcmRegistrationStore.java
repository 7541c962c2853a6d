/*
 * Keeps the push registration id, the app versionCode under which it was saved, and a registration
 * status string in shared preferences, and starts the background registration. A stored id counts
 * only while its saved version equals the current package versionCode, so after an upgrade
 * isRegistered is false and getRegistrationId returns an empty string until a new id is saved. The
 * writes and isRegistered use App.getPreferences, while getRegistrationId reads
 * PreferenceManager's default preferences. getInstance creates one shared instance on first use.
 */
package nl.telvevel.ibabsandroid.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.StaticWrappers;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;

public final class GcmRegistrationStore {

  private static GcmRegistrationStore instance;

  public boolean isRegistered() {
    int currentVersion = getAppVersion(App.getContext());
    SharedPreferences preferences = App.getPreferences();
    // The version is checked first: an id saved under another versionCode, or one with no version
    // saved (read as -1), counts as unregistered.
    int storedVersion = preferences.getInt("gcm_appVersion", -1);
    if (currentVersion != storedVersion) {
      return false;
    }

    String registrationId = preferences.getString("gcm_registration_id", null);
    return !TextUtils.isEmpty(registrationId);
  }

  public static GcmRegistrationStore getInstance() {
    // Created on the first call and reused on every later call.
    if (instance == null) {
      instance = new GcmRegistrationStore();
    }

    return instance;
  }

  public void saveRegistrationId(String registrationId) {
    final SharedPreferences prefs = App.getPreferences();
    int appVersion = getAppVersion(App.getContext());
    AppLog.info("Logs", "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("gcm_registration_id", registrationId);
    // The version is saved together with the id, so later checks can tell whether the id was saved
    // before an upgrade; apply() writes in the background.
    editor.putInt("gcm_appVersion", appVersion);
    editor.apply();
  }
  
  public void saveRegistrationStatus(String status) {
    final SharedPreferences preferences = App.getPreferences();
    int appVersion = getAppVersion(App.getContext());
    AppLog.info("Logs", "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = preferences.edit();
    // Only the status is written here. RegisterDeviceTask skips all of its work once this status
    // reads "ok".
    editor.putString("registration_status", status);
    editor.apply();
  }

  private int getAppVersion(Context context) {
    try {
      PackageInfo packageInfo = StaticWrappers.getPackageInfo(App.getContext()
          .getPackageManager(), StaticWrappers.getPackageAuthority(App.getContext()), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // A failed lookup of the app's own package becomes an unchecked exception, so callers of the
      // version checks need no catch block.
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  public String getRegistrationId() {
    SharedPreferences preferences = getPreferences();
    String registrationId = preferences.getString("gcm_registration_id", "");
    if (registrationId.isEmpty()) {
      AppLog.info("Logs", "Registration not found.");
      return "";
    }

    // Integer.MIN_VALUE as the default makes a missing version fail the comparison, so an id with
    // no version saved is reported as "".
    int registeredVersion = preferences.getInt("gcm_appVersion", Integer.MIN_VALUE);
    int currentVersion = getAppVersion(App.getContext());
    if (registeredVersion != currentVersion) {
      AppLog.info("Logs", "App version changed.");
      return "";
    }

    return registrationId;
  }

  private SharedPreferences getPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(App.getContext());
  }

  public void register() {
    // Runs on the executor from ExecutorProvider rather than on AsyncTask's default executor.
    new RegisterDeviceTask(this)
        .executeOnExecutor(ExecutorProvider.getExecutor());
  }
}
