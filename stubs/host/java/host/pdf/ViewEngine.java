/*
 * Host side of the PDF engine stand-in: what PDFViewCtrl's native renderer did for page layout,
 * selection and search, in plain Java over PDFBox (the native engine can't be had). Pages are laid
 * out one below the other (continuous modes) or one at a time, centred, at a zoom that the fit
 * mode sets; screen, canvas and page points convert with that layout (page space has y up).
 * Nothing is rendered: the view paints page rectangles.
 */
package host.pdf;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import soldebex.PDF.Annot;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.Page;
import soldebex.PDF.Rect;

final class ViewEngine {
    static final int SPACING = 5;
    static final int CELL = 256;

    /** A selection: page, text and quads in page space. */
    static final class Sel {
        final int page;
        final int from;
        final int to;
        final String text;
        final double[] quads;

        Sel(int page, int from, int to, String text, double[] quads) {
            this.page = page;
            this.from = from;
            this.to = to;
            this.text = text;
            this.quads = quads;
        }
    }

    PDFDoc doc;
    int viewW;
    int viewH;
    int viewMode;
    int presMode = 2;
    double zoom = 1;
    double hx;
    double vy;
    int current = 1;
    int rotation;
    Sel selection;
    final Deque<double[]> states = new ArrayDeque<double[]>();
    private final Map<Integer, PageText> texts = new HashMap<Integer, PageText>();

    // --- document and layout ---

    void setDoc(PDFDoc d) {
        doc = d;
        texts.clear();
        selection = null;
        current = 1;
        hx = 0;
        vy = 0;
        fit();
    }

    /** Pages were deleted or moved: their text is read again, the old selection dropped, the
     *  current page kept in range. */
    void pagesChanged() {
        texts.clear();
        selection = null;
        current = Math.max(1, Math.min(current, pageCount()));
    }

    int pageCount() {
        return doc == null ? 0 : doc.getPageCount();
    }

    boolean continuous() {
        return presMode == 2 || presMode == 4 || presMode == 6;
    }

    private double[] size(int page) {
        Rect r = doc.getPage(page).getMediaBox();
        return rotation % 2 == 0 ? new double[] {r.getWidth(), r.getHeight()}
                : new double[] {r.getHeight(), r.getWidth()};
    }

    private double maxWidth() {
        double w = 0;
        for (int p = 1; p <= pageCount(); p++) {
            w = Math.max(w, size(p)[0]);
        }
        return w;
    }

    /** Sets the zoom from the fit mode (nothing in zoom mode or without a view size). */
    void fit() {
        if (doc == null || viewW <= 0 || viewH <= 0 || viewMode == 3) {
            return;
        }
        double[] cur = size(current);
        double w = continuous() ? maxWidth() : cur[0];
        if (viewMode == 1) {
            zoom = viewW / w;
        } else if (viewMode == 2) {
            zoom = viewH / cur[1];
        } else {
            zoom = Math.min(viewW / w, viewH / cur[1]);
        }
        showPage(current);
    }

    double canvasWidth() {
        if (doc == null) {
            return 0;
        }
        double w = continuous() ? maxWidth() : size(current)[0];
        return Math.max(viewW, w * zoom);
    }

    double canvasHeight() {
        if (doc == null) {
            return 0;
        }
        if (!continuous()) {
            return Math.max(viewH, size(current)[1] * zoom);
        }
        double h = 0;
        for (int p = 1; p <= pageCount(); p++) {
            h += size(p)[1] * zoom + (p > 1 ? SPACING : 0);
        }
        return Math.max(viewH, h);
    }

    /** The page's rectangle on the canvas (x1, y1, x2, y2; y down), or null when not laid out. */
    double[] pageRect(int page) {
        if (doc == null || page < 1 || page > pageCount() || (!continuous() && page != current)) {
            return null;
        }
        double[] s = size(page);
        double w = s[0] * zoom;
        double h = s[1] * zoom;
        double x = (canvasWidth() - w) / 2;
        double y;
        if (continuous()) {
            y = 0;
            for (int p = 1; p < page; p++) {
                y += size(p)[1] * zoom + SPACING;
            }
        } else {
            y = Math.max(0, (viewH - h) / 2);
        }
        return new double[] {x, y, x + w, y + h};
    }

