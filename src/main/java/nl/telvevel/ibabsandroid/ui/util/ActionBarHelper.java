/*
 * Static helpers that set the support action bar title of the activity hosting a fragment. The
 * string overload does the work, and the resource-id overload resolves the string first and
 * delegates to it.
 */
package nl.telvevel.ibabsandroid.ui.util;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.app.AppCompatActivity;

// code for setting ActionBar title
public class ActionBarHelper {
    /**
     * The host activity must be an AppCompatActivity or the cast throws. A detached fragment (null
     * activity) or a missing action bar makes this a no-op.
     */
    @SuppressWarnings("deprecation")
    public static void setActionBarTitle(final Fragment fragment, final String title) {
        final AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();

        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * When the fragment has no activity, the resource is not looked up and nothing happens.
     */
    public static void setActionBarTitle(final Fragment fragment, final int titleResId) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            final String title = activity.getString(titleResId);
            setActionBarTitle(fragment, title);
        }
    }
}
