/*
 * Stand-in for the PDF engine's zoom animator (the engine's renderer can't be had): holds the
 * from/to rectangles of an animated zoom; with no renderer the animation ends at once.
 */
package soldebex.PDF;

import android.graphics.RectF;
import android.util.SparseArray;

final class g {
    private final int duration;
    private boolean active;
    private RectF to = new RectF();
    private SparseArray<RectF> pages = new SparseArray<RectF>();

    g(int duration) {
        this.duration = duration;
    }

    boolean a() {
        return active;
    }

    void a(boolean frozen) {
        active = false;
    }

    void a(RectF fromView, RectF toView, SparseArray<RectF> fromPages, SparseArray<RectF> toPages) {
        to = toView;
        pages = toPages;
        active = false;
    }

    RectF b() {
        return to;
    }

    SparseArray<RectF> c() {
        return pages;
    }
}