    void clamp() {
        hx = Math.max(0, Math.min(hx, canvasWidth() - viewW));
        vy = Math.max(0, Math.min(vy, canvasHeight() - viewH));
    }

    void scroll(double dx, double dy) {
        hx += dx;
        vy += dy;
        clamp();
        if (continuous() && doc != null) {
            current = pageAtCanvasY(vy + viewH / 2.0);
        }
    }

    private int pageAtCanvasY(double y) {
        int best = 1;
        for (int p = 1; p <= pageCount(); p++) {
            double[] r = pageRect(p);
            if (r[1] <= y) {
                best = p;
            }
        }
        return best;
    }

    void showPage(int page) {
        current = page;
        double[] r = pageRect(page);
        hx = 0;
        vy = continuous() && r != null ? r[1] : 0;
        clamp();
    }

    boolean gotoPage(int page) {
        if (doc == null || page < 1 || page > pageCount()) {
            return false;
        }
        if (!continuous() && viewMode != 3) {
            current = page;
            fit();
        }
        showPage(page);
        return true;
    }

    void setZoom(double z, double x, double y) {
        if (doc == null) {
            zoom = z;
            return;
        }
        int page = pageAt(x, y);
        if (page < 1) {
            page = current;
        }
        double[] pt = screenToPage(x, y, page);
        zoom = z;
        viewMode = 3;
        double[] c = pageToCanvas(pt[0], pt[1], page);
        hx = c[0] - x;
        vy = c[1] - y;
        clamp();
    }

    void pushState() {
        states.push(new double[] {zoom, viewMode, hx, vy, current});
    }

    void popState(boolean restore) {
        if (states.isEmpty()) {
            return;
        }
        double[] s = states.pop();
        if (restore) {
            zoom = s[0];
            viewMode = (int) s[1];
            hx = s[2];
            vy = s[3];
            current = (int) s[4];
        }
    }

    // --- conversions (screen is the view, canvas the whole layout, page space PDF units) ---

    double[] pageToCanvas(double x, double y, int page) {
        double[] r = pageRect(page < 1 ? current : page);
        Rect mb = doc.getPage(page < 1 ? current : page).getMediaBox();
        if (r == null) {
            return new double[] {0, 0};
        }
        return new double[] {r[0] + (x - Math.min(mb.getX1(), mb.getX2())) * zoom,
                r[3] - (y - Math.min(mb.getY1(), mb.getY2())) * zoom};
    }

    double[] canvasToPage(double x, double y, int page) {
        int p = page < 1 ? current : page;
        double[] r = pageRect(p);
        if (r == null) {
            return new double[] {0, 0};
        }
        Rect mb = doc.getPage(p).getMediaBox();
        return new double[] {Math.min(mb.getX1(), mb.getX2()) + (x - r[0]) / zoom,
                Math.min(mb.getY1(), mb.getY2()) + (r[3] - y) / zoom};
    }

    double[] screenToPage(double x, double y, int page) {
        return canvasToPage(x + hx, y + vy, page);
    }

    double[] pageToScreen(double x, double y, int page) {
        double[] c = pageToCanvas(x, y, page);
        return new double[] {c[0] - hx, c[1] - vy};
    }

    /** The page under the screen point, or -1. */
    int pageAt(double x, double y) {
        for (int p = 1; p <= pageCount(); p++) {
            double[] r = pageRect(p);
            if (r != null && x + hx >= r[0] && x + hx <= r[2] && y + vy >= r[1] && y + vy <= r[3]) {
                return p;
            }
        }
        return -1;
    }

    double[] pageRects(double x1, double y1, double x2, double y2) {
        java.util.List<Double> out = new java.util.ArrayList<Double>();
        for (int p = 1; p <= pageCount(); p++) {
            double[] r = pageRect(p);
            if (r != null && r[0] < x2 && r[2] > x1 && r[1] < y2 && r[3] > y1) {
                out.add((double) p);
                for (double v : r) {
                    out.add(v);
                }
            }
        }
        double[] a = new double[out.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = out.get(i);
        }
        return a;
    }

