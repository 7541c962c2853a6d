/*
 * Stand-in for the PDF engine's pending tile draw (the engine's renderer can't be had): a bitmap
 * and its source (b..e) and destination (f..i) rectangles.
 */
package soldebex.PDF;

import android.graphics.Bitmap;

final class b {
    Bitmap a;
    int b;
    int c;
    int d;
    int e;
    int f;
    int g;
    int h;
    int i;
}
