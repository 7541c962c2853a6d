/*
 * Stand-in for the PDF engine's tile cache (the engine's renderer can't be had): per canvas its
 * geometry (f.a) and the tiles the renderer delivered, by cell index.
 */
package soldebex.PDF;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

final class f {
    static final class a {
        int a;
        int b;
        int c;
        int d;
        int e;
        int f;
    }

    private final SparseArray<a> canvases = new SparseArray<a>();
    private final Map<Long, e> tiles = new HashMap<Long, e>();
    private boolean destroyed;

    /** Whether no tile is held. */
    synchronized boolean a() {
        return tiles.isEmpty();
    }

    synchronized a a(int canvasId) {
        return canvases.get(canvasId);
    }

    synchronized void a(int canvasId, int width, int height, int cellSide, int perRow, int perCol) {
        a info = new a();
        info.a = canvasId;
        info.b = width;
        info.c = height;
        info.d = cellSide;
        info.e = perRow;
        info.f = perCol;
        canvases.put(canvasId, info);
    }

    /** Drops all tiles and canvases. */
    synchronized void b() {
        tiles.clear();
        canvases.clear();
    }

    synchronized e b(int canvasId, int cellIndex) {
        return tiles.get(key(canvasId, cellIndex));
    }

    /** The tile of the cell in the previous generation; this cache keeps one generation only. */
    synchronized e c(int canvasId, int cellIndex) {
        return null;
    }

    private static long key(int canvasId, int cellIndex) {
        return ((long) canvasId << 32) | (cellIndex & 0xffffffffL);
    }

    synchronized void addTile(int canvasId, long cellIndex, int x, int y, int w, int h, int[] pixels) {
        tiles.put(key(canvasId, (int) cellIndex),
                new e(x, y, Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)));
    }

    void onPageComplete() {
    }

    synchronized boolean isDestroyed() {
        return destroyed;
    }

    synchronized void removeAll() {
        tiles.clear();
    }

    synchronized void removePage(int canvasId) {
        tiles.keySet().removeIf(k -> (int) (k >> 32) == canvasId);
    }

    synchronized void removeTile(int canvasId, long cellIndex) {
        tiles.remove(key(canvasId, (int) cellIndex));
    }
}