    int[] visiblePages() {
        double[] r = pageRects(hx, vy, hx + viewW, vy + viewH);
        int[] pages = new int[r.length / 5];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = (int) r[i * 5];
        }
        return pages;
    }

    // --- annotations ---

    /** Handle of the topmost annotation under the screen point (within the thresholds), or 0. */
    long annotationAt(double x, double y, double xThresh, double yThresh) {
        int p = pageAt(x, y);
        if (p < 1) {
            return 0;
        }
        double[] pt = screenToPage(x, y, p);
        Page page = doc.getPage(p);
        for (int i = page.getNumAnnots() - 1; i >= 0; i--) {
            Annot a = page.getAnnot(i);
            if (a.getType() == 15) {
                continue;
            }
            Rect r = a.getRect();
            if (pt[0] >= r.getX1() - xThresh / zoom && pt[0] <= r.getX2() + xThresh / zoom
                    && pt[1] >= r.getY1() - yThresh / zoom && pt[1] <= r.getY2() + yThresh / zoom) {
                return a.__GetHandle();
            }
        }
        return 0;
    }

    // --- text selection and search ---

    PageText text(int page) {
        PageText t = texts.get(page);
        if (t == null) {
            try {
                t = new PageText(doc.getPDDocument(), page);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            texts.put(page, t);
        }
        return t;
    }

    Sel select(int page, int from, int to) {
        PageText t = text(page);
        return new Sel(page, from, to, t.text(from, to), t.quads(from, to));
    }

    /** Selects the text flow between two screen points (on the first point's page). */
    boolean selectBetween(double x1, double y1, double x2, double y2) {
        selection = null;
        int page = pageAt(x1, y1);
        if (page < 1) {
            page = pageAt(x2, y2);
        }
        if (page < 1) {
            return false;
        }
        double[] a = screenToPage(x1, y1, page);
        double[] b = screenToPage(x2, y2, page);
        PageText t = text(page);
        double near = 20 / Math.max(zoom, 0.01);
        int i = t.nearest(a[0], a[1], near);
        int j = t.nearest(b[0], b[1], near);
        if (i < 0) {
            i = t.nearestOnLine(a[0], a[1], near);
        }
        if (j < 0) {
            j = t.nearestOnLine(b[0], b[1], near);
        }
        if (i < 0 && j < 0) {
            return false;
        }
        i = i < 0 ? j : i;
        j = j < 0 ? i : j;
        selection = select(page, Math.min(i, j), Math.max(i, j));
        return true;
    }

    /** Finds the next match after the current selection (or from the first page, last if up). */
    Sel find(String pattern, boolean matchCase, boolean wholeWord, boolean regex, boolean up) {
        if (pattern == null || pattern.length() == 0) {
            return null;
        }
        String expr = regex ? pattern : Pattern.quote(pattern);
        if (wholeWord) {
            expr = "\\b" + expr + "\\b";
        }
        Pattern pat;
        try {
            pat = Pattern.compile(expr, matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        } catch (PatternSyntaxException e) {
            return null;
        }
        int n = pageCount();
        int startPage = selection != null ? selection.page : up ? n : 1;
        for (int k = 0; k < n; k++) {
            int page = up ? startPage - k : startPage + k;
            if (page < 1 || page > n) {
                break;
            }
            PageText t = text(page);
            Matcher m = pat.matcher(t.text);
            int lo = -1;
            int hi = -1;
            int after = selection != null && page == selection.page && k == 0
                    ? t.offsets[selection.to] + t.glyphs.get(selection.to).text.length() : 0;
            int before = selection != null && page == selection.page && k == 0
                    ? t.offsets[selection.from] : Integer.MAX_VALUE;
            while (m.find()) {
                if (m.end() == m.start()) {
                    continue;
                }
                if (!up && m.start() >= after) {
                    lo = m.start();
                    hi = m.end();
                    break;
                }
                if (up && m.end() <= before) {
                    lo = m.start();
                    hi = m.end();
                }
            }
            if (lo >= 0) {
                return select(page, t.glyphAt(lo), t.glyphAt(hi - 1));
            }
        }
        return null;
    }
}
