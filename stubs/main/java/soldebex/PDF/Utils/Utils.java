/*
 * Stand-in for the PDF tools library's utility class (the library can't be had): the two helpers
 * the controls call.
 */
package soldebex.PDF.Utils;

import android.os.Build;
import android.util.Log;

public class Utils {
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void debugLogD(String tag, String msg) {
        Log.d(tag, msg == null ? "" : msg);
    }
}
