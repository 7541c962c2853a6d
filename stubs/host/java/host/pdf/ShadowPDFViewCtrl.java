/*
 * Robolectric shadow standing in for the native methods of soldebex.PDF.PDFViewCtrl (the PDF
 * engine's native renderer can't be had). The natives a job needs an answer from (view handle,
 * document, page count, layout, scroll, zoom, page moves, point conversions, selection, search,
 * annotation at a point) are handed to a ViewEngine per view handle; search results come back
 * through the view's RenderCallback, as the native side called it. All other natives keep
 * Robolectric's default (nothing, 0, false, null). Listed in robolectric.properties.
 */
package host.pdf;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import soldebex.PDF.PDFDoc;
import soldebex.PDF.PDFViewCtrl;

@Implements(value = PDFViewCtrl.class, isInAndroidSdk = false)
public class ShadowPDFViewCtrl extends ShadowViewGroup {
    private static final Map<Long, ViewEngine> ENGINES = new ConcurrentHashMap<Long, ViewEngine>();
    private static final Map<Long, Object> CALLBACKS = new ConcurrentHashMap<Long, Object>();
    private static final Map<Long, ViewEngine.Sel> SELECTIONS = new ConcurrentHashMap<Long, ViewEngine.Sel>();
    private static final Map<Long, Boolean> SEARCHES = new ConcurrentHashMap<Long, Boolean>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    private static ViewEngine e(long handle) {
        ViewEngine engine = ENGINES.get(handle);
        return engine != null ? engine : new ViewEngine();
    }

    @Implementation
    protected long[] PDFViewCtrlCreate(
            @ClassName("soldebex.PDF.PDFViewCtrl$RenderCallback") Object callback) {
        long handle = NEXT.getAndIncrement();
        ENGINES.put(handle, new ViewEngine());
        CALLBACKS.put(handle, callback);
        return new long[] {handle, handle};
    }

    @Implementation
    protected static void Destroy(long handle) {
        ENGINES.remove(handle);
        CALLBACKS.remove(handle);
    }

    @Implementation
    protected static void SetDoc(long handle, long doc) {
        e(handle).setDoc(PDFDoc.__Create(doc));
    }

    @Implementation
    protected static void CloseDoc(long handle) {
        e(handle).setDoc(null);
    }

    @Implementation
    protected static long GetDoc(long handle) {
        PDFDoc doc = e(handle).doc;
        return doc == null ? 0 : doc.__GetHandle();
    }

    @Implementation
    protected static int GetPagesCount(long handle) {
        return e(handle).pageCount();
    }

    @Implementation
    protected static void OnSize(long handle, int width, int height, int width2, boolean finished) {
        ViewEngine v = e(handle);
        v.viewW = width;
        v.viewH = height;
        v.fit();
        v.clamp();
    }

    @Implementation
    protected static void OnScroll(long handle, int dx, int dy, boolean finished) {
        e(handle).scroll(dx, dy);
    }

    @Implementation
    protected static double GetHScrollPos(long handle) {
        return e(handle).hx;
    }

    @Implementation
    protected static double GetVScrollPos(long handle) {
        return e(handle).vy;
    }

    @Implementation
    protected static int GetPageViewMode(long handle) {
        return e(handle).viewMode;
    }

    @Implementation
    protected static void SetPageViewMode(long handle, int mode) {
        ViewEngine v = e(handle);
        v.viewMode = mode;
        v.fit();
    }

    @Implementation
    protected static int GetPagePresentationMode(long handle) {
        return e(handle).presMode;
    }

    @Implementation
    protected static void SetPagePresentationMode(long handle, int mode) {
        ViewEngine v = e(handle);
        v.presMode = mode;
        if (v.doc != null) {
            v.fit();
            v.showPage(v.current);
        }
    }

    @Implementation
    protected static double GetZoom(long handle) {
        return e(handle).zoom;
    }

    @Implementation
    protected static boolean SetZoom(long handle, double zoom, boolean signify) {
        ViewEngine v = e(handle);
        v.setZoom(zoom, v.viewW / 2.0, v.viewH / 2.0);
        return true;
    }

    @Implementation
    protected static boolean SetZoom(long handle, int x, int y, double zoom, boolean signify) {
        e(handle).setZoom(zoom, x, y);
        return true;
    }

    @Implementation
    protected static void PushViewingStates(long handle) {
        e(handle).pushState();
    }

    @Implementation
    protected static void PopViewingStates(long handle, boolean restore) {
        e(handle).popState(restore);
    }

    @Implementation
    protected static int GetCurrentPage(long handle) {
        ViewEngine v = e(handle);
        return v.doc == null ? 0 : v.current;
    }

