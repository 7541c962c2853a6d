/*
 * Receives a loaded authorization and supplies the activity used to show a load error.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;

import nl.telvevel.ibabsandroid.domain.employee.Authorization;

public interface AuthorizationCallback {

    void onAuthorization(Authorization authorization);

    Activity getActivity();
}
