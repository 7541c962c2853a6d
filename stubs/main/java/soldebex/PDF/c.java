/*
 * Stand-in for the PDF engine's page snapshot (the engine's renderer can't be had).
 */
package soldebex.PDF;

import android.graphics.Bitmap;

final class c {
    Bitmap a;

    c(Bitmap bitmap) {
        a = bitmap;
    }
}
