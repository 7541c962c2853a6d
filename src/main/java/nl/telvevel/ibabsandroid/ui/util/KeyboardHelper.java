/*
 * Hides the soft keyboard for an activity's focused view. The InputMethodManager is obtained
 * through LockSmithWrapper.getSystemServiceWrapped.
 */
package nl.telvevel.ibabsandroid.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valmelix.locksmith.LockSmithWrapper;

public class KeyboardHelper {
    public static void hideKeyboard(final Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        // The window token comes from the focused view; with nothing focused, no call is made.
        if (currentFocus != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    LockSmithWrapper.getSystemServiceWrapped(activity, Context.INPUT_METHOD_SERVICE);

            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