    @Implementation
    protected static boolean SetCurrentPage(long handle, int page) {
        return e(handle).gotoPage(page);
    }

    @Implementation
    protected static boolean GotoFirstPage(long handle) {
        return e(handle).gotoPage(1);
    }

    @Implementation
    protected static boolean GotoLastPage(long handle) {
        ViewEngine v = e(handle);
        return v.gotoPage(v.pageCount());
    }

    @Implementation
    protected static boolean GotoNextPage(long handle) {
        ViewEngine v = e(handle);
        return v.gotoPage(v.current + 1);
    }

    @Implementation
    protected static boolean GotoPreviousPage(long handle) {
        ViewEngine v = e(handle);
        return v.gotoPage(v.current - 1);
    }

    @Implementation
    protected static int GetRotation(long handle) {
        return e(handle).rotation;
    }

    @Implementation
    protected static void RotateClockwise(long handle) {
        ViewEngine v = e(handle);
        v.rotation = (v.rotation + 1) % 4;
    }

    @Implementation
    protected static void RotateCounterClockwise(long handle) {
        ViewEngine v = e(handle);
        v.rotation = (v.rotation + 3) % 4;
    }

    @Implementation
    protected static void UpdatePageLayout(long handle) {
        ViewEngine v = e(handle);
        v.pagesChanged();
        v.fit();
        v.clamp();
    }

    @Implementation
    protected static double GetCanvasWidth(long handle) {
        return e(handle).canvasWidth();
    }

    @Implementation
    protected static double GetCanvasHeight(long handle) {
        return e(handle).canvasHeight();
    }

    @Implementation
    protected static int GetTilingRegionWidth(long handle) {
        return (int) Math.ceil(e(handle).canvasWidth());
    }

    @Implementation
    protected static int GetTilingRegionHeight(long handle) {
        return (int) Math.ceil(e(handle).canvasHeight());
    }

    @Implementation
    protected static int GetCellSideLength(long handle) {
        return ViewEngine.CELL;
    }

    @Implementation
    protected static int GetCellPerRow(long handle) {
        return (int) Math.ceil(Math.ceil(e(handle).canvasWidth()) / ViewEngine.CELL);
    }

    @Implementation
    protected static int GetCellPerCol(long handle) {
        return (int) Math.ceil(Math.ceil(e(handle).canvasHeight()) / ViewEngine.CELL);
    }

    @Implementation
    protected static int GetCurCanvasId(long handle) {
        ViewEngine v = e(handle);
        return v.continuous() ? 0 : v.current;
    }

    @Implementation
    protected static double[] GetPageRects(long handle, double x1, double y1, double x2, double y2) {
        return e(handle).pageRects(x1, y1, x2, y2);
    }

    @Implementation
    protected static int[] GetVisiblePages(long handle) {
        return e(handle).visiblePages();
    }

    @Implementation
    protected static int GetPageNumberFromScreenPt(long handle, double x, double y) {
        return e(handle).pageAt(x, y);
    }

    @Implementation
    protected static double[] ConvScreenPtToPagePt(long handle, double x, double y, int page) {
        return e(handle).screenToPage(x, y, page);
    }

    @Implementation
    protected static double[] ConvPagePtToScreenPt(long handle, double x, double y, int page) {
        return e(handle).pageToScreen(x, y, page);
    }

    @Implementation
    protected static double[] ConvPagePtToCanvasPt(long handle, double x, double y, int page) {
        return e(handle).pageToCanvas(x, y, page);
    }

    @Implementation
    protected static double[] ConvCanvasPtToPagePt(long handle, double x, double y, int page) {
        return e(handle).canvasToPage(x, y, page);
    }

    @Implementation
    protected static double[] ConvScreenPtToCanvasPt(long handle, double x, double y) {
        ViewEngine v = e(handle);
        return new double[] {x + v.hx, y + v.vy};
    }

    @Implementation
    protected static double[] ConvCanvasPtToScreenPt(long handle, double x, double y) {
        ViewEngine v = e(handle);
        return new double[] {x - v.hx, y - v.vy};
    }

    @Implementation
    protected static boolean IsFinishedRendering(long handle, boolean async) {
        return true;
    }

    @Implementation
    protected static boolean DocTryLock(long handle, int milliseconds) {
        return true;
    }

    @Implementation
    protected static boolean DocTryLockRead(long handle, int milliseconds) {
        return true;
    }

    @Implementation
    protected static long GetAnnotationAt(long handle, int x, int y, double xThresh, double yThresh) {
        ViewEngine v = e(handle);
        return v.doc == null ? 0 : v.annotationAt(x, y, xThresh, yThresh);
    }

