/*
 * Stand-in for the PDF engine's library entry point (the engine library can't be had). There is
 * no native library to load and no licence to check: the key is taken as given and not used.
 */
package soldebex.PDF;

import android.content.Context;

public class PDFNet {
    public static void initialize(Context context, int resourceId, String licenseKey) {
    }
}
