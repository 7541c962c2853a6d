/*
 * Security settings contract covering site, API URL and e-mail, offline and compromise checks,
 * state changes, and loading settings from a Bundle, which App.loadManagedConfig calls with
 * updateView false.
 */
package nl.telvevel.ibabsandroid.application;

import android.os.Bundle;

public interface ISecurityPolicy {

    void onApplicationStateChanged(MDMApplicationState state);

    String getApiUrl();

    String getSiteName();

    String getEmailAddress();

    boolean isOfflineAllowed();

    boolean isDeviceCompromised();

    boolean loadFromBundle(Bundle appConfig, Boolean updateView);
}
