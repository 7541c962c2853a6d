/*
 * Converts sizes between density-independent pixels and screen pixels, using the display metrics
 * of the given resources.
 */
package nl.telvevel.ibabsandroid.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimensionUtils {

    public static int dpToPx(int dp, Resources resources) {
        return dp == 0 ? 0 : Math.round(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp,
                        resources.getDisplayMetrics()));
    }

    public static int pxToDp(int size, Resources resources) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The ratio is densityDpi over the baseline of 160 dpi. For example, 480 dpi gives a ratio
        // of 3, so 90 px becomes 30 dp, with any fraction truncated.
        float ratio = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return (int) ((float) size / ratio);
    }
}