    // --- selection ---

    private static long keep(ViewEngine.Sel sel) {
        long h = NEXT.getAndIncrement();
        SELECTIONS.put(h, sel);
        return h;
    }

    @Implementation
    protected static boolean Select(long handle, double x1, double y1, double x2, double y2) {
        return e(handle).selectBetween(x1, y1, x2, y2);
    }

    @Implementation
    protected static boolean Select(long handle, double x1, double y1, int page1, double x2,
            double y2, int page2) {
        ViewEngine v = e(handle);
        double[] a = v.pageToScreen(x1, y1, page1);
        double[] b = v.pageToScreen(x2, y2, page1);
        return v.selectBetween(a[0], a[1], b[0], b[1]);
    }

    @Implementation
    protected static void SelectAll(long handle) {
        ViewEngine v = e(handle);
        int n = v.doc == null ? 0 : v.text(v.current).glyphs.size();
        v.selection = n == 0 ? null : v.select(v.current, 0, n - 1);
    }

    @Implementation
    protected static boolean SelectBySelection(long handle, long selection) {
        ViewEngine.Sel sel = SELECTIONS.get(selection);
        e(handle).selection = sel;
        return sel != null;
    }

    @Implementation
    protected static void ClearSelection(long handle) {
        e(handle).selection = null;
    }

    @Implementation
    protected static boolean HasSelection(long handle) {
        return e(handle).selection != null;
    }

    @Implementation
    protected static boolean HasSelectionOnPage(long handle, int page) {
        ViewEngine.Sel sel = e(handle).selection;
        return sel != null && sel.page == page;
    }

    @Implementation
    protected static int GetSelectionBeginPage(long handle) {
        ViewEngine.Sel sel = e(handle).selection;
        return sel == null ? -1 : sel.page;
    }

    @Implementation
    protected static int GetSelectionEndPage(long handle) {
        return GetSelectionBeginPage(handle);
    }

    @Implementation
    protected static long GetSelection(long handle, int page) {
        ViewEngine.Sel sel = e(handle).selection;
        return keep(sel != null && sel.page == page ? sel
                : new ViewEngine.Sel(page, 0, -1, "", new double[0]));
    }

    @Implementation
    protected static double[] SelectionGetQuads(long selection) {
        ViewEngine.Sel sel = SELECTIONS.get(selection);
        return sel == null ? new double[0] : sel.quads;
    }

    @Implementation
    protected static int SelectionGetPageNum(long selection) {
        ViewEngine.Sel sel = SELECTIONS.get(selection);
        return sel == null ? -1 : sel.page;
    }

    @Implementation
    protected static String SelectionGetAsUnicode(long selection) {
        ViewEngine.Sel sel = SELECTIONS.get(selection);
        return sel == null ? "" : sel.text;
    }

    @Implementation
    protected static String SelectionGetAsHtml(long selection) {
        return SelectionGetAsUnicode(selection);
    }

    // --- search: runs on the main looper after the call returns, then reports back ---

    @Implementation
    protected static void FindTextAsync(final long handle, final String pattern,
            final boolean matchCase, final boolean wholeWord, final boolean regex, final boolean up) {
        SEARCHES.put(handle, Boolean.TRUE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (SEARCHES.remove(handle) == null) {
                    return;
                }
                ViewEngine v = e(handle);
                ViewEngine.Sel found = v.doc == null ? null
                        : v.find(pattern, matchCase, wholeWord, regex, up);
                if (found != null) {
                    v.gotoPage(found.page);
                    double[] q = found.quads;
                    // bring the match into view
                    double[] s = v.pageToScreen(q[0], q[1], found.page);
                    v.scroll(0, s[1] - v.viewH / 3.0);
                }
                report(handle, found != null, found == null ? 0 : keep(found));
            }
        });
    }

    @Implementation
    protected static void CancelFindText(long handle) {
        if (SEARCHES.remove(handle) != null) {
            report(handle, false, 0);
        }
    }

    @Implementation
    protected static double GetFindTextProgress(long handle) {
        return SEARCHES.containsKey(handle) ? 0 : 100;
    }

    // Calls the view's RenderCallback.FindTextProcCallback, as the native engine did.
    private static void report(long handle, boolean found, long selection) {
        Object callback = CALLBACKS.get(handle);
        if (callback == null) {
            return;
        }
        try {
            Method m = callback.getClass().getDeclaredMethod("FindTextProcCallback", boolean.class,
                    long.class);
            m.setAccessible(true);
            m.invoke(callback, found, selection);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
