/*
 * Stand-in for the PDF engine's rendered tile (the engine's renderer can't be had): its position
 * on the canvas (b, c) and its bitmap (f).
 */
package soldebex.PDF;

import android.graphics.Bitmap;

final class e {
    int b;
    int c;
    Bitmap f;

    e(int x, int y, Bitmap bitmap) {
        b = x;
        c = y;
        f = bitmap;
    }
}
