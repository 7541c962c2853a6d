/*
 * Stand-in for the PDF tools library's analytics hook (the library can't be had): the controls
 * report events to it; with no analytics service attached, events go to the debug log.
 */
package soldebex.PDF.Utils;

import android.util.Log;

public class AnalyticsHandlerAdapter {
    private static final AnalyticsHandlerAdapter INSTANCE = new AnalyticsHandlerAdapter();

    public static AnalyticsHandlerAdapter getInstance() {
        return INSTANCE;
    }

    public void sendEvent(int category, String action, int label) {
        Log.d("Analytics", category + " " + action + " " + label);
    }
}
