/*
 * Stand-in for the PDF engine's snapshot cache (the engine's renderer can't be had): page
 * snapshots by page (canvas) number.
 */
package soldebex.PDF;

import android.graphics.Bitmap;
import android.util.SparseArray;

final class d {
    private final SparseArray<c> snapshots = new SparseArray<c>();

    /** Drops every snapshot. */
    synchronized void a() {
        snapshots.clear();
    }

    synchronized c a(int page) {
        return snapshots.get(page);
    }

    synchronized void addSnapshot(int page, int width, int height, int[] pixels) {
        snapshots.put(page, new c(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)));
    }

    synchronized void removeSnapshot(int page) {
        snapshots.remove(page);
    }
}
