package soldebex.PDF;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.OverScroller;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.valmelix.FPReflect;
import com.valmelix.logger.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.Bidi;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import soldebex.Common.Matrix2D;
import soldebex.Common.PDFNetException;
import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import soldebex.SDF.DictIterator;
import soldebex.SDF.Obj;
import soldebex.SDF.ObjSet;
import soldebex.SDF.SDFDoc;
import soldebex.SDF.SecurityHandler;

public class PDFViewCtrl extends ViewGroup {
    static final String className = FPReflect.getName(PDFViewCtrl.class);

    // Used to report download status
    public final static int DOWNLOAD_PAGE = 0;
    public final static int DOWNLOAD_THUMB = 1;
    public final static int DOWNLOAD_NAMED_DESTS = 2;
    public final static int DOWNLOAD_OUTLINE = 3;
    public final static int DOWNLOAD_FINISHED = 4;
    public final static int DOWNLOAD_FAILED = 5;

    // Page change states
    public final static int PAGE_CHANGE_ONGOING = 0;
    public final static int PAGE_CHANGE_BEGIN = -1;
    public final static int PAGE_CHANGE_END = 1;

    protected final static int mContinuousModeCanvasId = 0;

    protected final static int mMaxTileNumPerCanvas = 100000;

    private static native void SetViewerCache(long jni_sdfdoc, int rendered_cache_size,
            boolean reflow_cache_mode);

    static native long GetDoc(long handle);

    private static native boolean HasSelection(long handle);

    private static native long GetSelection(long handle, int page_num);

    static native double[] SelectionGetQuads(long handle);

    static native int SelectionGetPageNum(long handle);

    static native String SelectionGetAsHtml(long handle);

    static native String SelectionGetAsUnicode(long handle);

    private static native boolean SetCurrentPage(long handle, int page);

    private static native void UpdatePageLayout(long handle);

    private static native void PurgeMemory(long handle);

    private static native int GetCurrentPage(long handle);

    private static native boolean GotoFirstPage(long handle);

    private static native boolean GotoLastPage(long handle);

    private static native boolean GotoPreviousPage(long handle);

    private static native boolean GotoNextPage(long handle);

    private static native int GetPagePresentationMode(long handle);

    private static native void SetPagePresentationMode(long handle, int presentation_mode);

    private static native int GetPageViewMode(long handle);

    private static native void SetPageViewMode(long handle, int viewmode);

    private static native int GetPageRefViewMode(long handle);

    private static native void SetPageRefViewMode(long handle, int mode);

    private static native void SetVerticalAlign(long handle, int vertical_align);

    private static native void SetHorizontalAlign(long handle, int horizontal_align);

    private static native void SetPageBorderVisibility(long handle, boolean visibility);

    private static native void SetPageTransparencyGrid(long handle, boolean visibility);

    private static native void SetThinLineAdjustment(long handle, boolean stroke_adjust,
            boolean fill_adjust);

    private static native boolean SetZoom(long handle, double zoom, boolean signify_visibility);

    private static native double GetZoom(long handle);

    private static native boolean ShowRect(long handle, int pgno, long rect);

    private static native void SetHighlightFields(long handle, boolean highlight);

    private static native void SetDrawAnnotations(long handle, boolean show_annots);

    private static native void SetPathHinting(long handle, boolean use_path_hints);

    private static native void SetImageSmoothing(long handle, boolean smoothing_enabled);

    private static native void SetCaching(long handle, boolean cachingEnabled);

    private static native void CloseDoc(long handle);

    private static native void SetDoc(long handle, long doc);

    private static native void DocLock(long handle, boolean cancellable);

    private static native boolean DocTryLock(long handle, int milliseconds);

    private static native void DocUnlock(long handle);

    private static native void DocLockRead(long handle);

    private static native boolean DocTryLockRead(long handle, int milliseconds);

    private static native void DocUnlockRead(long handle);

    private static native void RequestRender(long handle);

    private static native boolean IsFinishedRendering(long handle, boolean asyncUpdate);

    private static native double[] ConvPagePtToScreenPt(long handle, double x, double y,
            int pageNum);

    private static native double[] ConvScreenPtToPagePt(long handle, double x, double y,
            int pageNum);

    private static native double[] ConvPagePtToCanvasPt(long handle, double x, double y,
            int pageNum);

    private static native double[] ConvCanvasPtToPagePt(long handle, double x, double y,
            int pageNum);

    private static native double[] ConvScreenPtToCanvasPt(long handle, double x, double y);

    private static native double[] ConvCanvasPtToScreenPt(long handle, double x, double y);

    private static native int GetPageNumberFromScreenPt(long handle, double x, double y);

    private static native void SetBackgroundColor(long handle, byte r, byte g, byte b, byte a);

    private static native void SetDefaultPageColor(long handle, byte r, byte g, byte b);

    private static native void SetMemInfo(long handle, double maxMem, double maxRendMem);

    private static native double GetCanvasWidth(long handle);

    private static native double GetCanvasHeight(long handle);

    private static native void RotateClockwise(long handle);

    private static native void RotateCounterClockwise(long handle);

    private static native int GetRotation(long handle);

    // Internal use
    private static native int GetPagesCount(long handle);

    private static native int GetTilingRegionWidth(long handle);

    private static native int GetTilingRegionHeight(long handle);

    private static native boolean SmartZoom(long handle, int x, int y);

    private static native boolean SetZoom(long handle, int x, int y, double zoom,
            boolean signify_visibility);

    private static native void SetTextSelectionMode(long handle, int mode);

    private static native void OnScroll(long handle, int dx, int dy, boolean finished);

    private static native void OnSize(long handle, int width, int height, int width2,
            boolean finished);

    static native int GetCurCanvasId(long handle);

    private static native int GetPrevCanvasId(long handle, int canvasId);

    private static native int GetNextCanvasId(long handle, int canvasId);

    private static native boolean Select(long handle, double x1, double y1, double x2, double y2);

    private static native boolean Select(long handle, double x1, double y1, int pageNum1,
            double x2, double y2, int pageNum2);

    private static native boolean SelectByHighlights(long handle, long highlight_handle);

    private static native boolean SelectBySelection(long handle, long selection_handle);

    private static native void Update(long handle, long annot, int page_num);

    private static native void Update(long handle, boolean is_refresh);

    private static native void Update(long handle, long rect);

    private static native void UpdateField(long handle, long field_handle);

    private static native void OpenURL(long handle, String url, String user, String password,
            boolean load_first_page_only, long options_dictionary);

    private static native void FindTextAsync(long handle, String expression, boolean match_case,
            boolean whole_word, boolean is_regexp, boolean searchUp);

    private static native void CancelFindText(long handle);

    static native double GetFindTextProgress(long handle);

    private static native double[] GetPageRects(long handle, double x1, double y1, double x2,
            double y2);

    static native void DownloaderOpened(long handle, long downloader);

    static native void DownloaderUpdateOutline(long handle, long downloader);

    private static native boolean DownloaderUpdatePage(long handle, long downloader,
            int downloading_page_no, int pages_loaded);

    static native void DownloaderUpdateThumb(long handle, long downloader, int totalDownloaded,
            int totalToDownload);

    static native void DownloaderFinishedDownload(long handle, long downloader);

    private static native boolean DownloaderIsCorrectDoc(long handle, long downloader);

    private static native void SelectAll(long handle);

    private static native void ClearSelection(long handle);

    private static native void ExecuteAction(long handle, long action);

    private static native void SetUrlExtraction(long handle, boolean url_extraction);

    static native void PushViewingStates(long handle);

    private static native void PopViewingStates(long handle, boolean clearViewingStates);

    private static native int GetSelectionBeginPage(long handle);

    private static native int GetSelectionEndPage(long handle);

    private static native boolean HasSelectionOnPage(long handle, int page_num);

    private static native void SetupThumbnails(long handle, boolean are_thumbnails_enabled,
            boolean is_async_mode, boolean waitIfFreeWorkersNotAvail, int pytables_worker_no,
            long max_cache_size, double max_cache_percentage);

    private static native void ClearThumbCache(long handle);

    private static native void GetThumbAsync(long handle, long page_number, long dest_thumb_size);

    private static native void CancelAllThumbRequests(long handle);

    private static native void DestroyRenderData(long data, long data2, long data3, long bmp_data,
            long data5, long data6);

    static native void DoProgressiveRender(long handle);

    private static native void SetFreezeTile(long handle, boolean freeze_tiles);

    private static native void Destroy(long handle);

    private static native int GetCellSideLength(long handle);

    private static native int GetCellPerRow(long handle);

    private static native int GetCellPerCol(long handle);

    private static native int GetColorPostProcessMode(long handle);

    private static native void CancelRendering(long handle);

    private static native void SetColorPostProcessMode(long handle, int mode);

    private static native void SetAntiAliasing(long handle, boolean aa);

    private static native void SetOverprint(long nativeViewCtrl, int op);

    private static native void SetGamma(long nativeViewCtrl, double exp);

    private static native int[] GetVisiblePages(long nativeViewCtrl);

    private native long[] PDFViewCtrlCreate(RenderCallback callback);

    private static native double GetHScrollPos(long nativeViewCtrl);

    private static native double GetVScrollPos(long nativeViewCtrl);

    private static native LinkInfo GetLinkAt(long nativeViewCtrl, int x, int y);

    private static native long GetAnnotationAt(long nativeViewCtrl, int x, int y, double x_thresh,
            double y_thresh);

    private static native void SetOCGContext(long nativeViewCtrl, long ctx);

    private static native long GetOCGContext(long nativeViewCtrl);

    private static native void UpdateOCGContext(long nativeViewCtrl);

    private static native long GetDeviceTransform(long nativeViewCtrl, int page_number);

    private static native void SetPageSpacing(long handle, int horiz_spacing, int vert_spacing,
            int horiz_spacing_facing, int vert_spacing_facing);

    private static native void SetRightToLeftLanguage(long handle, boolean right_to_left);

    // read/write lock
    private final Lock docLockGuard = new ReentrantLock();
    private boolean docLocked;

    boolean docLoaded = false;

    /**
     * 2 is PAGE_PRESENTATION_SINGLE_CONT.
     */
    int pagePresentationMode = 2;

    private c passwordDialog;

    final f repaintHandler;

    boolean tilesFrozenPlaceholderUnused;

    final m thumbHandler;

    final k bitmapRecycler;

    private final d layoutHandler;

    // Checks for changes in the view, and signals rendering
    final b renderHandler;

    final l delayHandler;

    // checks for long presses
    private final h longPressHandler;

    private final o scaleEndHandler;

    private final n singleTapHandler;

    private final r customEventHandler;

    final g viewHandler;

    final e delayedHandler;

    final q loadHandler;

    final p pdfDrawHandler;

    ToolManager toolManager;

    public static final int TEXT_SEARCH_NOT_FOUND = 0;
    public static final int TEXT_SEARCH_FOUND = 1;
    public static final int TEXT_SEARCH_INVALID_INPUT = 2;
    public static final int TEXT_SEARCH_CANCELED = -1;

    public final static int PAGE_PRESENTATION_SINGLE = 1;
    public final static int PAGE_PRESENTATION_SINGLE_CONT = 2;
    public final static int PAGE_PRESENTATION_FACING = 3;
    public final static int PAGE_PRESENTATION_FACING_CONT = 4;
    public final static int PAGE_PRESENTATION_FACING_COVER = 5;
    public final static int PAGE_PRESENTATION_FACING_COVER_CONT = 6;

    // Fit mode or zoom state
    public static final int PAGE_VIEW_FIT_PAGE = 0;
    public static final int PAGE_VIEW_FIT_WIDTH = 1;
    public static final int PAGE_VIEW_FIT_HEIGHT = 2;
    public static final int PAGE_VIEW_ZOOM = 3;

    // Zoom limit modes
    public static final int ZOOM_LIMIT_ABSOLUTE = 1;
    public static final int ZOOM_LIMIT_RELATIVE = 2;
    public static final int ZOOM_LIMIT_NONE = 3;

    // Selection mode format
    public static final int TEXT_SELECTION_MODE_STRUCTURAL = 0;
    public static final int TEXT_SELECTION_MODE_RECTANGULAR = 1;

    // Overprint format
    public static final int OVERPRINT_OFF = 0;
    public static final int OVERPRINT_ON = 1;
    public static final int OVERPRINT_PDFX = 2;

    boolean interactionEnabled;
    boolean paused;

    // Listener for the search events.
    TextSearchListener textSearchListener;

    // Thread for the search events.
    Thread searchThread;

    boolean textSearchRunning = false;
    boolean textSearchCanceled = false;
    boolean textSearchUpward = false;

    // Calls when the view page changes.
    PageChangeListener pageChangeListener = null;

    int anchorPage = 1, currentPage = 1;

    /**
     * 1 is PAGE_CHANGE_END.
     */
    int pageTurnState = 1;

    int pageDirection;

    DocumentDownloadListener documentDownloadListener = null;

    RenderingListener renderingListener = null;

    DocumentLoadListener documentLoadListener = null;

    ErrorReportListener errorReportListener = null;

    ThumbAsyncListener thumbAsyncListener;

    private boolean zoomEnabled = true;

    int openGeneration;

    int pageCount;

    Object customEvent;

    PDFDoc doc;

    // Holding tiles for the visible region of the window.
    soldebex.PDF.f tileCache;

    // Tile snapshot cache for use during certain view operations
    soldebex.PDF.d snapshotCache;

    // The current canvas and, while sliding, the neighbouring one
    private soldebex.PDF.f.a[] canvasInfos;

    // Tile draw operations collected before they are drawn to the canvas
    private LinkedList<soldebex.PDF.b> pendingDraws;

    // Client background color - apart from the rendering result
    private int clientBackgroundColor;

    private int defaultPageColor;
    private Paint paint;

    private OverScroller scroller;
    private Matrix tileMatrix;

    private Matrix slideMatrix;
    private android.graphics.Rect srcRect;
    private android.graphics.Rect dstRect;
    private RectF srcRectF;
    private RectF dstRectF;

    // Various page sliding variables.
    private boolean builtInPageSlidingEnabled;
    // Indicate the page sliding transition animation duration.
    int builtInPageSlidingAnimationDuration;
    // Speed threshold for a built-in page sliding to start.
    int builtInPageSlidingThreshSpeed;
    // Page slider data
    j pageSlider;

    // Indicate the zoom animation duration.
    private int builtInZoomAnimationDuration;

    // Page zooming animator
    private soldebex.PDF.g zoomAnimator;

    private boolean smoothScroll = true;

    boolean scaling = false;
    boolean drawingToBitmap = false;
    private boolean verticalLocked = false;
    private boolean horizontalLocked = false;
    private boolean docChanged;

    boolean progressiveRendering;
    int progressiveTileWidth;
    int progressiveTileHeight;

    boolean longPressActive = false;

    boolean flingStopPending = false;

    boolean scrollEnded = false;

    boolean flingInProgress = false;
    boolean downloadFinished;
    private boolean scrollStarted;

    private int touchPage;
    private float touchPageX;
    private float touchPageY;
    private float zoomAtBegin;
    private float zoomFocusX;
    private float zoomFocusY;
    private float canvasFocusX;
    private float canvasFocusY;
    private float pageFocusX;
    private float pageFocusY;
    private int pivotPage;
    private int pivotStartPage;

    private float pinchStartZoom;
    private float focusX;
    private float focusY;

    // Fixed point while pinching
    private float pinchX;
    private float pinchY;

    private float lastFocusX;
    private float lastFocusY;

    private float canvasX;
    private float canvasY;
    private float pageX;
    private float pageY;
    private int pinchPage;
    private int pinchStartPage = 0;

    private boolean snapshotValid;

    private boolean layoutDirty = false;

    boolean toolScaling = false;

    boolean purging = false;

    Bitmap pageBitmap;
    int cachedPage = 0;
    private Bitmap overlayBitmap;
    final Lock pageBitmapLock = new ReentrantLock();
    private final Lock overlayBitmapLock = new ReentrantLock();

    /**
     * 0 is PAGE_VIEW_FIT_PAGE.
     */
    private int pageViewMode = 0;

    private double minZoom = 0.0;
    private double maxZoom = 500000.0;

    /**
     * 3 is ZOOM_LIMIT_NONE, so the zoom is unlimited until setZoomLimits is called.
     */
    private int zoomLimitMode = 3;

    private double relativeZoom = 1.0;

    private boolean tilesFrozen = false;

    // Asynchronous rendering task
    i renderTask;

    int tilingWidth = 0;
    int tilingHeight = 0;
    int viewWidth = 0;
    int viewHeight = 0;

    private RectF scrollRect = new RectF();
    private RectF canvasRect = new RectF();
    private SparseArray<RectF> cachedRects = new SparseArray<>();
    private SparseArray<RectF> visibleRects = new SparseArray<>();
    long renderDataPtr;
    private boolean controlReady = false;

    MotionEvent lastDownEvent;

    boolean touchConsumed;

    long nativeViewCtrl;

    final Lock renderLock;

    private GestureDetector gestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return PDFViewCtrl.this.onDown(e);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                    longPressActive = false;
                    return PDFViewCtrl.this.onFling(e1, e2, velocityX, velocityY);
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    PDFViewCtrl.this.onLongPress(e);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                    // Scrolling marks the long-press flag as active, and a fling clears it again.
                    longPressActive = true;
                    return PDFViewCtrl.this.onScroll(e1, e2, distanceX, distanceY);
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    PDFViewCtrl.this.onShowPress(e);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return PDFViewCtrl.this.onSingleTapUp(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return PDFViewCtrl.this.onDoubleTap(e);
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return PDFViewCtrl.this.onDoubleTapEvent(e);
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // After a long press (paused), exactly one confirmed tap is swallowed.
                    if (paused) {
                        paused = false;
                        return false;
                    }
                    return PDFViewCtrl.this.onSingleTapConfirmed(e);
                }
            }, null, true);

    private ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(),
            new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The fling flag stays false for the whole pinch and is set true again only
                    // in onScaleEnd.
                    flingInProgress = false;
                    return PDFViewCtrl.this.onScale(detector);
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return PDFViewCtrl.this.onScaleBegin(detector);
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    flingInProgress = true;
                    PDFViewCtrl.this.onScaleEnd(detector);
                }
            });

    public PDFViewCtrl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        bitmapRecycler = new k(this);
        thumbHandler = new m(this);
        layoutHandler = new d(this);
        renderHandler = new b(this);
        delayHandler = new l(this);
        longPressHandler = new h(this);
        scaleEndHandler = new o(this);
        singleTapHandler = new n(this);
        customEventHandler = new r(this);
        viewHandler = new g(this);
        delayedHandler = new e(this);
        repaintHandler = new f(this);
        loadHandler = new q(this);
        pdfDrawHandler = new p(this);

        renderLock = new ReentrantLock();

        passwordDialog = new c(this, context);

        docChanged = false;
        progressiveRendering = true;
        progressiveTileWidth = 2000;
        progressiveTileHeight = 750;

        canvasInfos = new soldebex.PDF.f.a[2];
        pendingDraws = new LinkedList<soldebex.PDF.b>();

        clientBackgroundColor = 0xFFBEBEBE;
        setBackgroundColor(clientBackgroundColor);

        defaultPageColor = Color.argb(255, 255, 255, 255);
        paint = new Paint();
        paint.setColor(defaultPageColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(false);
        doc = null;

        tileCache = new soldebex.PDF.f();
        snapshotCache = new soldebex.PDF.d();

        scroller = new OverScroller(context);
        tileMatrix = new Matrix();
        slideMatrix = new Matrix();

        srcRect = new android.graphics.Rect();
        dstRect = new android.graphics.Rect();
        srcRectF = new RectF();
        dstRectF = new RectF();

        // Long presses are detected by the long press handler instead.
        gestureDetector.setIsLongpressEnabled(false);

        interactionEnabled = true;
        paused = false;
        setFocusable(true);
        setFocusableInTouchMode(true);
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setWillNotDraw(false);

        // Built-in page sliding is enabled by default.
        builtInPageSlidingEnabled = true;
        builtInPageSlidingAnimationDuration = 250;
        builtInPageSlidingThreshSpeed = 600;
        pageSlider = new j(this);

        // Set the built-in zooming animation feature.
        builtInZoomAnimationDuration = context.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        // Set the zoom animator object.
        zoomAnimator = new soldebex.PDF.g(builtInZoomAnimationDuration);

        //Object to store the custom event.
        customEvent = null;

        openGeneration = 0;
        pageCount = 0;
        pageDirection = 1;

        try {
            // The native create call returns two handles: the view control first, then the render
            // data. If creation throws, both stay 0, which resume, requestRendering and destroy
            // treat as having no native view.
            long[] ptrs = PDFViewCtrlCreate(new RenderCallback(this));

            nativeViewCtrl = ptrs[0];
            renderDataPtr = ptrs[1];

            setImageSmoothing(false);
            setCaching(false);
            setOverprint(OVERPRINT_OFF);  //set to off as default

            // Pass the default page view and presentation modes to the native layer.
            setPageViewMode(pageViewMode);
            setPagePresentationMode(pagePresentationMode);

            // The cache is sized from the heap limit in MB: 35 percent at 24 MB or less, otherwise
            // half. For example, a 24 MB heap gives 8 MB (8.4 truncated), and a 256 MB heap gives
            // 128 MB.
            long backCacheSize = (long) (Runtime.getRuntime().maxMemory() / (1024 * 1024));
            if (backCacheSize <= 24) {
                setRenderedContentCacheSize((long) (backCacheSize * 0.35));  //in MB
            } else {
                setRenderedContentCacheSize((long) (backCacheSize * 0.5));
            }
        } catch (Exception e) {
        }
    }

    public PDFViewCtrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;

        // Relayout when the size changed, no document is set, the document
        // changed or a relayout was requested.
        if ((viewWidth != width) || (viewHeight != height) || (doc == null) || docChanged
                || layoutDirty) {
            // docChanged forces viewResized to true further down, so a newly set document always
            // goes through the resize step even when the view size is the same.
            boolean viewResized = (viewWidth != width) || (viewHeight != height);

            viewHeight = height;
            viewWidth = width;

            if ((doc != null) && (viewWidth > 0) && (viewHeight > 0)) {
                cancelRendering();

                layoutDirty = false;

                // The native side must learn the new size before the presentation and view modes
                // are re-applied below. The fit zoom those modes compute depends on it.
                OnSize(nativeViewCtrl, viewWidth, viewHeight, viewWidth, false);

                if (docChanged) {
                    viewResized = true;

                    docChanged = false;

                    setPagePresentationMode(pagePresentationMode);
                    setPageViewMode(pageViewMode);
                    scrollTo(0, 0);
                    relativeZoom = getZoom();

                    currentPage = getCurrentPage();
                    anchorPage = currentPage;

                    // Notify the tool manager that a new document was set.
                    if (toolManager != null) {
                        toolManager.onSetDoc();
                    }
                }

                if (viewResized) {
                    tileCache.b();
                }

                refreshTiling();

                scrollTo(getScrollOffsetX(), getScrollOffsetY());
            } else if (doc == null) {
                tilingWidth = 0;
                tilingHeight = 0;
            }

            if (changed && (doc != null)) {
                // Recompute relative fit state
                if (zoomLimitMode == PDFViewCtrl.ZOOM_LIMIT_RELATIVE) {
                    // Rendering is resumed afterwards only if it was running before
                    // cancelRendering. A view that had already finished stays idle.
                    boolean renderBlocked = !isFinishedRendering();
                    double curZoom = getZoom();
                    cancelRendering();

                    // In relative limit mode, the limits are multiples of the fit zoom, so they
                    // move when the layout changes. The current zoom is pulled back inside the new
                    // range.
                    relativeZoom = computeFitZoom();

                    double minZoomNew = minZoom * relativeZoom;
                    double maxZoomNew = maxZoom * relativeZoom;

                    if (curZoom < minZoomNew) {
                        setZoom(minZoomNew);
                    }

                    if (curZoom > maxZoomNew) {
                        setZoom(maxZoomNew);
                    }

                    if (renderBlocked) {
                        requestRendering();
                    }
                }
            }

            // Any queued layout message is dropped first, so at most one is pending at a time.
            layoutHandler.removeMessages(0);
            layoutHandler.sendEmptyMessage(0);

            // onControlReady is sent only once per controlReady reset. setDocHelper sets the flag
            // and sends it again for each new document.
            if (toolManager != null && !controlReady) {
                controlReady = true;
                toolManager.onControlReady();
            }

            if (toolManager != null) {
                toolManager.onLayout(changed, l, t, r, b);
            }
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The view always takes the full size offered by the parent, whatever the measure mode.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the width measurement
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Get the height measurement
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Set the dimensions
        setMeasuredDimension(widthSize, heightSize);

        // Measure the ViewGroup's children
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    // Reads the tiling region from the native layer and updates the tile cache layout.
    private void refreshTiling() {
        tilingWidth = GetTilingRegionWidth(nativeViewCtrl);
        tilingHeight = GetTilingRegionHeight(nativeViewCtrl);
        tileCache.a(GetCurCanvasId(nativeViewCtrl), tilingWidth, tilingHeight,
                GetCellSideLength(nativeViewCtrl), GetCellPerRow(nativeViewCtrl),
                GetCellPerCol(nativeViewCtrl));
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean gestureDetectorResult;
        boolean multiGestureDetectorResult;
        boolean result = true;

        super.onTouchEvent(motionEvent);

        // Disable any view manipulation if document is not set 
        if (doc != null && interactionEnabled) {
            // A single tap still waiting for its delay is delivered now, before the new touch is
            // processed. This keeps it from arriving in the middle of the next gesture. Only the
            // latest custom event is flushed the same way below.
            if (singleTapHandler.hasMessages(0)) {
                // Trigger the pending single tap event immediately.
                singleTapHandler.removeMessages(0);
                singleTapHandler.dispatchMessage(singleTapHandler.obtainMessage(0));
            }

            // Check the custom event.
            if (customEventHandler.hasMessages(0)) {
                customEventHandler.removeMessages(0);
                customEventHandler.dispatchMessage(customEventHandler.obtainMessage(0));
            }

            gestureDetectorResult = this.gestureDetector.onTouchEvent(motionEvent);
            if (!gestureDetectorResult && motionEvent.getAction() == MotionEvent.ACTION_MOVE &&
                    toolManager != null) {
                toolManager.onMove(motionEvent, motionEvent, -1, -1);
            }

            touchConsumed = false;

            if (Build.VERSION.SDK_INT >= 19) {
                // Quick scale, where a double tap followed by a drag zooms, only exists from API
                // 19 on. It is turned off so that gesture reaches the double-tap handling instead
                // of the scale detector.
                scaleDetector.setQuickScaleEnabled(false);
            }

            multiGestureDetectorResult = this.scaleDetector.onTouchEvent(motionEvent);

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                longPressHandler.removeMessages(1);
                // The framework recycles MotionEvent objects after dispatch, so the down event is
                // kept as its own copy. The long press message is due 500 ms after the down time.
                lastDownEvent = MotionEvent.obtain(motionEvent);
                longPressHandler.sendEmptyMessageAtTime(1, motionEvent.getDownTime() + 500L);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                    gestureDetectorResult || touchConsumed) {
                // The pending long press is dropped once the finger lifts, or once either the
                // gesture detector or a tool has consumed the event.
                longPressHandler.removeMessages(1);
            }

            // Touches with no document, or with interaction turned off, still return true so the
            // event stream keeps coming to this view.
            result = gestureDetectorResult || multiGestureDetectorResult;

            // Indicate to the gesture detector events that the current
            // motion event sequence has ended.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                verticalLocked = false;
                horizontalLocked = false;

                if (longPressActive) {
                    MotionEvent motionEventCancel = MotionEvent.obtain(motionEvent);
                    if (motionEventCancel != null) {
                        motionEventCancel.setAction(-1);
                    }

                    // Force the up event
                    onUp(motionEvent, PDFViewCtrl.PRIOR_EVENT_SCROLLING);

                    longPressActive = false;
                    scrollEnded = false;
                } else if (scrollEnded && flingInProgress) {
                    onUp(motionEvent, PDFViewCtrl.PRIOR_EVENT_PINCH);
                    scrollEnded = false;
                } else if (downloadFinished) {
                    downloadFinished = false;
                    onUp(motionEvent, PDFViewCtrl.PRIOR_EVENT_DBLTAP);
                } else {
                    onUp(motionEvent, PRIOR_EVENT_OTHER);
                }
            }
        }

        return result;
    }

    protected void onDraw(Canvas canvas) {
        if (doc != null) {
            renderLock.lock();
            boolean renderLockAcquired = true;
            boolean needSlidePageRestore = false;

            try {
                int scrollx = getScrollX();
                int scrolly = getScrollY();

                // Set when a tile of any drawn canvas is missing
                boolean missingAnyTile = false;

                // Refresh offscreen tiles unless a scaling operation or
                // a draw to bitmap is in progress.
                if (!scaling && !drawingToBitmap && !renderHandler.hasMessages(0)) {
                    renderHandler.sendEmptyMessage(0);
                }

                int canvasWidth = tilingWidth;
                int canvasHeight = tilingHeight;

                int curCanvasId = GetCurCanvasId(nativeViewCtrl);
                int canvasCount = 0;
                soldebex.PDF.f.a curCanvasInfo = tileCache.a(curCanvasId);
                if (curCanvasInfo != null) {
                    canvasWidth = curCanvasInfo.b;
                    canvasInfos[canvasCount++] = curCanvasInfo;
                }

                boolean pageSliding = false;
                int pageSlidingXValue = 0;
                int virtualX = scrollx;
                double[] rects = null;
                if (pageSlider.a && pageSlider.l != 0) {
                    canvas.save();
                    needSlidePageRestore = true;
                    canvas.translate((float) pageSlider.l, 0);
                    slideMatrix.setTranslate((float) pageSlider.l, 0);

                    // The slide translation is already applied to the canvas, so tiles are looked
                    // up at the scroll position minus pageSlider.l. Any part left of the canvas
                    // origin is recorded in pageSlidingXValue and trimmed from the first slot's
                    // width.
                    virtualX = scrollx - pageSlider.l;
                    if (virtualX < 0) {
                        pageSlidingXValue = -virtualX;
                        virtualX = 0;
                    }

                    if (virtualX > canvasWidth) {
                        virtualX = canvasWidth;
                    }
                    // A negative pageSlider.l shows the neighbour on the right. With pageDirection
                    // reversed for right-to-left documents, the right-hand neighbour is the
                    // previous canvas instead of the next one.
                    if (pageSlider.l < 0) { //right side
                        rects = (pageDirection > 0) ? pageSlider.c : pageSlider.e;

                        int nextCanvasId = (pageDirection > 0) ? getNextCanvasId(
                                curCanvasId) : getPrevCanvasId(curCanvasId);
                        soldebex.PDF.f.a nextCanvasInfo;
                        // Canvas ids of 0 or below mean there is no neighbour. In that case only
                        // the current canvas is drawn.
                        if (nextCanvasId > 0 && (nextCanvasInfo = tileCache.a(nextCanvasId)) != null) {
                            canvasInfos[canvasCount++] = nextCanvasInfo;
                        }
                    } else if (pageSlider.l > 0) { //left side
                        rects = (pageDirection > 0) ? pageSlider.e : pageSlider.c;

                        int prevCanvasId = (pageDirection > 0) ? getPrevCanvasId(
                                curCanvasId) : getNextCanvasId(curCanvasId);
                        soldebex.PDF.f.a prevCanvasInfo;
                        if (prevCanvasId > 0 && (prevCanvasInfo = tileCache.a(prevCanvasId)) != null) {
                            canvasInfos[canvasCount++] = prevCanvasInfo;
                        }
                    }
                    pageSliding = true;
                }

                int tilePtrOffsetX = 0;
                int tilePtrOffsetY = 0;

                // While snapshotting, the page outlines are painted first as plain fills. Tiles
                // are then drawn straight onto the bitmap canvas, so any missing tile leaves a
                // page-coloured area rather than a hole.
                if (drawingToBitmap) {
                    drawPageTiles(canvas, scrollx, scrolly, virtualX, scrolly, false);
                }

                int slotViewW = viewWidth;
                int slotViewH = viewHeight;
                int virtualY = scrolly;
                for (int slotIndex = 0; slotIndex < canvasCount; slotIndex++) {
                    soldebex.PDF.f.a canvasInfo = canvasInfos[slotIndex];

                    assert (canvasInfo != null);

                    // The pending list is reused for every canvas slot, so it must be emptied
                    // first. Otherwise tiles from the previous slot would be drawn again at this
                    // slot's offsets.
                    pendingDraws.clear();

                    if (slotIndex == 0) {
                        if (virtualX + slotViewW > canvasWidth) {
                            slotViewW = canvasWidth - virtualX;
                        } else if (virtualX == 0) {
                            slotViewW -= pageSlidingXValue;
                        }
                    } else {
                        assert (pageSliding);

                        if (pageSlider.l < 0) { //right side
                            // The neighbouring canvas fills whatever width the current canvas left
                            // over. For example, with a 1080-pixel view and 700 pixels taken by
                            // slot 0, this slot is 380 pixels wide.
                            slotViewW = viewWidth - slotViewW;
                            virtualX = 0;
                            virtualY = 0;
                            // When sliding to the right-hand neighbour, its tiles are shifted to
                            // start just past the end of the current canvas, plus the rounded gap
                            // held in pageSlider.o.
                            tilePtrOffsetX = canvasWidth + (int) (pageSlider.o + 0.5);
                        } else if (pageSlider.l > 0) { //left side
                            slotViewW = viewWidth - slotViewW;
                            virtualX = canvasInfo.b - slotViewW;
                            virtualY = 0;
                            // When sliding to the left-hand neighbour, drawing starts at its right
                            // edge, with virtualX set to the canvas width minus the visible slot.
                            // The tiles are shifted left by the slot width and the rounded gap.
                            tilePtrOffsetX = -virtualX - slotViewW - (int) (pageSlider.o + 0.5);
                        }

                        if (rects != null) {
                            drawPageRects(canvas, rects, tilePtrOffsetX, scrolly, true);
                        }
                        tilePtrOffsetY = scrolly;
                    }

                    boolean missingTile;
                    if (!tileCache.a()) {
                        int cellSideLength = canvasInfo.d;
                        int cellPerRow = canvasInfo.e;

                        // Cell indices are row-major over the canvas grid: index = cellY *
                        // cellPerRow + cellX. Both virtual coordinates must be non-negative and
                        // inside the canvas, or the division and the assert below go wrong.
                        int cellX = virtualX / cellSideLength;
                        int cellY = virtualY / cellSideLength;
                        int rowCellIndex = cellY * cellPerRow + cellX;
                        int cellOffsetX = virtualX - cellX * cellSideLength;
                        int currentCellY = virtualY - cellY * cellSideLength;

                        assert (cellOffsetX >= 0 && currentCellY >= 0
                                && cellOffsetX < cellSideLength && currentCellY < cellSideLength);

                        missingTile = false;

                        int sliceH;
                        // Tiles are walked one cell row at a time. Only the first row and column
                        // start part-way into a cell. For example, with cellSideLength 256 and
                        // virtualX 600, cellX is 2 and cellOffsetX is 88, so the first slice is
                        // 168 wide and every later slice starts at cell offset 0.
                        for (int sliceY = 0; sliceY < slotViewH; sliceY += sliceH) {
                            sliceH = cellSideLength - currentCellY;

                            if (sliceY + sliceH > slotViewH) {
                                sliceH = slotViewH - sliceY;
                            }

                            int currentCellX = cellOffsetX;
                            int cellIndex = rowCellIndex;
                            int sliceX = 0;
                            while (sliceX < slotViewW) {
                                int sliceW = cellSideLength - currentCellX;
                                if (sliceX + sliceW > slotViewW) {
                                    sliceW = slotViewW - sliceX;
                                }

                                // If the first lookup finds no tile for this cell, a second lookup
                                // is tried before the cell counts as missing. A missing cell does
                                // not stop the walk; it only marks this canvas slot as incomplete.
                                soldebex.PDF.e tilePtr = tileCache.b(canvasInfo.a, cellIndex);
                                if (tilePtr == null) {
                                    tilePtr = tileCache.c(canvasInfo.a, cellIndex);
                                }

                                if (tilePtr != null) {
                                    if (drawingToBitmap) {
                                        // When drawing to a bitmap draw directly to the canvas
                                        srcRect.set(currentCellX, currentCellY, currentCellX + sliceW,
                                                currentCellY + sliceH);
                                        int areaLeft = currentCellX + tilePtr.b - virtualX;
                                        int areaTop = tilePtr.c + currentCellY - virtualY;
                                        dstRect.set(areaLeft, areaTop, areaLeft + sliceW,
                                                areaTop + sliceH);
                                        canvas.drawBitmap(tilePtr.f, srcRect, dstRect, paint);
                                    } else {
                                        // Save pending draw op and draw it after all tiles are known
                                        soldebex.PDF.b tileDraw = new soldebex.PDF.b();

                                        tileDraw.a = tilePtr.f;
                                        tileDraw.b = currentCellX;
                                        tileDraw.c = currentCellY;
                                        tileDraw.d = currentCellX + sliceW;
                                        tileDraw.e = currentCellY + sliceH;
                                        // The destination is the tile's own canvas position plus
                                        // the offset into the cell. For a neighbouring canvas
                                        // during a slide, tilePtrOffsetX and tilePtrOffsetY are
                                        // added so that canvas lands beside the current one.
                                        tileDraw.f = tilePtr.b + currentCellX + tilePtrOffsetX;
                                        tileDraw.g = tilePtr.c + currentCellY + tilePtrOffsetY;
                                        tileDraw.h = currentCellX + tilePtr.b + sliceW + tilePtrOffsetX;
                                        tileDraw.i = tilePtr.c + currentCellY + sliceH + tilePtrOffsetY;
                                        pendingDraws.addLast(tileDraw);
                                    }
                                } else {
                                    missingTile = true;
                                }

                                cellIndex++;
                                sliceX += sliceW;
                                currentCellX = 0;
                            }

                            rowCellIndex += cellPerRow;
                            currentCellY = 0;
                        }
                    } else {
                        missingTile = true;
                    }

                    // Order matters here. The page fallback for missing tiles is painted first,
                    // then the collected tile draws go on top of it. This way the real tiles cover
                    // the placeholder instead of being hidden by it.
                    if (!drawingToBitmap) {
                        // Draw the page bounds in case the tile could not be found
                        if (missingTile) {
                            if (slotIndex == 0) {
                                drawPageTiles(canvas, scrollx, scrolly, virtualX, scrolly, true);
                            } else if (pageSliding &&
                                    rects != null) {
                                drawPageRects(canvas, rects, tilePtrOffsetX, tilePtrOffsetY, true);
                            }
                        }

                        for (ListIterator<soldebex.PDF.b> tileDrawIterator =
                             pendingDraws.listIterator(0); tileDrawIterator.hasNext(); ) {
                            soldebex.PDF.b tileDraw = tileDrawIterator.next();

                            srcRect.set(tileDraw.b, tileDraw.c, tileDraw.d, tileDraw.e);
                            dstRect.set(tileDraw.f, tileDraw.g, tileDraw.h, tileDraw.i);
                            canvas.drawBitmap(tileDraw.a, srcRect, dstRect, paint);
                        }
                    }

                    if (missingTile) {
                        missingAnyTile = true;
                    }
                }

                // A snapshot taken with any missing tile is flagged invalid. beginPinch and
                // beginZoomAt check this flag and throw away the bitmap instead of showing a
                // partly blank page.
                if (drawingToBitmap && missingAnyTile) {
                    // At least one tile was missing so the snapshot is not usable.
                    snapshotValid = false;
                }

                if (!drawingToBitmap) {
                    // While the zoom animation runs, the overlay snapshot is drawn in place of the
                    // pinch snapshot. The two are never drawn in the same frame.
                    if (zoomAnimator.a()) {
                        overlayBitmapLock.lock();
                        if (overlayBitmap != null) {
                            drawProgressiveTiles(canvas, canvasWidth, canvasHeight);
                        }

                        overlayBitmapLock.unlock();
                    } else {
                        pageBitmapLock.lock();

                        // Draw the pinch snapshot scaled around the focus point
                        if (pageBitmap != null && cachedPage == getCurrentPage()) {
                            srcRectF.set(0, 0, viewWidth, viewHeight);

                            float curZoom = (float) getZoom();
                            float[] scrollOffset = getScrollOffset();
                            float canvasFocusX = (canvasX * curZoom) + scrollOffset[0];
                            float canvasFocusY = (canvasY * curZoom) + scrollOffset[1];
                            // The snapshot is scaled about the pinch point by the zoom change
                            // since the pinch began. For example, a pinch at (540, 960) with
                            // zoomRatio 2 puts the snapshot's left edge 1080 pixels left of the
                            // focus point's current screen position.
                            float zoomRatio = curZoom / pinchStartZoom;

                            float t, l, b, r;
                            l = canvasFocusX - pinchX * zoomRatio;
                            t = canvasFocusY - pinchY * zoomRatio;
                            r = canvasFocusX + (viewWidth - pinchX) * zoomRatio;
                            b = canvasFocusY + (viewHeight - pinchY) * zoomRatio;

                            // Correct for the page shift in continuous modes
                            float canvasShiftX = 0;
                            float canvasShiftY = 0;
                            // In continuous modes, pages before the pinched one can change the
                            // canvas position of the focus point as the zoom changes. The
                            // difference between the stored canvas point and the page point's new
                            // canvas position is subtracted so the snapshot stays under the
                            // fingers.
                            if (pinchStartPage > 1 && isContinuousPagePresentationMode(
                                    pagePresentationMode)) {
                                double[] startCoors = convPagePtToCanvasPt(pageX, pageY, pinchPage);
                                canvasShiftX = (canvasX - (float) startCoors[0]) * curZoom;
                                canvasShiftY = (canvasY - (float) startCoors[1]) * curZoom;
                            }
                            dstRectF.set(l - canvasShiftX, t - canvasShiftY, r - canvasShiftX,
                                    b - canvasShiftY);

                            tileMatrix.setRectToRect(srcRectF, dstRectF, Matrix.ScaleToFit.CENTER);
                            try {
                                if (pageSliding) {
                                    canvas.save();
                                    // During a slide the snapshot is clipped to the current
                                    // canvas, so it does not paint over the neighbouring page.
                                    canvas.clipRect(0, 0, canvasWidth, canvasHeight);
                                }
                                canvas.drawBitmap(pageBitmap, tileMatrix, paint);
                            } finally {
                                if (pageSliding) {
                                    canvas.restore();
                                }
                            }
                        }

                        pageBitmapLock.unlock();
                    }
                }

                // The render lock is released before the tool manager draws, so tool drawing never
                // runs while holding it. The flag stops the finally block from unlocking a second
                // time.
                renderLock.unlock();
                renderLockAcquired = false;

                if (toolManager != null && !scaling && !drawingToBitmap) {
                    toolManager.onDraw(canvas, slideMatrix);
                }
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    AppLog.e("PDFNet", e.getMessage());
                }
            } finally {
                // Restore the page sliding canvas to the original state.
                if (needSlidePageRestore) {
                    // The save made for page sliding must always be undone here, even after an
                    // exception. Otherwise the canvas stays translated, and tools would see a
                    // stale slide matrix on the next frame.
                    canvas.restore();
                    slideMatrix.reset();
                }

                if (renderLockAcquired) {
                    renderLock.unlock();
                }
            }
        }
    }

    /**
     * Draws the zoom animation frame. Per-page snapshots are drawn first with filtering, then the
     * overlay snapshot is drawn on top, all clipped to the canvas size. The invalidate at the end
     * requests another frame for as long as the zoom animation stays active.
     */
    private void drawProgressiveTiles(Canvas canvas, int canvasX, int canvasY) {
        try {
            canvas.save();
            canvas.clipRect(0, 0, canvasX, canvasY);

            paint.setFilterBitmap(true);

            for (int index = 0; index < zoomAnimator.c().size(); index++) {
                Bitmap bmp = getTileBitmap(zoomAnimator.c().keyAt(index));
                if (bmp != null) {
                    canvas.drawBitmap(bmp, null, (RectF) zoomAnimator.c().valueAt(index), paint);
                }
            }

            paint.setFilterBitmap(false);
            canvas.drawBitmap(overlayBitmap, null, zoomAnimator.b(), paint);
        } finally {
            canvas.restore();
        }

        // Trigger another onDraw() call invocation
        invalidate();
    }

    private void updateVisibleRects() {
        visibleRects.clear();
        double[] rects = getPageRects(getScrollX(), getScrollY(), getScrollX() + viewWidth,
                getScrollY() + viewHeight);
        int numRects = rects.length / 5;
        for (int index = 0; index < numRects; index++) {
            int offset = 5 * index;
            int pageNum = (int) rects[offset];
            float x1 = (float) rects[offset + 1];
            float y1 = (float) rects[offset + 2];
            float x2 = (float) rects[offset + 3];
            float y2 = (float) rects[offset + 4];
            RectF pageRect = new RectF(x1, y1, x2, y2);
            visibleRects.put(pageNum, pageRect);
        }

        // Adjust for scroll position
        for (int index = 0; index < cachedRects.size(); index++) {
            RectF pageRect = cachedRects.valueAt(index);
            // Turns the cached rects back into canvas coordinates at the new scroll. For example,
            // -200 with a new scroll of 500 becomes 300.
            float newx1 = pageRect.left + getScrollX();
            float newy1 = pageRect.top + getScrollY();
            pageRect.set(newx1, newy1, newx1 + pageRect.width(), newy1 + pageRect.height());
        }
    }

    private void updateScaleRects() {
        float curZoom = (float) getZoom();
        float[] scrollOffset = getScrollOffset();
        float canvasFocusX = (this.canvasFocusX * curZoom) + scrollOffset[0];
        float canvasFocusY = (this.canvasFocusY * curZoom) + scrollOffset[1];
        // This mirrors the pinch snapshot math in onDraw, using the values captured by beginZoomAt
        // instead of beginPinch.
        float zoomRatio = curZoom / zoomAtBegin;

        float t, l, b, r;
        l = canvasFocusX - zoomFocusX * zoomRatio;
        t = canvasFocusY - zoomFocusY * zoomRatio;
        r = canvasFocusX + (viewWidth - zoomFocusX) * zoomRatio;
        b = canvasFocusY + (viewHeight - zoomFocusY) * zoomRatio;

        // Correct for the page shift in continuous modes
        float canvasShiftX = 0;
        float canvasShiftY = 0;
        if (pivotStartPage > 1 && isContinuousPagePresentationMode(pagePresentationMode)) {
            double[] startCoors = convPagePtToCanvasPt(pageFocusX, pageFocusY, pivotPage);
            canvasShiftX = (this.canvasFocusX - (float) startCoors[0]) * curZoom;
            canvasShiftY = (this.canvasFocusY - (float) startCoors[1]) * curZoom;
        }

        // Set animation source and destination rects
        scrollRect.set(getScrollX(), getScrollY(), getScrollX() + viewWidth,
                getScrollY() + viewHeight);
        canvasRect.set(l - canvasShiftX, t - canvasShiftY, r - canvasShiftX, b - canvasShiftY);
    }

    /*
     * Touch gestures are routed to the tool manager first.
     */
    protected boolean onDoubleTap(MotionEvent e) {
        boolean result = true;
        if (toolManager != null) {
            result = !toolManager.onDoubleTap(e);
        }

        if (result && doc != null) {
            cancelRendering();

            double curZoom = getZoom();
            // The first double tap goes back to the fit zoom if the current zoom is more than 0.01
            // away from it. A double tap at the fit zoom doubles it, clamped to the limits. For
            // example, a fit zoom of 0.8 becomes 1.6.
            if (Math.abs(curZoom - computeFitZoom()) > 0.01f) {
                // First double tap will fit the document
                applyPageViewMode(pageViewMode, true);
            } else {
                // Second double tap will anchor and zoom
                curZoom = clampZoom(curZoom * 2.0);
                setZoomAt(e.getX(), e.getY(), curZoom);
            }
        }

        if (toolManager != null) {
            toolManager.onDoubleTapEnd(e);
        }
        // Always reports the double tap as handled, even when a tool consumed it or no document is
        // set.
        return true;
    }

    protected boolean onDoubleTapEvent(MotionEvent e) {
        if (toolManager != null) {
            return toolManager.onDoubleTapEvent(e);
        }

        return false;
    }

    protected boolean onDown(MotionEvent e) {
        // Any running fling is stopped on touch down, before the scroll positions are compared.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }

        // Re-position the scroll position to the native scroll position.
        if (smoothScroll && doc != null) {
            // With smooth scrolling, onFling has already moved the native scroll position to the
            // fling's end point, and only the View scroll is animated. Stopping early means
            // pushing the difference back into the native side so both agree on the position
            // actually shown.
            int diffX = getScrollX() - getScrollOffsetX();
            int diffY = getScrollY() - getScrollOffsetY();
            if (diffX != 0 || diffY != 0) {
                scrollBy(diffX, diffY);
            }
        }

        scrollStarted = false;
        setTouchPoint(e.getX(), e.getY());

        // Signal the event to the Tool manager.
        if (toolManager != null) {
            toolManager.onDown(e);
        }

        // Page slides only happen in non-continuous modes. The slider sees the down event with the
        // configured threshold speed.
        if (doc != null && !isContinuousPagePresentationMode(pagePresentationMode)) {
            pageSlider.a(e, builtInPageSlidingThreshSpeed);
        }

        return true;
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored while the zoom animation runs. A page slide in progress receives the
        // fling velocity itself, and the tool manager gets the next chance to consume it.
        if (!zoomAnimator.a()) {
            if (pageSlider.a && doc != null) {
                pageSlider.a(e2, velocityX);
            } else if (toolManager == null || !toolManager.onUp(e2, PDFViewCtrl.PRIOR_EVENT_FLING)) {
                if (doc != null) {
                    int maxX = tilingWidth - viewWidth;
                    int maxY = tilingHeight - viewHeight;

                    // Ignore the horizontal velocity for mostly vertical flings
                    if (Math.abs(velocityX) < Math.abs(velocityY) * 1.5) {
                        velocityX = 0;
                    }

                    // A fling counts as purely vertical unless its horizontal speed is at least
                    // 1.5 times the vertical speed. For example, vx 1000 with vy 800 is treated as
                    // vertical, since 1000 < 1200. Whatever velocity remains is cut to 75 percent.
                    velocityX *= 0.75;
                    velocityY *= 0.75;

                    // The fling range is the tiling region minus the view size. Scroller
                    // velocities are the opposite sign of touch velocities, hence the negation.
                    scroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY, 0, maxX,
                            0, maxY);

                    if (smoothScroll) {
                        int finalX = scroller.getFinalX() - scroller.getStartX();
                        int finalY = scroller.getFinalY() - scroller.getStartY();
                        // With smooth scrolling, the native view jumps straight to the fling's
                        // final offset in one finished call. computeScroll then only animates the
                        // View's own scroll toward it.
                        OnScroll(nativeViewCtrl, finalX, finalY, true);
                    }

                    invalidate();
                }
            }
        }

        return true;
    }

    protected void onFlingStop() {
        // Signal the event to Tool manager.
        if (toolManager != null) {
            toolManager.onFlingStop();
        }
    }

    protected void onLongPress(MotionEvent e) {
        if (toolManager != null) {
            toolManager.onLongPress(e);
        }
    }

    protected boolean onScaleBegin(ScaleGestureDetector detector) {
        scrollStarted = false;

        if (zoomEnabled) {
            if (builtInPageSlidingEnabled && !isContinuousPagePresentationMode(pagePresentationMode)) {
                // Ignore the pinch while a page slide past its threshold is pending.
                if (!(Math.abs(pageSlider.n) < pageSlider.q)) {
                    // During a page slide past its threshold, the scale gesture is swallowed.
                    // Returning true keeps the detector running.
                    return true;
                }
                if (pageSlider.a && doc != null) {
                    pageSlider.A.removeMessages(0);
                    j.access$3100(pageSlider, false);
                }
                j.access$3700(pageSlider, false);

                // Mark an ongoing touch for the page slider.
                pageSlider.b = true;
            }

            if (toolManager != null && toolManager.onScaleBegin(detector.getFocusX(),
                    detector.getFocusY())) {
                toolScaling = true;
            } else if (doc != null) {
                cancelRendering();
                // Rendering is cancelled before the snapshot is taken, so the bitmap reflects a
                // stable set of tiles.
                beginPinch(detector.getFocusX(), detector.getFocusY());
                scaling = true;
                lastFocusX = -1;
                lastFocusY = -1;

                scaleEndHandler.removeMessages(0);
                // A pinch that sends no further events is closed out after 1000 ms through the
                // scale-end handler.
                scaleEndHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }

        return true;
    }

    protected boolean onScale(ScaleGestureDetector detector) {
        boolean result = true;
        if (zoomEnabled) {
            if (builtInPageSlidingEnabled && !isContinuousPagePresentationMode(pagePresentationMode)) {
                // Ignore the pinch while a page slide past its threshold is pending.
                if (!(Math.abs(pageSlider.n) < pageSlider.q)) {
                    return result;
                }
                if (pageSlider.a && doc != null) {
                    pageSlider.A.removeMessages(0);
                    j.access$3100(pageSlider, false);
                }
                j.access$3700(pageSlider, false);

                // Mark an ongoing touch for the page slider.
                pageSlider.b = true;
            }

            if (!toolScaling && doc != null) {
                scrollStarted = true;
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();

                // A value of -1 marks a new pinch, set in onScaleBegin. The first event therefore
                // pans by nothing.
                if (lastFocusX < 0) {
                    lastFocusX = focusX;
                }
                if (lastFocusY < 0) {
                    lastFocusY = focusY;
                }

                // The new zoom is taken from pinchStartZoom, which is captured once in beginPinch,
                // and not from the current zoom.
                float newZoom = (float) clampZoom(detector.getScaleFactor() * pinchStartZoom);

                // Changes smaller than 0.01 are skipped, which avoids relayouts on tiny finger
                // movements. The scale-end timeout is pushed back 1000 ms only when a zoom is
                // applied.
                if (Math.abs(newZoom - getZoom()) >= 0.01) {
                    setZoom((int) (focusX + 0.5), (int) (focusY + 0.5), newZoom);
                    scaleEndHandler.removeMessages(0);
                    scaleEndHandler.sendEmptyMessageDelayed(0, 1000);
                    invalidate();
                }

                // Moving the focus point between events pans the view by the same amount, so a
                // two-finger drag also scrolls.
                float spanx = -focusX + lastFocusX;
                float spany = -focusY + lastFocusY;

                lastFocusX = focusX;
                lastFocusY = focusY;

                scrollBy((int) spanx, (int) spany);
            }

            if (toolManager == null || !toolManager.onScale(detector.getFocusX(), detector.getFocusY())) {
                result = false;
            }
        }

        return result;
    }

    protected void onScaleEnd(ScaleGestureDetector detector) {
        scaling = false;

        if (zoomEnabled) {
            if (!toolScaling && doc != null) {
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();

                float newZoom = (float) clampZoom(detector.getScaleFactor() * pinchStartZoom);

                scaleEndHandler.removeMessages(0);

                // The final zoom is always applied, even if it differs by less than the 0.01 step
                // that onScale ignores. The pending timeout is cleared first so it cannot fire
                // afterwards.
                setZoom((int) focusX, (int) focusY, newZoom);
            }

            if (toolManager != null) {
                toolManager.onScaleEnd(detector.getFocusX(), detector.getFocusY());
            }

            // The slider's touch flag is cleared even when a tool handled the scale.
            pageSlider.b = false;
            j.access$4400(pageSlider, false);

            invalidate();
        }
    }

    protected boolean onSingleTapConfirmed(MotionEvent e) {
        if (toolManager != null) {
            toolManager.onSingleTapConfirmed(e);
        }

        // Returns false. The confirmed tap is also posted with a 200 ms delay, and onTouchEvent
        // delivers it early if a new touch arrives first.
        singleTapHandler.sendEmptyMessageDelayed(0, 200);

        return false;
    }

    private boolean directionalLockEnabled = false;

    protected boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!zoomAnimator.a() && !pageSlider.b) {
            if (toolManager == null || !toolManager.onMove(e1, e2, distanceX, distanceY)) {
                if (doc != null) {
                    if (builtInPageSlidingEnabled && !isContinuousPagePresentationMode(pagePresentationMode)) {
                        pageSlider.a(e2);
                    }

                    // Reset the reference point after a pinch
                    if (scrollStarted) {
                        // After a pinch, the old anchor point no longer sits under the finger. It
                        // is re-taken from the current touch so the first scroll does not jump.
                        setTouchPoint(e2.getX(), e2.getY());
                        scrollStarted = false;
                    }

                    // Use the point touched as a reference
                    float cur_x = e2.getX();
                    float cur_y = e2.getY();
                    // Scrolling follows the page point first touched, not the gesture's distance
                    // values. The anchor is converted to its current screen position, and the view
                    // moves by how far it sits from the finger. Native clamping and rounding
                    // therefore do not build up drift.
                    double[] touchCurrentPt = convPagePtToScreenPt(touchPageX, touchPageY, touchPage);
                    float shift_x = (float) touchCurrentPt[0] - cur_x;

                    float shift_y = (float) touchCurrentPt[1] - cur_y;
                    if (directionalLockEnabled) {
                        // Check if we are in horizontal or in vertical mode
                        float condPadX = (float) (10.0 * relativeZoom);
                        float condPadX2 = (float) (250.0 * relativeZoom);

                        // The lock thresholds scale with relativeZoom. At a fit zoom of 1.0, one
                        // axis must lead the other by more than 10 pixels to lock. A locked axis
                        // gives way to the other only once the other leads by more than 250
                        // pixels.
                        if (Math.abs(shift_y) - Math.abs(shift_x) > condPadX) {
                            if (!horizontalLocked) {
                                verticalLocked = true;
                            }
                            if (horizontalLocked && Math.abs(shift_y) - Math.abs(shift_x) > condPadX2) {
                                verticalLocked = false;
                                horizontalLocked = false;
                            }
                        } else if (Math.abs(shift_x) - Math.abs(shift_y) > condPadX) {
                            if (!verticalLocked) {
                                horizontalLocked = true;
                            }
                            if (verticalLocked && Math.abs(shift_x) - Math.abs(shift_y) > condPadX2) {
                                horizontalLocked = false;
                                verticalLocked = false;
                            }
                        }

                        // Scroll along the locked direction only
                        if (verticalLocked) {
                            scrollBy(0, (int) shift_y);
                        } else if (horizontalLocked) {
                            scrollBy((int) shift_x, 0);
                        } else {
                            scrollBy((int) shift_x, (int) shift_y);
                        }
                    } else {
                        scrollBy((int) shift_x, (int) shift_y);
                    }
                }
            }
        }
        return true;
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (toolManager != null) {
            toolManager.onScrollChanged(l, t, oldl, oldt);
        }
    }

    protected void onShowPress(MotionEvent e) {
        if (toolManager != null) {
            toolManager.onShowPress(e);
        }
    }

    protected boolean onSingleTapUp(MotionEvent e) {
        if (toolManager != null) {
            toolManager.onSingleTapUp(e);
        }

        return false;
    }

    public static final int PRIOR_EVENT_OTHER = 0;
    public static final int PRIOR_EVENT_SCROLLING = 1;
    public static final int PRIOR_EVENT_DBLTAP = 4;
    public static final int PRIOR_EVENT_FLING = 3;
    public static final int PRIOR_EVENT_PINCH = 2;

    protected boolean onUp(MotionEvent e, int priorState) {
        // An active slide always takes the up event, with zero velocity. In that case the tool
        // manager never sees it.
        if (pageSlider.a && doc != null) {
            // Finish the ongoing page sliding action.
            pageSlider.a(e, 0.0f);
        } else if (toolManager != null) {
            toolManager.onUp(e, priorState);
        }

        return true;
    }

    /*
     * Implement scrolling behavior.
     */
    protected int computeVerticalScrollRange() {
        return tilingHeight;
    }

    protected int computeHorizontalScrollRange() {
        return tilingWidth;
    }

    public void computeScroll() {
        boolean flingFinished = true;
        if (!smoothScroll) {
            if (scroller.computeScrollOffset()) {
                // Without smooth scrolling, each animation step is sent to the native side as a
                // delta. scrollBy then snaps the View to whatever position the native side clamped
                // it to.
                int diffX = scroller.getCurrX() - getScrollX();
                int diffY = scroller.getCurrY() - getScrollY();
                if (diffX != 0 || diffY != 0) {
                    scrollBy(diffX, diffY);
                }
                flingFinished = false;
            }
        } else if (scroller.computeScrollOffset()) {
            // This bypasses the overridden scrollTo. The native position already holds the fling
            // target, so only the displayed position moves here.
            super.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            flingFinished = false;
        }

        // onFlingStop fires once, on the first computeScroll after the scroller has finished, and
        // only if flingStopPending was set.
        if (flingStopPending && flingFinished) {
            flingStopPending = false;
            onFlingStop();
        }
    }

    public double getZoom() {
        return GetZoom(nativeViewCtrl);
    }

    public boolean setZoom(double new_zoom) {
        boolean result;

        new_zoom = clampZoom(new_zoom);
        result = SetZoom(nativeViewCtrl, new_zoom, false);
        refreshTiling();
        scrollTo(getScrollOffsetX(), getScrollOffsetY());
        return result;
    }

    public boolean setZoom(double new_zoom, boolean isAnimated) {
        return isAnimated ? setZoomAt(viewWidth / 2.0f, viewHeight / 2.0f, new_zoom) :
                setZoom(new_zoom);
    }

    public boolean setZoom(int x, int y, double new_zoom) {
        boolean result;

        new_zoom = clampZoom(new_zoom);
        result = SetZoom(nativeViewCtrl, x, y, new_zoom, false);
        refreshTiling();
        scrollTo(getScrollOffsetX(), getScrollOffsetY());
        return result;
    }

    public boolean setZoom(int x, int y, double new_zoom, boolean isAnimated) {
        return isAnimated ? setZoomAt(x, y, new_zoom) : setZoom(x, y, new_zoom);
    }

    public boolean setZoom(int x, int y, double new_zoom, boolean isAnimated, boolean isFrozen) {
        if (!isFrozen) {
            return setZoom(x, y, new_zoom, isAnimated);
        }

        // Order matters. The page rects and the snapshot must be captured at the old zoom before
        // it changes, and the visible rects and scale rects must be captured after it. The
        // animator then moves between the two.
        zoomAnimator.a(true);
        updateCachedRects();
        beginZoomAt(x, y);
        boolean result = setZoom(x, y, new_zoom, isAnimated);
        // Update visible tiles upon zoom complete
        updateVisibleRects();
        updateScaleRects();
        zoomAnimator.a(scrollRect, canvasRect, cachedRects, visibleRects);

        return result;
    }

    /**
     * Set the zoom limit for this ViewCtrl.
     *
     * @param mode    ZOOM_LIMIT_NONE, ZOOM_LIMIT_ABSOLUTE, ZOOM_LIMIT_RELATIVE
     * @param minimum minimum accepted zoom value
     * @param maximum maximum accepted zoom value
     */
    public void setZoomLimits(int mode, double minimum, double maximum) {
        // An unknown mode keeps the current mode, but the new minimum and maximum are stored
        // anyway.
        if (mode == PDFViewCtrl.ZOOM_LIMIT_ABSOLUTE || mode == PDFViewCtrl.ZOOM_LIMIT_RELATIVE ||
                mode == PDFViewCtrl.ZOOM_LIMIT_NONE) {
            zoomLimitMode = mode;
        }

        // A negative minimum becomes 0, and a maximum below the minimum is raised to it. In
        // relative mode the range is also widened to include 1, so the fit zoom itself is always
        // allowed.
        if (minimum < 0) {
            minimum = 0;
        }
        if (minimum > maximum) {
            maximum = minimum;
        }

        if (zoomLimitMode == PDFViewCtrl.ZOOM_LIMIT_RELATIVE) {
            if (minimum > 1) {
                minimum = 1;
            }
            if (maximum < 1) {
                maximum = 1;
            }
        }
        minZoom = minimum;
        maxZoom = maximum;
    }

    public boolean smartZoom(int x, int y) {
        cancelRendering();

        boolean result = false;
        try {
            // Smart zoom returns false if there is no qualified page; resume
            // the rendering in this case.
            result = SmartZoom(nativeViewCtrl, x, y);

            if (result) {
                refreshTiling();
                scrollTo(getScrollOffsetX(), getScrollOffsetY());
            } else {
                requestRendering();
            }
        } catch (Exception ex) {
            requestRendering();
        }
        return result;
    }

    public boolean smartZoom(int x, int y, boolean isFrozen) {
        if (!isFrozen) {
            return smartZoom(x, y);
        }

        zoomAnimator.a(true);
        updateCachedRects();
        beginZoomAt(x, y);
        boolean result = smartZoom(x, y);
        // When the smart zoom finds no page to zoom, the animation is not started. The frozen flag
        // set above is left as it is.
        if (!result) {
            return false;
        }

        // Update visible tiles upon zoom complete
        scrollToPivot();
        updateVisibleRects();
        updateScaleRects();
        zoomAnimator.a(scrollRect, canvasRect, cachedRects, visibleRects);

        return result;
    }

    public void scrollBy(int x, int y) {
        // The native side clamps the scroll. The View is then set to the rounded native position,
        // so the requested amount may not be the amount actually scrolled. The scroll counts as
        // finished only when no fling or pinch is running.
        OnScroll(nativeViewCtrl, x, y, ((scroller.isFinished()) && !scaling));

        // Set scroll as clamped offset by OnScroll() for snap to bounds 
        super.scrollTo(getScrollOffsetX(), getScrollOffsetY());
    }

    public void scrollTo(int x, int y) {
        // The target is turned into a delta from the native position, because the native call
        // works in relative offsets.
        OnScroll(nativeViewCtrl, x - getScrollOffsetX(), y - getScrollOffsetY(), true && !scaling);

        // Set scroll as clamped offset by OnScroll() for snap to bounds 
        super.scrollTo(getScrollOffsetX(), getScrollOffsetY());
    }

    public boolean getDirectionalLockEnabled() {
        return this.directionalLockEnabled;
    }

    public void setDirectionalLockEnabled(boolean enable) {
        this.directionalLockEnabled = enable;
    }

    public int getCurrentPage() {
        if (doc != null) {
            // While a slide is running, the slider's target page counts as the current page, not
            // the native one.
            if (builtInPageSlidingEnabled && pageSlider.a) {
                return pageSlider.u;
            }
            // The native current page is only trusted when no fling is running, or when smooth
            // scrolling is off. During a smooth fling the native side already sits at the fling's
            // end.
            if (scroller.isFinished() || !smoothScroll) {
                return GetCurrentPage(nativeViewCtrl);
            }

            // While a fling is running, pick the page covering the largest visible area.
            if (isContinuousPagePresentationMode(pagePresentationMode) ||
                    isFacingPagePresentationMode(pagePresentationMode)) {
                int scrollX = getScrollX();
                int scrollY = getScrollY();

                double[] rects = getPageRects(scrollX, scrollY, scrollX + viewWidth,
                        scrollY + viewHeight);

                if (rects == null) {
                    return GetCurrentPage(nativeViewCtrl);
                }

                // Returns 0 if no visible page has a positive area.
                int pageNum = 0;
                double probe = 0;
                int numRects = rects.length / 5;

                double x1, x2, y1, y2;
                for (int n = 0; n < numRects; n++) {
                    // Compute the intersection area of the page and view rects
                    int offset = 5 * n;
                    x1 = rects[offset + 1];
                    y1 = rects[offset + 2];
                    x2 = rects[offset + 3];
                    y2 = rects[offset + 4];

                    // Clamp screen rect to actual view region
                    if (x1 < scrollX) {
                        x1 = scrollX;
                    }
                    if (y1 < scrollY) {
                        y1 = scrollY;
                    }
                    if (x2 > scrollX + viewWidth) {
                        x2 = scrollX + viewWidth;
                    }
                    if (y2 > scrollY + viewHeight) {
                        y2 = scrollY + viewHeight;
                    }

                    // The area is taken as an absolute value, so the sign of the clamped width and
                    // height does not matter.
                    double area = (x2 - x1) * (y2 - y1);
                    if (area < 0) {
                        area = -area;
                    }
                    if (area > probe) {
                        probe = area;
                        pageNum = (int) rects[offset];
                    }
                }
                return pageNum;
            } else {
                return GetCurrentPage(nativeViewCtrl);
            }
        }

        return 0;
    }

    /**
     * When false, this ViewCtrl will not respond to user interaction in any way.
     */
    public void setInteractionEnabled(boolean enabled) {
        this.interactionEnabled = enabled;
    }

    // Uses the View draw mechanism to render the current view contents to the bitmap object.
    private boolean drawViewToBitmap(Bitmap bmp) {
        boolean _draw_success = false;
        int[] visibility = null;

        // Hide all children except VideoView objects while drawing to the bitmap
        int numChildren = getChildCount();
        // Child views other than VideoView are hidden so they do not end up in the snapshot. Each
        // child's previous visibility is restored in the finally block.
        if (numChildren > 0) {
            visibility = new int[numChildren];
            for (int index = 0; index < numChildren; index++) {
                View v = getChildAt(index);
                visibility[index] = v.getVisibility();
                if (!(v instanceof VideoView)) {
                    v.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Draw to the bitmap with background set to null
        Drawable _bk = getBackground();

        try {
            try {
                if (_bk != null) {
                    // The background is removed while drawing, so the snapshot holds only the page
                    // content.
                    setBackgroundDrawable(null);
                }
                Canvas bitmapCanvas = new Canvas();
                bitmapCanvas.setBitmap(bmp);

                drawingToBitmap = true;
                // snapshotValid is set here and cleared by onDraw if any tile is missing. Callers
                // must read it right after this call.
                snapshotValid = true;

                draw(bitmapCanvas);

                _draw_success = true;
                drawingToBitmap = false;
            } catch (Exception draw_bmp_exc) {
                drawingToBitmap = false;
                _draw_success = false;
            } catch (OutOfMemoryError oome) {
                drawingToBitmap = false;
                _draw_success = false;
            }
        } finally {
            // drawingToBitmap is cleared on every path, so a failed snapshot never leaves onDraw
            // in bitmap mode.
            drawingToBitmap = false;

            if (_bk != null) {
                setBackgroundDrawable(_bk);
            }

            if (numChildren > 0 && visibility != null) {
                // Restore the visibility of the hidden View objects
                for (int index = 0; index < numChildren; index++) {
                    View v = getChildAt(index);
                    if (!(v instanceof VideoView)) {
                        v.setVisibility(visibility[index]);
                    }
                }
            }
        }

        return _draw_success;
    }

    /**
     * Set whether the built-in page sliding feature is enabled. By default, this feature is enabled.
     *
     * @param builtin_enabled Whether the built-in page sliding is enabled.
     */
    public void setBuiltInPageSlidingEnabled(boolean builtin_enabled) {
        this.builtInPageSlidingEnabled = builtin_enabled;
    }

    /**
     * Set the speed that the user has to exceed to trigger a built-in page sliding.
     *
     * @param threshUnitSpeed the built-in page sliding threshold speed.
     */
    public void setBuiltInPageSlidingThreshSpeed(int threshUnitSpeed) {
        this.builtInPageSlidingThreshSpeed = threshUnitSpeed;
    }

    /**
     * Set the animation duration for the page sliding transition.
     *
     * @param duration the duration of the animation.
     */
    public void setBuiltInPageSlidingAnimationDuration(int duration) {
        this.builtInPageSlidingAnimationDuration = duration;
    }

    public void setBuiltInZoomAnimationDuration(int duration) {
        this.builtInZoomAnimationDuration = duration;
    }

    public boolean gotoFirstPage() {
        return gotoPage(-2, 0);
    }

    public boolean gotoLastPage() {
        return gotoPage(2, 0);
    }

    public boolean gotoPreviousPage() {
        return gotoPage(-1, 0);
    }

    public boolean gotoNextPage() {
        return gotoPage(1, 0);
    }

    public boolean setCurrentPage(int pgno) {
        return gotoPage(0, pgno);
    }

    public boolean showRect(int pgno, Rect cropbox) {
        setCurrentPage(pgno);
        boolean status = ShowRect(nativeViewCtrl, pgno, cropbox.a);
        refreshTiling();
        scrollTo(getScrollOffsetX(), getScrollOffsetY());
        return status;
    }

    /**
     * Get a copy of the page sliding canvas transform.
     *
     * @return a copy of the page sliding canvas transform.
     */
    public Matrix getPageSlidingCanvasTransform() {
        Matrix tmpMatrix = new Matrix();
        tmpMatrix.set(slideMatrix);

        return tmpMatrix;
    }

    /**
     * A helper function to decide whether the given presentation mode is a continuous one.
     *
     * @return True if the given presentation mode is a continuous mode, otherwise false.
     */
    public boolean isContinuousPagePresentationMode(int mode) {
        return (mode == PDFViewCtrl.PAGE_PRESENTATION_SINGLE_CONT ||
                mode == PDFViewCtrl.PAGE_PRESENTATION_FACING_CONT ||
                mode == PDFViewCtrl.PAGE_PRESENTATION_FACING_COVER_CONT);
    }

    /**
     * A helper function to decide whether the given presentation mode is a facing mode, where two
     * pages in the document are displayed.
     *
     * @return True if the given presentation mode is a facing mode, otherwise false.
     */
    public boolean isFacingPagePresentationMode(int mode) {
        return (mode == PDFViewCtrl.PAGE_PRESENTATION_FACING ||
                mode == PDFViewCtrl.PAGE_PRESENTATION_FACING_CONT ||
                mode == PDFViewCtrl.PAGE_PRESENTATION_FACING_COVER ||
                mode == PDFViewCtrl.PAGE_PRESENTATION_FACING_COVER_CONT);
    }

    /**
     * Gets the document Object.
     *
     * @return The document Object.
     */
    public PDFDoc getDoc() {
        return this.doc;
    }

    /**
     * Sets the document instance that will be presented to the user.
     *
     * @param doc The given document instance.
     * @throws PDFNetException
     */
    public void setDoc(PDFDoc doc) throws PDFNetException {
        boolean useDefaultPassword = false;
        // closeDoc takes docLockGuard itself. That runs before the lock is taken here; the lock is
        // reentrant in any case.
        closeDoc();

        docLockGuard.lock();
        try {
            if (doc != null) {
                try {
                    SecurityHandler sh = doc.getSecurityHandler();
                    if (sh == null) {
                        // If the security handler cannot be set up without user input, the
                        // document is not set. The password dialog is shown instead and handles
                        // loading it.
                        if (!doc.initSecurityHandler()) {
                            useDefaultPassword = true;
                        }

                        if (!useDefaultPassword) {
                            setDocHelper(doc, false);
                        }
                    } else {
                        // With a handler already present, the document is set only when
                        // getPermission(2) is granted. Otherwise the password dialog is shown.
                        if (sh.getPermission(2)) {
                            setDocHelper(doc, false);
                        } else {
                            useDefaultPassword = true;
                        }
                    }

                    if (useDefaultPassword) {
                        // Ask the user to input a password to load the doc.
                        passwordDialog.a(doc);
                        passwordDialog.show();
                    }
                } catch (Exception doc_sec_ex) {
                    // Any failure, including one from setDocHelper, reaches callers as a
                    // PDFNetException carrying the original message.
                    throw new PDFNetException("", 0L, "PDFViewCtrl", "setDoc",
                            doc_sec_ex.getMessage());
                }
            }
        } finally {
            docLockGuard.unlock();
        }
    }

    /**
     * Open a HTTP/HTTPS URL resource in the viewer.
     *
     * @param url       The HTTP URL resource.
     * @param username  The username to log in the server.
     * @param password  The password to log in the server.
     * @param http_opts The httpRequestOptions instance.
     * @deprecated use {@link #openUrlAsync(String, String, String, HTTPRequestOptions)}
     */
    @Deprecated
    public void openURL(String url, String username, String password, HTTPRequestOptions http_opts) {
        openUrlAsync(url, username, password, http_opts);
    }

    /**
     * Open a HTTP/HTTPS URL resource in the viewer.
     *
     * @param url       The HTTP URL resource.
     * @param username  The username to log in the server.
     * @param password  The password to log in the server.
     * @param http_opts The httpRequestOptions instance.
     */
    public void openUrlAsync(String url, String username, String password,
            HTTPRequestOptions http_opts) {
        // Page counters are reset before the old document closes, so no progress from it carries
        // over to the new download.
        openGeneration = 0;
        pageCount = 0;
        closeDoc();
        try {
            // A null option set is passed as handle 0, and null credentials as empty strings, so
            // the native call always gets non-null values.
            long http_opts_handler = (http_opts == null ? 0 : http_opts.requestDict.__GetHandle());
            username = (username == null ? "" : username);
            password = (password == null ? "" : password);
            OpenURL(nativeViewCtrl, url, username, password, true, http_opts_handler);
        } catch (Exception ex) {
            // Failures are reported through the download listener with DOWNLOAD_FAILED instead of
            // being thrown. With no listener set, they go unreported.
            if (documentDownloadListener != null) {
                documentDownloadListener.onDownloadEvent(PDFViewCtrl.DOWNLOAD_FAILED, 0, 0, 0, ex.getMessage());
            }
        }
    }

    // Completes opening a document from a URL once the downloader has opened it.
    private void onUrlDocumentOpened() throws PDFNetException {
        // For a URL download the document may exist only natively. A handle of 0 leaves doc null,
        // and the check below then throws.
        if (doc == null) {
            long docHandle = GetDoc(nativeViewCtrl);
            setDocHelper(docHandle == 0L ? null : PDFDoc.__Create(docHandle), true);
        } else {
            setDocHelper(doc, true);
        }
        if (doc == null) {
            throw new PDFNetException("Unknown", 0L, "soldebex.PDF.PDFViewCtrl", "openURL()",
                    "soldebex.PDF.PDFViewCtrl.openURL(): unknow error, missing password?");
        }
        pageCount = getPageCount();
    }

    /**
     * Closes the current document, removing resources from the Viewctrl.
     */
    public void closeDoc() {
        docLockGuard.lock();
        try {
            if (doc != null) {
                // Make sure no task are performed on the previous document.
                pause();
                // pause runs both before and after the native close, so no render, thumbnail or
                // search work started in between can reach the closed document.
                tileCache.b();
                snapshotCache.a();

                CloseDoc(nativeViewCtrl);
                doc = null;

                pause();

                // layoutDirty makes the next onLayout take the no-document path, which sets the
                // tiling size to 0.
                layoutDirty = true;
                requestLayout();

                // Before Honeycomb, bitmap pixels live outside the Java heap. A collection is
                // requested here to free them sooner.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    System.gc();
                }

            }
        } finally {
            docLockGuard.unlock();
        }
    }

    /**
     * Acquires the document read lock.
     */
    public void docLockRead() {
        DocLockRead(nativeViewCtrl);
    }

    /**
     * Tries to acquire the document read lock.
     *
     * @param milliseconds The timeout time in milliseconds.
     * @return A boolean value indicating whether the lock was successfully acquired.
     */
    public boolean docTryLockRead(int milliseconds) {
        return DocTryLockRead(nativeViewCtrl, milliseconds);
    }

    /**
     * Unlocks a read lock that was previously acquired (by docLockRead or docTryLockRead).
     */
    public void docUnlockRead() {
        DocUnlockRead(nativeViewCtrl);
    }

    /**
     * Acquires the document lock.
     *
     * @param cancellable true if the current document lock operation can be canceled.
     */
    public void docLock(boolean cancellable) {
        try {
            // docLocked records whether the lock was taken as cancellable. docUnlock restarts
            // rendering only in that case.
            docLocked = cancellable;
            DocLock(nativeViewCtrl, cancellable);
        } catch (Exception e) {
        }
    }

    /**
     * Tries to acquire the document lock.
     *
     * @param milliseconds The timeout time in milliseconds.
     * @return A boolean value indicating whether the lock was successfully acquired.
     */
    public boolean docTryLock(int milliseconds) {
        return DocTryLock(nativeViewCtrl, milliseconds);
    }

    /**
     * Unlocks the document that was previously acquired (by docLock or docTryLock).
     */
    public void docUnlock() {
        DocUnlock(nativeViewCtrl);
        if (docLocked) {
            docLocked = false;
            requestRendering();
        }
    }

    /**
     * Sets the tool manager object for use with this view.
     *
     * @param toolMgr The tool manager object that will be used with this view.
     */
    public void setToolManager(ToolManager toolMgr) {
        this.toolManager = toolMgr;
    }

    /**
     * Gets the tool manager object for use with this view.
     *
     * @return The tool manager object that is used with this view.
     */
    public ToolManager getToolManager() {
        return this.toolManager;
    }

    /**
     * Sets the document download listener object for use with this view.
     *
     * @param listener The document download listener instance.
     */
    public void setDocumentDownloadListener(DocumentDownloadListener listener) {
        this.documentDownloadListener = listener;
    }

    /**
     * Sets the page change listener object for use with this view.
     *
     * @param listener The page change listener object.
     */
    public void setPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Set the rendering status change listener for use with this view.
     *
     * @param listener The rendering status change listener object.
     */
    public void setRenderingListener(RenderingListener listener) {
        this.renderingListener = listener;
    }

    /**
     * Set the loading document complete listener for use with this view.
     *
     * @param listener The loading document complete listener object.
     */
    public void setDocumentLoadListener(DocumentLoadListener listener) {
        this.documentLoadListener = listener;
    }

    /**
     * Sets the error report listener object for use with this view.
     *
     * @param reportListener The error report listener object.
     */
    public void setErrorReportListener(ErrorReportListener reportListener) {
        this.errorReportListener = reportListener;
    }

    /**
     * Sets the thumbnail async listener object for use with this view.
     *
     * @param listener The thumbnail async listener object.
     */
    public void setThumbAsyncListener(ThumbAsyncListener listener) {
        thumbAsyncListener = listener;
    }

    /**
     * Sets the text search listener for use with this view.
     *
     * @param listener The text search listener object.
     */
    public void setTextSearchListener(TextSearchListener listener) {
        this.textSearchListener = listener;
    }

    /**
     * Posts the custom event.
     */
    public void postCustomEvent(Object event) {
        // Only the most recent custom event is kept. A newer post replaces one that is still
        // pending.
        if (customEventHandler.hasMessages(0)) {
            customEventHandler.removeMessages(0);
        }

        customEvent = event;
        customEventHandler.sendEmptyMessage(0);
    }

    /**
     * Closes the current tool of the tool manager.
     */
    public void closeTool() {
        if (toolManager != null) {
            toolManager.onClose();
        }
    }

    /*
     * Screen and Canvas points conversions
     */

    public double[] convScreenPtToCanvasPt(double screenx, double screeny) {
        return ConvScreenPtToCanvasPt(nativeViewCtrl, screenx, screeny);
    }

    /**
     * Converts the given point in screen space to page space of the current page.
     *
     * @param screenx The x-coordinate of the screen point (in pixels).
     * @param screeny The y-coordinate of the screen point (in pixels).
     * @return The point value that is in page space.
     */
    public double[] convScreenPtToPagePt(double screenx, double screeny) {
        return ConvScreenPtToPagePt(nativeViewCtrl, screenx, screeny, -1);
    }

    /**
     * Converts the given point in screen space to page space.
     *
     * @param screenx The x-coordinate of the screen point (in pixels).
     * @param screeny The y-coordinate of the screen point (in pixels).
     * @param pageNum The number of the page to perform the conversion on.
     * @return The point value that is in page space.
     */
    public double[] convScreenPtToPagePt(double screenx, double screeny, int pageNum) {
        return ConvScreenPtToPagePt(nativeViewCtrl, screenx, screeny, pageNum);
    }

    public double[] convCanvasPtToScreenPt(double canvasx, double canvasy) {
        return ConvCanvasPtToScreenPt(nativeViewCtrl, canvasx, canvasy);
    }

    public double[] convCanvasPtToPagePt(double canvasx, double canvasy) {
        return ConvCanvasPtToPagePt(nativeViewCtrl, canvasx, canvasy, -1);
    }

    public double[] convCanvasPtToPagePt(double canvasx, double canvasy, int pageNum) {
        return ConvCanvasPtToPagePt(nativeViewCtrl, canvasx, canvasy, pageNum);
    }

    public double[] convPagePtToCanvasPt(double pagex, double pagey) {
        return ConvPagePtToCanvasPt(nativeViewCtrl, pagex, pagey, -1);
    }

    public double[] convPagePtToCanvasPt(double pagex, double pagey, int pageNum) {
        return ConvPagePtToCanvasPt(nativeViewCtrl, pagex, pagey, pageNum);
    }

    public double[] convPagePtToScreenPt(double pagex, double pagey, int pageNum) {
        return ConvPagePtToScreenPt(nativeViewCtrl, pagex, pagey, pageNum);
    }

    /*
     * Retrieves the page number at the given screen point.
     */
    public int getPageNumberFromScreenPt(double screenx, double screeny) {
        return GetPageNumberFromScreenPt(nativeViewCtrl, screenx, screeny);
    }

    public void setTextSelectionMode(int textSelectionMode) {
        SetTextSelectionMode(nativeViewCtrl, textSelectionMode);
    }

    public boolean select(double pageX1, double pageY1, double pageX2, double pageY2) {
        return Select(nativeViewCtrl, pageX1, pageY1, pageX2, pageY2);
    }

    public boolean select(double x1, double y1, int pageNum1, double x2, double y2, int pageNum2) {
        return Select(nativeViewCtrl, x1, y1, pageNum1, x2, y2, pageNum2);
    }

    public boolean selectWithHighlights(Highlights hlts) {
        return SelectByHighlights(nativeViewCtrl, hlts.a);
    }

    public boolean selectWithSelection(Selection selection) {
        return SelectBySelection(nativeViewCtrl, selection.nativeHandle);
    }

    public void selectAll() {
        SelectAll(nativeViewCtrl);
    }

    public boolean hasSelection() {
        return HasSelection(nativeViewCtrl);
    }

    public void clearSelection() {
        ClearSelection(nativeViewCtrl);
    }

    public Selection getSelection(int pageNum) {
        return new Selection(this, GetSelection(nativeViewCtrl, pageNum), this, (byte) 0);
    }

    public int getSelectionBeginPage() {
        return GetSelectionBeginPage(nativeViewCtrl);
    }

    public int getSelectionEndPage() {
        return GetSelectionEndPage(nativeViewCtrl);
    }

    public boolean hasSelectionOnPage(int pageNum) {
        return HasSelectionOnPage(nativeViewCtrl, pageNum);
    }

    /*
     * Text search functions.
     */

    /**
     * Searches the document for a given expression in the background.
     *
     * @param searchPattern                 The pattern string to search for.
     * @param matchCase                     true to make the search case sensitive, false - case insensitive.
     * @param wholeWord                     true to look for matches of whole words only, false - for any occurrence.
     * @param regularExpressionAsSearchExpr whether to use regular expression for searching.
     * @param searchUp                      true to search from bottom to top, false - from top to bottom.
     */
    public void findText(String searchPattern, boolean matchCase, boolean wholeWord,
            boolean regularExpressionAsSearchExpr, boolean searchUp) {
        cancelFindText();

        if (doc == null) {
            if (textSearchListener != null) {
                textSearchListener.onTextSearchEnd(PDFViewCtrl.TEXT_SEARCH_INVALID_INPUT);
            }

            return;
        }

        // Set the progress
        synchronized (this) {
            textSearchRunning = true;
        }

        // Trigger the callback
        if (textSearchListener != null) {
            textSearchListener.onTextSearchStart();
        }

        // Start text search on another thread
        searchThread = new Thread(new Runnable() {
            public void run() {
                // Keeps notifying the find-text handler while a text search is running.
                try {
                    // The flag is re-read before each pass, so clearing it ends the loop within
                    // about one 50 ms sleep.
                    while (textSearchRunning) {
                        Thread.sleep(50);
                        pdfDrawHandler.sendEmptyMessage(0);
                    }
                } catch (InterruptedException e) {
                }
            }
        });

        searchThread.start();

        try {
            // Start to find the text on background
            FindTextAsync(nativeViewCtrl, searchPattern, matchCase, wholeWord, regularExpressionAsSearchExpr, searchUp);
        } catch (Exception e) {
            synchronized (this) {
                this.textSearchUpward = searchUp;
            }
        }
    }

    private float getFindTextProgress() {
        return (float) GetFindTextProgress(nativeViewCtrl);
    }

    public void cancelFindText() {
        synchronized (this) {
            if (textSearchRunning) {
                textSearchRunning = false;

                if (searchThread != null) {
                    while (searchThread.isAlive()) {
                    }
                }

                pdfDrawHandler.removeMessages(0);

                CancelFindText(nativeViewCtrl);

                textSearchCanceled = true;
            }
        }
    }

    public void cancelRendering() {
        // The Java render task is stopped and dropped before the native renderer is cancelled.
        if (renderTask != null) {
            renderTask.a();
            renderTask = null;
        }

        CancelRendering(nativeViewCtrl);
    }

    public void requestRendering() {
        // Does nothing once destroy has cleared nativeViewCtrl, or if native creation failed.
        if (nativeViewCtrl != 0) {
            RequestRender(nativeViewCtrl);
        }
    }

    public boolean isFinishedRendering() {
        return IsFinishedRendering(nativeViewCtrl, false);
    }

    public boolean isFinishedRendering(boolean slowRender) {
        return IsFinishedRendering(nativeViewCtrl, slowRender);
    }

    public void waitForRendering(int milliSec) {
        long endTime;
        long startTime;
        boolean retVal;

        startTime = SystemClock.uptimeMillis();
        endTime = startTime;

        // Polls every 20 ms until rendering finishes or milliSec has passed. With a milliSec of 0
        // or less, it checks exactly once. Callers cannot tell from the return whether rendering
        // finished.
        do {
            retVal = isFinishedRendering(true);
            if (retVal) {
                break;
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException itrptExcep) {
            }

            endTime = SystemClock.uptimeMillis();
        } while (endTime - startTime < milliSec);
    }

    public void waitForRendering() {
        waitForRendering(1500);
    }

    public boolean isHardwareAccelerated() {
        // isHardwareAccelerated is only called on the superclass from Honeycomb on. Earlier
        // versions report false.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) &&
                (super.isHardwareAccelerated());
    }

    /**
     * Refreshes the document layout.
     */
    public void updatePageLayout() {
        UpdatePageLayout(nativeViewCtrl);

        // Force onSize()
        refreshTiling();
        layoutDirty = true;
        requestLayout();
    }

    public void update() {
        update(false);
    }

    public void update(boolean annotChanged) {
        Update(nativeViewCtrl, annotChanged);
    }

    public void update(Rect updateRect) {
        Update(nativeViewCtrl, updateRect.a);
    }

    /**
     * Updates the annotation view.
     *
     * @param annot   The annotation object.
     * @param pageNum The page number.
     */
    public void update(Annot annot, int pageNum) {
        Update(nativeViewCtrl, annot.a, pageNum);
    }

    /**
     * Updates the form field.
     *
     * @param field The form field object.
     */
    public void update(Field field) {
        UpdateField(nativeViewCtrl, field.a);
    }

    public void resume() {
        if (nativeViewCtrl != 0 && doc != null) {
            requestRendering();
            interactionEnabled = true;
        }
    }

    public void pause() {
        cancelAllThumbRequests();
        cancelRendering();
        cancelFindText();
        closeTool();
        removeAllCallbacks();
    }

    public void destroy() {
        // After the first call nativeViewCtrl is 0, so later calls, such as the one from finalize,
        // do nothing.
        if (nativeViewCtrl != 0) {
            docLockGuard.lock();
            try {
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }

                pause();
                tileCache.b();
                snapshotCache.a();
                if (pageBitmap != null) {
                    pageBitmap.recycle();
                }

                if (overlayBitmap != null) {
                    overlayBitmap.recycle();
                }

                cachedPage = 0;

                // The document is closed natively before the native view is destroyed. The render
                // data is released only after both.
                CloseDoc(nativeViewCtrl);
                doc = null;

                pause();

                // Native object and threads are disposed
                if (nativeViewCtrl != 0) {
                    Destroy(nativeViewCtrl);
                    nativeViewCtrl = 0;
                }

                removeAllCallbacks();

                if (renderDataPtr != 0) {
                    DestroyRenderData(renderDataPtr, 0, 0, 0, 0, 0);
                    renderDataPtr = 0;
                }

                System.gc();
            } finally {
                docLockGuard.unlock();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (toolManager != null) {
            toolManager.onConfigurationChanged(newConfig);
        }
    }

    public void purgeMemory() {
        // purging is true for the whole purge, including while waiting on the bitmap locks.
        purging = true;

        try {
            cancelRendering();
            PurgeMemory(nativeViewCtrl);

            // Both snapshot bitmaps are recycled under their own locks, so onDraw never draws a
            // recycled bitmap. cachedPage is reset together with pageBitmap.
            pageBitmapLock.lock();
            if (pageBitmap != null) {
                pageBitmap.recycle();
                pageBitmap = null;
            }
            cachedPage = 0;
            pageBitmapLock.unlock();

            overlayBitmapLock.lock();
            if (overlayBitmap != null) {
                overlayBitmap.recycle();
                overlayBitmap = null;
            }
            overlayBitmapLock.unlock();
        } finally {
            System.gc();
            purging = false;
        }
    }

    public void requestLayout() {
        super.requestLayout();
    }

    public double getCanvasWidth() {
        return GetCanvasWidth(nativeViewCtrl);
    }

    public double getCanvasHeight() {
        return GetCanvasHeight(nativeViewCtrl);
    }

    public int getViewCanvasWidth() {
        return tilingWidth;
    }

    public int getViewCanvasHeight() {
        return tilingHeight;
    }

    public int getPagePresentationMode() {
        return GetPagePresentationMode(nativeViewCtrl);
    }

    public void setPagePresentationMode(int pagePresentationMode) {
        // Setting the mode already in use does nothing, including no relayout.
        if (pagePresentationMode != this.pagePresentationMode) {
            // A running fling is stopped and the native position re-synced first. Otherwise the
            // new layout would start from the fling target instead of the position on screen.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);

                // Re-position the scroll position to the native scroll position.
                if (smoothScroll && doc != null) {
                    int diffX = getScrollX() - getScrollOffsetX();
                    int diffY = getScrollY() - getScrollOffsetY();
                    if (diffX != 0 || diffY != 0) {
                        scrollBy(diffX, diffY);
                    }
                }
            }

            this.pagePresentationMode = pagePresentationMode;
            SetPagePresentationMode(nativeViewCtrl, this.pagePresentationMode);
            requestLayout();

            if (!tilesFrozen) {
                // The fit zoom depends on the presentation mode, so in relative limit mode the
                // limits are recomputed and the zoom is clamped into them. If no clamp is needed,
                // the tiling is still refreshed.
                if (doc != null && zoomLimitMode == PDFViewCtrl.ZOOM_LIMIT_RELATIVE) {
                    double curZoom = getZoom();
                    relativeZoom = computeFitZoom();

                    double minZoomNew = minZoom * relativeZoom;
                    double maxZoomNew = maxZoom * relativeZoom;
                    if (curZoom < minZoomNew) {
                        setZoom(minZoomNew);
                    } else if (curZoom > maxZoomNew) {
                        setZoom(maxZoomNew);
                    } else {
                        refreshTiling();
                        scrollTo(getScrollOffsetX(), getScrollOffsetY());
                    }
                } else {
                    refreshTiling();
                    scrollTo(getScrollOffsetX(), getScrollOffsetY());
                }
            }
        }
    }

    public int getPageViewMode() {
        return GetPageViewMode(nativeViewCtrl);
    }

    private void applyPageViewMode(int pageViewMode, boolean force) {
        // Modes outside PAGE_VIEW_FIT_PAGE to PAGE_VIEW_ZOOM are ignored. The same mode is applied
        // again only when force is set, which onDoubleTap uses to snap back to the fit zoom.
        if (pageViewMode >= PDFViewCtrl.PAGE_VIEW_FIT_PAGE &&
                pageViewMode <= PDFViewCtrl.PAGE_VIEW_ZOOM &&
                (getPageViewMode() != pageViewMode || force)) {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);

                // Re-position the scroll position to the native scroll position.
                if (smoothScroll && doc != null) {
                    int diffX = getScrollX() - getScrollOffsetX();
                    int diffY = getScrollY() - getScrollOffsetY();
                    if (diffX != 0 || diffY != 0) {
                        scrollBy(diffX, diffY);
                    }
                }
            }

            SetPageViewMode(nativeViewCtrl, pageViewMode);
            // While tiles are frozen, as inside computeFitZoom, only the native mode changes. The
            // stored pageViewMode, the layout and the tiling are left alone.
            if (!tilesFrozen) {
                this.pageViewMode = pageViewMode;
                requestLayout();

                if (doc != null && zoomLimitMode == PDFViewCtrl.ZOOM_LIMIT_RELATIVE) {
                    double curZoom = getZoom();
                    relativeZoom = computeFitZoom();

                    double minZoomNew = minZoom * relativeZoom;
                    double maxZoomNew = maxZoom * relativeZoom;
                    if (curZoom < minZoomNew) {
                        setZoom(minZoomNew);
                    } else if (curZoom > maxZoomNew) {
                        setZoom(maxZoomNew);
                    } else {
                        refreshTiling();
                        scrollTo(getScrollOffsetX(), getScrollOffsetY());
                    }
                } else {
                    refreshTiling();
                    scrollTo(getScrollOffsetX(), getScrollOffsetY());
                }
            }
        }
    }

    public void setPageViewMode(int pageViewMode) {
        applyPageViewMode(pageViewMode, false);
    }

    /*
     * Set the page view mode, optionally animated around the given point.
     */
    public void setPageViewMode(int pageViewMode, int x, int y, boolean isAnimated) {
        if (!isAnimated) {
            setPageViewMode(pageViewMode);
            return;
        }

        // Same order as the frozen setZoom: snapshot and cached rects first, then the mode change
        // and the pivot scroll, then the post-change rects.
        zoomAnimator.a(true);
        updateCachedRects();
        beginZoomAt(x, y);
        setPageViewMode(pageViewMode);
        scrollToPivot();
        // Update visible tiles upon zoom complete
        updateVisibleRects();
        updateScaleRects();
        zoomAnimator.a(scrollRect, canvasRect, cachedRects, visibleRects);
    }

    public int getPageRefViewMode() {
        return GetPageRefViewMode(nativeViewCtrl);
    }

    public void setPageRefViewMode(int rmode) {
        // Only modes 0, 1 and 2 are passed on; any other value is ignored.
        if (rmode == 0 || rmode == 1 || rmode == 2) {
            SetPageRefViewMode(nativeViewCtrl, rmode);
        }
    }

    public void setVerticalAlign(int valign) {
        SetVerticalAlign(nativeViewCtrl, valign);
    }

    public void setHorizontalAlign(int halign) {
        SetHorizontalAlign(nativeViewCtrl, halign);
    }

    /*
     * Compute the zoom level that fits the page view mode set for the view. The viewing states
     * are preserved by PushViewingStates() and PopViewingStates().
     */
    private double computeFitZoom() {
        double val = getZoom();

        try {
            // Works out the fit zoom without disturbing the view. Tiles are frozen, the native
            // viewing state is pushed, the fit mode is applied natively and its zoom is read. The
            // finally block always unfreezes and pops with reset, so the zoom and scroll the user
            // sees stay the same.
            setTilesFrozen(true);
            PushViewingStates(nativeViewCtrl);
            SetPageViewMode(nativeViewCtrl, pageViewMode);

            // Use native function to compute the fit per zoom mode
            val = getZoom();
        } finally {
            setTilesFrozen(false);
            popViewingStates(true);
        }

        return val;
    }

    public void setPageSpacing(int horiz_spacing, int vert_spacing, int horiz_spacing_facing,
            int vert_spacing_facing) {
        SetPageSpacing(nativeViewCtrl, horiz_spacing, vert_spacing, horiz_spacing_facing,
                vert_spacing_facing);
        requestRendering();
    }

    /**
     * Sets whether or not the view should render progressively.
     *
     * @param progressive_rendering_enabled true to enable progressive rendering.
     */
    public void setProgressiveRendering(boolean progressive_rendering_enabled) {
        progressiveRendering = progressive_rendering_enabled;
    }

    /**
     * Sets whether or not the view should render progressively.
     *
     * @param progressive_rendering_enabled true to enable progressive rendering.
     * @param tile_width                    Width of the progressive tile.
     * @param tile_height                   Height of the progressive tile.
     */
    public void setProgressiveRendering(boolean progressive_rendering_enabled, int tile_width,
            int tile_height) {
        this.progressiveRendering = progressive_rendering_enabled;
        if (this.progressiveRendering) {
            // A non-positive width or height keeps the previous value instead of replacing it.
            progressiveTileWidth = (tile_width > 0 ? tile_width : progressiveTileWidth);
            progressiveTileHeight = (tile_height > 0 ? tile_height : progressiveTileHeight);
        }
    }

    // Performs one progressive render step unless a color post process mode of 1 is active.
    private void doProgressiveRender() {
        if (getColorPostProcessMode() != 1) {
            DoProgressiveRender(nativeViewCtrl);
        }
    }

    public void setupThumbnails(boolean create_using_pyramids_pref_on,
            boolean adaptive_multlevelcaching_pref_on,
            boolean waitfor_all_threads_if_saturated_pref_on, int pytables_workers_number,
            long max_cache_size, double max_cache_percentage) {
        cancelRendering();
        snapshotCache.a();
        SetupThumbnails(nativeViewCtrl, create_using_pyramids_pref_on,
                adaptive_multlevelcaching_pref_on, waitfor_all_threads_if_saturated_pref_on,
                pytables_workers_number, max_cache_size, max_cache_percentage);
        thumbHandler.sendEmptyMessage(0);
    }

    public void clearThumbCache() {
        ClearThumbCache(nativeViewCtrl);
    }

    public void setOCGContext(soldebex.PDF.OCG.Context ctx) {
        if (ctx == null) {
            SetOCGContext(nativeViewCtrl, 0);
        } else {
            SetOCGContext(nativeViewCtrl, ctx.__GetHandle());
        }
    }

    public void updateOCGContext() {
        UpdateOCGContext(nativeViewCtrl);
    }

    public soldebex.PDF.OCG.Context getOCGContext() {
        return soldebex.PDF.OCG.Context.__Create(GetOCGContext(nativeViewCtrl), this);
    }

    // Cancels all ongoing asynchronous thumbnail loading tasks.
    public void cancelAllThumbRequests() {
        CancelAllThumbRequests(nativeViewCtrl);
    }

    // Asynchronous get thumb by page number.
    public void getThumbAsync(int pageNum) {
        GetThumbAsync(nativeViewCtrl, pageNum, renderDataPtr);
    }

    /**
     * Returns whether or not the view should render progressively.
     */
    public boolean getProgressiveRendering() {
        return progressiveRendering;
    }

    public void setCaching(boolean enabled) {
        SetCaching(nativeViewCtrl, enabled);
    }

    public void setUrlExtraction(boolean enabled) {
        SetUrlExtraction(nativeViewCtrl, enabled);
    }

    public LinkInfo getLinkAt(int x, int y) {
        return GetLinkAt(nativeViewCtrl, x, y);
    }

    /**
     * Sets the size constraints in MB for the rendered content in main memory cache.
     *
     * @param maxCacheSize Size constraints in MB for the rendered content in main memory cache.
     */
    public void setRenderedContentCacheSize(long maxCacheSize) {
        double maxMemUsageMB = 0;

        // Size in bytes
        double maxRendMemUsageMB = (double) (maxCacheSize << 10 << 10);
        // The size in MB is turned into bytes by shifting left 20 bits. For example, 64 becomes
        // 67,108,864. The overall memory limit is passed as 0.
        SetMemInfo(nativeViewCtrl, maxMemUsageMB, maxRendMemUsageMB);
    }

    public void setImageSmoothing(boolean imageSmoothing) {
        SetImageSmoothing(nativeViewCtrl, imageSmoothing);
        update();
    }

    /**
     * Gets the direction of the language used in this pdf.
     *
     * @return True if the language is right to left, otherwise false.
     */
    public boolean getRightToLeftLanguage() {
        return pageDirection <= 0;
    }

    public void setRightToLeftLanguage(boolean right) {
        // pageDirection is -1 for right-to-left and 1 otherwise. onDraw uses it to choose which
        // neighbouring canvas appears on which side during a slide.
        int newPageDirection = (right ? -1 : 1);
        if (newPageDirection != pageDirection) {
            pageDirection = newPageDirection;
            SetRightToLeftLanguage(nativeViewCtrl, right);
            updatePageLayout();
        }
    }

    public void setDefaultPageColor(int RValue, int GValue, int BValue) {
        setDefaultPageColor(Color.argb(255, RValue, GValue, BValue));
    }

    public void setDefaultPageColor(int pageColor) {
        int RValue = Color.red(pageColor);
        int GValue = Color.green(pageColor);
        int BValue = Color.blue(pageColor);
        // Alpha is always forced to 255. Setting the colour already in use skips the native call
        // and the update.
        int rgbColor = Color.argb(255, RValue, GValue, BValue);

        if (defaultPageColor != rgbColor) {
            SetDefaultPageColor(nativeViewCtrl, (byte) RValue, (byte) GValue, (byte) BValue);
            defaultPageColor = rgbColor;
            paint.setColor(defaultPageColor);

            update();
        }
    }

    /**
     * Sets the background color of the client area.
     *
     * @param red         The red component.
     * @param green       The green component.
     * @param blue        The blue component.
     * @param transparent true to use a transparent background.
     */
    public void setClientBackgroundColor(int red, int green, int blue, boolean transparent) {
        int backgroundColor;
        // transparent sets alpha to 0. The byte casts keep the low 8 bits, so component values
        // above 127 reach the native side as negative bytes.
        backgroundColor = Color.argb(transparent ? 0 : 255, red, green, blue);
        if (clientBackgroundColor != backgroundColor) {
            int rValue = Color.red(backgroundColor);
            int gValue = Color.green(backgroundColor);
            int bValue = Color.blue(backgroundColor);
            int aValue = Color.alpha(backgroundColor);

            // Call native function to set background color for widget
            SetBackgroundColor(nativeViewCtrl, (byte) rValue, (byte) gValue, (byte) bValue,
                    (byte) aValue);

            clientBackgroundColor = backgroundColor;
            setBackgroundColor(clientBackgroundColor);

            invalidate();
        }
    }

    /**
     * Sets whether the annotations are drawn for the PDF document.
     *
     * @param enabled true if the annotations in the PDF document should be drawn.
     */
    public void setDrawAnnotations(boolean enabled) {
        SetDrawAnnotations(nativeViewCtrl, enabled);

        update(true);
    }

    /*
     * Set anti-aliasing for vector graphics.
     */
    public void setAntiAliasing(boolean enabled) {
        SetAntiAliasing(nativeViewCtrl, enabled);

        update(true);
    }

    /*
     * Set highlighting for form fields.
     */
    public void setHighlightFields(boolean xor_hightlighting) {
        SetHighlightFields(nativeViewCtrl, xor_hightlighting);
        update(true);
    }

    /*
     * Set path hinting for line and path drawing.
     */
    public void setPathHinting(boolean use_path_hints) {
        SetPathHinting(nativeViewCtrl, use_path_hints);
        update(true);
    }

    /**
     * Sets whether the page borders are drawn.
     *
     * @param enabled true if the page borders should be drawn.
     */
    public void setPageBorderVisibility(boolean enabled) {
        SetPageBorderVisibility(nativeViewCtrl, enabled);
    }

    /**
     * Sets whether the transparency grid is drawn for the PDF page.
     *
     * @param enabled true if the transparency grid should be drawn.
     */
    public void setPageTransparencyGrid(boolean enabled) {
        SetPageTransparencyGrid(nativeViewCtrl, enabled);
    }

    public void setThinLineAdjustment(boolean stroke_adjust, boolean fill_adjust) {
        SetThinLineAdjustment(nativeViewCtrl, stroke_adjust, fill_adjust);

        update(true);
    }

    public void setOverprint(int overprint) {
        SetOverprint(nativeViewCtrl, overprint);

        update(true);
    }

    public void setGamma(double exp) {
        SetGamma(nativeViewCtrl, exp);

        update(true);
    }

    /**
     * Gets the annotation at the given point using the default thresholds.
     *
     * @param x The x coordinate for hit testing.
     * @param y The y coordinate for hit testing.
     * @return The annotation object.
     */
    public Annot getAnnotationAt(int x, int y) {
        // The default hit thresholds are 15 in x and 7 in y.
        return getAnnotationAt(x, y, 15, 7);
    }

    /**
     * Gets the annotation at the given point using the given thresholds.
     *
     * @param x             The x coordinate for hit testing.
     * @param y             The y coordinate for hit testing.
     * @param x_threshold   The annotation x threshold.
     * @param y_threshold   The annotation y threshold.
     * @return              The annotation object, or null if no document is set.
     */
    public Annot getAnnotationAt(int x, int y, double x_threshold, double y_threshold) {
        // Without a document this returns null. With one, it always returns an Annot, whatever
        // handle the native side gives.
        return doc == null ? null : new Annot(GetAnnotationAt(nativeViewCtrl, x, y,
                x_threshold, y_threshold), this);
    }

    /**
     * Sets the color post process mode for the view.
     *
     * @param mode The constant that specifies the color mode for post processing.
     */
    public void setColorPostProcessMode(int mode) {
        SetColorPostProcessMode(nativeViewCtrl, mode);

        if (mode != getColorPostProcessMode()) {
            final int c = defaultPageColor;
            int inv = Color.argb(Color.alpha(c), 255 - Color.red(c), 255 - Color.green(c),
                    255 - Color.blue(c));
            defaultPageColor = inv;
            paint.setColor(defaultPageColor);

            update();
        }
    }

    /**
     * Gets the color post process mode for the view.
     *
     * @return The color post processing mode for the view.
     */
    public int getColorPostProcessMode() {
        return GetColorPostProcessMode(nativeViewCtrl);
    }

    /**
     * Executes an Action.
     *
     * @param action The action to be executed by the viewer.
     */
    public void executeAction(Action action) {
        // If the action moved to another page, it is set again through setCurrentPage, so the
        // Java-side page turn handling runs too.
        int oldCurrPage = getCurrentPage();
        ExecuteAction(nativeViewCtrl, action.__GetHandle());

        final int newPage = getCurrentPage();
        if (newPage != oldCurrPage) {
            setCurrentPage(newPage);
        }

        // Restore the view modes, zoom and scroll position after the action.
        double zoom = getZoom();
        // The view modes are re-applied, then relativeZoom is set to the zoom they produce. After
        // that the zoom and scroll from just after the action are restored, so relative limits use
        // the new fit zoom.
        final int x = getScrollOffsetX();
        final int y = getScrollOffsetY();
        setPageViewMode(pageViewMode);
        setPagePresentationMode(pagePresentationMode);
        relativeZoom = getZoom();
        setZoom(zoom);
        scrollTo(x, y);
    }

    public static void setViewerCache(SDFDoc doc, int cacheSize, boolean reflow_cache_mode) {
        SetViewerCache(doc.__GetHandle(), cacheSize, reflow_cache_mode);
    }

    public void rotateClockwise() {
        RotateClockwise(nativeViewCtrl);
    }

    public void rotateCounterClockwise() {
        RotateCounterClockwise(nativeViewCtrl);
    }

    public int getPageRotation() {
        return GetRotation(nativeViewCtrl);
    }

    /**
     * @hide
     */
    public int getHScrollPos() {
        return getScrollX();
    }

    /**
     * @hide
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setHScrollPos(int xpos) {
        setScrollX(xpos);
    }

    /**
     * @hide
     */
    public int getVScrollPos() {
        return getScrollY();
    }

    /**
     * @hide
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setVScrollPos(int ypos) {
        setScrollY(ypos);
    }

    /*
     * Get the device transformation matrix for the current page.
     */
    public Matrix2D getDeviceTransform() {
        return Matrix2D.__Create(GetDeviceTransform(nativeViewCtrl, -1));
    }

    public Matrix2D getDeviceTransform(int pageNumber) {
        return Matrix2D.__Create(GetDeviceTransform(nativeViewCtrl, pageNumber));
    }

    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public boolean getZoomEnabled() {
        return zoomEnabled;
    }

    protected void finalize() {
        destroy();
    }

    /**
     * A null token removes every message and callback from each handler, including the page
     * slider's.
     */
    private void removeAllCallbacks() {
        thumbHandler.removeCallbacksAndMessages(null);
        renderHandler.removeCallbacksAndMessages(null);
        scaleEndHandler.removeCallbacksAndMessages(null);
        longPressHandler.removeCallbacksAndMessages(null);
        pageSlider.A.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        singleTapHandler.removeCallbacksAndMessages(null);
        customEventHandler.removeCallbacksAndMessages(null);
        pdfDrawHandler.removeCallbacksAndMessages(null);
        viewHandler.removeCallbacksAndMessages(null);
        delayedHandler.removeCallbacksAndMessages(null);
        layoutHandler.removeCallbacksAndMessages(null);
        repaintHandler.removeCallbacksAndMessages(null);
        loadHandler.removeCallbacksAndMessages(null);
    }

    // Maps the touched screen point to page coordinates; used as the scrolling anchor.
    private void setTouchPoint(float x, float y) {
        touchPage = getPageNumberFromScreenPt(x, y);
        // A point off every page gives a page number of 0 or below. The current page is then used
        // as the anchor page.
        if (touchPage <= 0) {
            touchPage = getCurrentPage();
        }

        double[] page_pt = convScreenPtToPagePt(x, y, touchPage);
        touchPageX = (float) page_pt[0];
        touchPageY = (float) page_pt[1];
    }

    private float convDpToPixel(float dp) {
        return getContext().getResources().getDisplayMetrics().density * dp;
    }

    private boolean updateDownloadPage(long downloaderPtr, int pageno, int pages_prefetched) {
        try {
            return DownloaderUpdatePage(nativeViewCtrl, downloaderPtr, pageno, pages_prefetched);
        } catch (Exception ex) {
        }

        // A failure in the native update is reported as true, the same as a normal page update.
        return true;
    }

    private void downloaderUpdateOutline(long downloaderPtr) {
        try {
            DownloaderUpdateOutline(nativeViewCtrl, downloaderPtr);
        } catch (Exception ex) {
        }
    }

    private void downloaderUpdateThumb(long downloaderPtr, int totalDownloaded, int totalToDownload) {
        try {
            DownloaderUpdateThumb(nativeViewCtrl, downloaderPtr, totalDownloaded, totalToDownload);
        } catch (Exception ex) {
        }
    }

    private void downloaderFinishedDownload(long downloaderPtr) {
        try {
            DownloaderFinishedDownload(nativeViewCtrl, downloaderPtr);
        } catch (Exception ex) {
        }
    }

    private void downloaderOpened(long downloaderPtr) {
        try {
            DownloaderOpened(nativeViewCtrl, downloaderPtr);
        } catch (Exception ex) {
        }
    }

    final boolean isCorrectDownloadDoc(long downloaderPtr) {
        try {
            return DownloaderIsCorrectDoc(nativeViewCtrl, downloaderPtr);
        } catch (Exception ex) {
        }
        // A failure in the native check is treated as a different document.
        return false;
    }

    /*
     * Refreshes the cell layout of the current canvas and requests a relayout when the cell
     * grid no longer matches the tiling region.
     */
    final void refreshCellLayout() {
        final int canvasId = GetCurCanvasId(nativeViewCtrl);
        final soldebex.PDF.f.a canvasInfo = tileCache.a(canvasId);

        int cellSideLength = GetCellSideLength(nativeViewCtrl);
        int cellPerRow = GetCellPerRow(nativeViewCtrl);
        int cellPerCol = GetCellPerCol(nativeViewCtrl);

        // The cell grid must cover the tiling region, so cells per row should equal ceil(width /
        // side). For example, a width of 1080 with a side of 256 needs 5. Any mismatch forces a
        // full relayout.
        if ((int) Math.ceil((double) tilingWidth / cellSideLength) != cellPerRow ||
                (int) Math.ceil((double) tilingHeight / cellSideLength) != cellPerCol) {
            layoutDirty = true;
            requestLayout();
        }

        // The cached entry for this canvas is rebuilt only when one of its recorded sizes differs
        // from the current tiling and cell values.
        if (canvasInfo == null || canvasInfo.b != tilingWidth ||
                canvasInfo.c != tilingHeight || canvasInfo.d != cellSideLength ||
                canvasInfo.e != cellPerRow || canvasInfo.f != cellPerCol) {
            tileCache.a(canvasId, tilingWidth, tilingHeight, cellSideLength, cellPerRow,
                    cellPerCol);
        }
    }

    /*
     * Changes the current page. pgOperation: -2 first page, -1 previous page, 0 the given page
     * number, 1 next page, 2 last page.
     */
    private boolean gotoPage(int pgOperation, int pgno) {
        boolean canFlip = false;

        try {
            if (doc != null) {
                final int oldPageNum = getCurrentPage();
                final boolean isSingleMode = !isContinuousPagePresentationMode(pagePresentationMode);

                switch (pgOperation) {
                    case -2:
                        canFlip = GotoFirstPage(nativeViewCtrl);
                        break;
                    case -1:
                        canFlip = GotoPreviousPage(nativeViewCtrl);
                        break;
                    case 0:
                        canFlip = SetCurrentPage(nativeViewCtrl, pgno);
                        break;
                    case 1:
                        canFlip = GotoNextPage(nativeViewCtrl);
                        break;
                    case 2:
                        canFlip = GotoLastPage(nativeViewCtrl);
                        break;
                    default:
                        canFlip = false;
                        break;
                }

                if (canFlip) {
                    // Abort any remaining fling
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }

                    // In non-continuous modes each page has its own tiling region, so it is
                    // re-read after every page turn. refreshCellLayout runs under renderLock
                    // because onDraw reads the same cache while holding it.
                    if (isSingleMode) {
                        tilingWidth = GetTilingRegionWidth(nativeViewCtrl);
                        tilingHeight = GetTilingRegionHeight(nativeViewCtrl);

                        if (!drawingToBitmap) {
                            relativeZoom = getZoom();

                            renderLock.lock();
                            refreshCellLayout();
                            renderLock.unlock();

                            // The render request is re-queued so only one is pending.
                            // pageTurnState is left at PAGE_CHANGE_END.
                            pageTurnState = PDFViewCtrl.PAGE_CHANGE_END;
                            renderHandler.removeMessages(0);
                            renderHandler.sendEmptyMessage(0);

                            final int newPg = getCurrentPage();
                            if (toolManager != null) {
                                toolManager.onPageTurning(oldPageNum, newPg);
                            }
                        }
                    }

                    if (!drawingToBitmap) {
                        scrollTo(getScrollOffsetX(), getScrollOffsetY());
                        invalidate();
                    }
                }
                // Returns false, without touching the view, when the native call refused the move.
                // Without a document it also returns false.
                return canFlip;
            }
        } catch (Exception e) {
            // An exception here also unwinds one pushed viewing state, without resetting it.
            popViewingStates(false);
        }
        return false;
    }

    private void popViewingStates(boolean resetViewingState) {
        PopViewingStates(nativeViewCtrl, resetViewingState);
    }

    // Begins a pinch zoom session and takes a snapshot of the view.
    private void beginPinch(float focusx, float focusy) {
        pinchStartZoom = (float) getZoom();
        pinchX = focusx;
        pinchY = focusy;
        focusX = focusx;
        focusY = focusy;

        pinchStartPage = getCurrentPage();

        double[] canvasPt = convScreenPtToCanvasPt(focusX, focusY);
        canvasX = (float) canvasPt[0];
        canvasY = (float) canvasPt[1];
        pinchPage = getPageNumberFromScreenPt(focusX, focusY);
        double[] pagePt = convScreenPtToPagePt(focusX, focusY, pinchPage);
        pageX = (float) pagePt[0];
        pageY = (float) pagePt[1];

        try {
            // The snapshot bitmap is reused while the view size stays the same. It is replaced
            // only when missing or sized for an older layout.
            if (pageBitmap == null || (pageBitmap.getWidth() != viewWidth) ||
                    (pageBitmap.getHeight() != viewHeight)) {
                if (pageBitmap != null) {
                    pageBitmap.recycle();
                    pageBitmap = null;
                }

                pageBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            }

            if (drawViewToBitmap(pageBitmap)) {
                // cachedPage ties the snapshot to the page it was taken on. Both are reset
                // together when the snapshot is thrown away, so onDraw never matches a stale page.
                cachedPage = pinchStartPage;
                if (!snapshotValid) {
                    // A tile is missing so cached bitmap is not usable
                    pageBitmap.recycle();
                    pageBitmap = null;
                    cachedPage = 0;
                }
            } else {
                bitmapRecycler.a();
            }
        } catch (Exception exception) {

        } catch (OutOfMemoryError oome) {
            bitmapRecycler.a();
        }
    }

    private void scrollToPivot() {
        // Scroll so that the pivot point stays at the same screen position
        double[] pagePt = convPagePtToScreenPt(pageFocusX, pageFocusY, pivotPage);
        float ypos = (float) pagePt[1] - zoomFocusY;
        // Only the vertical position is corrected. The horizontal scroll is left as the zoom
        // change set it.
        scrollTo(getScrollX(), (int) (ypos + getScrollY()));
    }

    // Stores the page rects of the whole tiling region relative to the scroll position
    private void updateCachedRects() {
        cachedRects.clear();
        double[] rects = getPageRects(0, 0, tilingWidth, tilingHeight);
        int numRects = rects.length / 5;
        for (int index = 0; index < numRects; index++) {
            int offset = 5 * index;
            int pageNum = (int) rects[offset];
            float x1 = (float) rects[offset + 1];
            float y1 = (float) rects[offset + 2];
            float x2 = (float) rects[offset + 3];
            float y2 = (float) rects[offset + 4];
            // Rects are stored relative to the scroll position at the time of capture. For
            // example, a page at canvas x 100 with scroll 300 is stored as -200.
            RectF pageRect = new RectF(x1 - getScrollX(), y1 - getScrollY(), x2 - getScrollX(),
                    y2 - getScrollY());
            cachedRects.put(pageNum, pageRect);
        }
    }

    // Begins an animated zoom session and takes a snapshot of the view.
    private void beginZoomAt(float focusx, float focusy) {
        zoomAtBegin = (float) getZoom();
        zoomFocusX = focusx;
        zoomFocusY = focusy;

        pivotStartPage = getCurrentPage();

        double[] canvasPt = convScreenPtToCanvasPt(zoomFocusX, zoomFocusY);
        canvasFocusX = (float) canvasPt[0];
        canvasFocusY = (float) canvasPt[1];
        pivotPage = getPageNumberFromScreenPt(zoomFocusX, zoomFocusY);
        double[] pagePt = convScreenPtToPagePt(zoomFocusX, zoomFocusY, pivotPage);
        pageFocusX = (float) pagePt[0];
        pageFocusY = (float) pagePt[1];

        // Prepare snapshot
        try {
            // The overlay snapshot follows the same reuse and discard rules as the pinch snapshot
            // in beginPinch. It has no page tag, though.
            if (overlayBitmap == null || (overlayBitmap.getWidth() != viewWidth) ||
                    (overlayBitmap.getHeight() != viewHeight)) {
                if (overlayBitmap != null) {
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }

                overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            }

            if (drawViewToBitmap(overlayBitmap)) {
                if (!snapshotValid) {
                    // A tile is missing so cached bitmap is not usable
                    overlayBitmap.recycle();
                    overlayBitmap = null;
                }
            } else {
                bitmapRecycler.a();
            }
        } catch (Exception exception) {

        } catch (OutOfMemoryError oome) {
            bitmapRecycler.a();
        }
    }

    private boolean setZoomAt(float focusx, float focusy, double zoom) {
        // beginPinch is called so the zoom goes through the same snapshot path as a pinch. It also
        // stores focusX and focusY, which the native zoom below uses as its anchor.
        beginPinch(focusx, focusy);

        double newZoom = clampZoom(zoom);
        boolean result = SetZoom(nativeViewCtrl, (int) (focusX), (int) (focusY), newZoom, false);
        refreshTiling();
        scrollTo(getScrollOffsetX(), getScrollOffsetY());
        return result;
    }

    private double clampZoom(double curZoom) {
        if (zoomLimitMode != ZOOM_LIMIT_NONE) {
            double minLim, maxLim;
            if (zoomLimitMode == PDFViewCtrl.ZOOM_LIMIT_RELATIVE) {
                // In relative mode the limits are multiples of the last fit zoom. For example,
                // with relativeZoom 0.8, min 0.5 and max 4, the range is 0.4 to 3.2.
                minLim = relativeZoom * minZoom;
                maxLim = maxZoom * relativeZoom;
            } else {
                minLim = minZoom;
                maxLim = maxZoom;
            }

            // Negative limits are never enforced. In ZOOM_LIMIT_NONE the value is returned as it
            // is.
            if (minLim >= 0 && (curZoom < minLim)) {
                curZoom = minLim;
            }

            if (maxLim >= 0 && (curZoom > maxLim)) {
                curZoom = maxLim;
            }
        }

        return curZoom;
    }

    private void setTilesFrozen(boolean releaseTiles) {
        tilesFrozen = releaseTiles;
        SetFreezeTile(nativeViewCtrl, releaseTiles);
    }

    public int getPageCount() {
        return GetPagesCount(nativeViewCtrl);
    }

    public int[] getVisiblePages() {
        return GetVisiblePages(nativeViewCtrl);
    }

    // Returns the screen offset of the canvas origin when the canvas is scrolled to its
    // left or top edge and does not fill the view.
    private float[] getScrollOffset() {
        float[] offset = {0.0f, 0.0f};
        float px, py;

        px = getScrollX();
        py = getScrollY();

        // This is non-zero only when the view is at or before the left or top edge and the canvas
        // origin appears at a positive screen coordinate. For example, an 800-wide canvas centred
        // in a 1080-wide view gives an x offset of 140.
        if (px <= 0 || py <= 0) {
            double[] rect = convCanvasPtToScreenPt(0, 0);
            float px2 = (float) rect[0];
            float py2 = (float) rect[1];

            if (px <= 0 && px2 > 0) {
                offset[0] = px2;
            }

            if (py <= 0 && py2 > 0) {
                offset[1] = py2;
            }
        }

        return offset;
    }

    /*
     * Draws the visible pages either from their snapshot bitmaps or as filled rects, to stand
     * in for the areas that are not rendered yet.
     */
    private void drawPageTiles(Canvas dc, int screenX, int screenY, int virtualX, int virtualY,
            boolean draw) {
        double[] rects = getPageRects(virtualX, virtualY, virtualX + viewWidth, virtualY + viewHeight);

        // Draw each page rect in turn
        if (rects != null) {
            int numRects = rects.length / 5;
            for (int index = 0; index < numRects; index++) {
                int offset = 5 * index;
                int pageNum = (int) rects[offset];

                boolean drawn = false;
                if (draw) {
                    final Bitmap tileBmp = getTileBitmap(pageNum);
                    if (tileBmp != null) {
                        float tw = tileBmp.getWidth();
                        float th = tileBmp.getHeight();

                        float x1, y1, x2, y2, pw, ph;

                        x1 = (float) rects[offset + 1];
                        y1 = (float) rects[offset + 2];
                        x2 = (float) rects[offset + 3];
                        y2 = (float) rects[offset + 4];

                        pw = x2 - x1;
                        ph = y2 - y1;

                        // Clip to the view rect
                        x1 = Math.max((float) screenX, x1);
                        y1 = Math.max((float) screenY, y1);
                        x2 = Math.min((float) screenX + viewWidth, x2);
                        y2 = Math.min((float) screenY + viewHeight, y2);

                        // The source rect is the clipped part of the page, scaled into bitmap
                        // pixels. For example, with a page spanning x 100 to 600 and a
                        // 250-pixel-wide snapshot, clipping x1 to 300 gives a source left of (200
                        // / 500) * 250 = 100.
                        srcRectF.set(((x1 - (float) rects[offset + 1]) / pw) * tw,
                                ((y1 - (float) rects[offset + 2]) / ph) * th,
                                ((x2 - (float) rects[offset + 1]) / pw) * tw,
                                ((y2 - (float) rects[offset + 2]) / ph) * th);
                        dstRectF.set(x1, y1, x2, y2);

                        tileMatrix.setRectToRect(srcRectF, dstRectF, Matrix.ScaleToFit.CENTER);
                        paint.setFilterBitmap(true);
                        dc.drawBitmap(tileBmp, tileMatrix, paint);
                        paint.setFilterBitmap(false);
                        drawn = true;
                    }
                }

                // Draw page indicator as straight color fill
                if (!drawn) {
                    // A page without a usable snapshot is filled with the default page colour held
                    // by paint.
                    dc.drawRect((float) rects[offset + 1], (float) rects[offset + 2],
                            (float) rects[offset + 3], (float) rects[offset + 4], paint);
                }
            }
        }
    }

    /*
     * Draws the given page rects onto the canvas at the given offset, from their snapshot
     * bitmaps where available.
     */
    private void drawPageRects(Canvas dc, double[] rects, int offsetx, int offsety, boolean draw) {
        int numRects = rects.length / 5;
        for (int index = 0; index < numRects; index++) {
            int offset = 5 * index;
            int pgno = (int) rects[offset];

            // Entries with a page number of 0 or below are skipped entirely, with no fill drawn.
            if (pgno > 0) {
                boolean drawn = false;
                final Bitmap tileBmp = getTileBitmap(pgno);
                if (tileBmp != null) {
                    float tw = tileBmp.getWidth();
                    float th = tileBmp.getHeight();

                    float x1, y1, x2, y2, pw, ph;

                    x1 = (float) rects[offset + 1];
                    y1 = (float) rects[offset + 2];
                    x2 = (float) rects[offset + 3];
                    y2 = (float) rects[offset + 4];

                    pw = x2 - x1;
                    ph = y2 - y1;

                    // Clip to the view rect
                    x1 = Math.max((float) 0, x1);
                    // These rects are already in view coordinates, so clipping is against 0 to the
                    // view size. The slide offset is added only on the destination side.
                    y1 = Math.max((float) 0, y1);
                    x2 = Math.min((float) 0 + viewWidth, x2);
                    y2 = Math.min((float) 0 + viewHeight, y2);

                    srcRectF.set(((x1 - (float) rects[offset + 1]) / pw) * tw,
                            ((y1 - (float) rects[offset + 2]) / ph) * th,
                            ((x2 - (float) rects[offset + 1]) / pw) * tw,
                            ((y2 - (float) rects[offset + 2]) / ph) * th);
                    dstRectF.set(offsetx + x1, offsety + y1, offsetx + x2, offsety + y2);

                    tileMatrix.setRectToRect(srcRectF, dstRectF, Matrix.ScaleToFit.CENTER);
                    paint.setFilterBitmap(true);
                    dc.drawBitmap(tileBmp, tileMatrix, paint);
                    paint.setFilterBitmap(false);
                    drawn = true;
                }

                // Draw page indicator as straight color fill
                if (!drawn) {
                    dc.drawRect((float) offsetx + (float) rects[offset + 1],
                            (float) offsety + (float) rects[offset + 2],
                            (float) offsetx + (float) rects[offset + 3],
                            (float) offsety + (float) rects[offset + 4], paint);
                }
            }
        }
    }

    /*
     * Sets the document in this Viewctrl instance and requests a layout.
     */
    private void setDocHelper(PDFDoc doc, boolean is_setdoc_async_doc) throws PDFNetException {
        cancelRendering();

        tileCache.b();
        snapshotCache.a();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            System.gc();
        }

        // Documents opened asynchronously from a URL are already attached natively, so only the
        // Java reference is set. On a failed native set, doc is cleared before the exception is
        // rethrown.
        if (!is_setdoc_async_doc) {
            try {
                SetDoc(nativeViewCtrl, doc.__GetHandle());
                this.doc = doc;

            } catch (Exception set_doc_ex) {
                this.doc = null;
                invalidate();
                throw new PDFNetException("", 0L, "PDFViewCtrl.java", "setDocHelper",
                        set_doc_ex.getMessage());
            }
        } else {
            this.doc = doc;
        }

        closeTool();

        if (toolManager != null) {
            controlReady = true;
            toolManager.onControlReady();
        }

        // docChanged and layoutDirty together make the next onLayout re-apply the modes, reset the
        // scroll and notify the tool manager.
        docLoaded = true;
        docChanged = true;

        // Force onSize()
        layoutDirty = true;
        requestLayout();
    }

    final double[] getPageRects(double r1, double r2, double r3, double r4) {
        return GetPageRects(nativeViewCtrl, r1, r2, r3, r4);
    }

    private int getPrevCanvasId(int canvasId) {
        return GetPrevCanvasId(nativeViewCtrl, canvasId);
    }

    private int getNextCanvasId(int canvasId) {
        return GetNextCanvasId(nativeViewCtrl, canvasId);
    }

    final int getScrollOffsetX() {
        // Native scroll positions are fractional and rounded half up. For example, 12.5 becomes
        // 13.
        return (int) (GetHScrollPos(nativeViewCtrl) + 0.5);
    }

    final int getScrollOffsetY() {
        return (int) (GetVScrollPos(nativeViewCtrl) + 0.5);
    }

    // Ties the rebuilt page snapshot to the page it shows (0: none).
    void updatePageBitmap(int page) {
        cachedPage = page;
    }

    private Bitmap getTileBitmap(int pageNum) {
        soldebex.PDF.c snapshot = snapshotCache.a(pageNum);
        return snapshot != null ? rotateBitmap(snapshot.a) : null;
    }

    private Bitmap rotateBitmap(Bitmap src) {
        if (src != null) {
            float angle;
            // Native rotation codes 1, 2 and 3 map to 90, 180 and 270 degrees; anything else is
            // drawn unrotated. When rotating, every call allocates a new bitmap, and if that fails
            // the unrotated source is returned.
            switch (getPageRotation()) {
                case 1:
                    angle = 90;
                    break;
                case 2:
                    angle = 180;
                    break;
                case 3:
                    angle = 270;
                    break;
                default:
                    angle = 0;
                    break;
            }

            // Rotate the bitmap
            if (angle > 0) {
                try {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);
                    src = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                            src.getHeight(), matrix, true);
                } catch (Exception e) {
                } catch (OutOfMemoryError o) {
                }
            }
        }

        return src;
    }

    /*
     * Nested classes. The public ones are the viewer's API types; the one-letter ones are the
     * handlers and helpers the fields above are declared with.
     */

    /**
     * ToolManager is a callback interface for handling touch events
     */
    public interface ToolManager
    {
    	/**
    	 * Called after the document has been set.
    	 */
    	void onSetDoc();

    	/**
    	 * Handles normal down touch event.
    	 * @param e a normal MotionEvent
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onDown(MotionEvent e);

    	/**
    	 * Handles normal up touch event.
    	 * @param e a normal MotionEvent
    	 * @param pagenum page of interest
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onUp(MotionEvent e, int pagenum);

    	/**
    	 * Handles confirmed single tap
    	 * It will be triggered upon confirmed that double tap is not in action
    	 * @param e a normal MotionEvent
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onSingleTapConfirmed(MotionEvent e);

    	/**
    	 * Handles events within a double tap gesture
    	 * @param e a normal MotionEvent
    	 */
    	boolean onDoubleTapEvent(MotionEvent e);

    	/**
    	 * Handles double tap event
    	 * It will be triggered if tap up is followed by another tap up in a timed threshold
    	 * @param e a normal MotionEvent
    	 */
    	boolean onDoubleTap(MotionEvent e);

    	/**
    	 * Handles the end of a double tap
    	 * @param e a normal MotionEvent
    	 */
    	void onDoubleTapEnd(MotionEvent e);

    	/**
    	 * Handles single tap up event
    	 * @param e a normal MotionEvent
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onSingleTapUp(MotionEvent e);

    	/**
    	 * Handles the on long press touch event.
    	 * @param e a normal MotionEvent
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onLongPress(MotionEvent e);

    	/**
    	 * Handles the show press touch event.
    	 * @param e a normal MotionEvent
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onShowPress(MotionEvent e);

    	/**
    	 * Called when a fling stops.
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onFlingStop();

    	/**
    	 * Handles on scroll event
    	 * @param e1 a normal MotionEvent
    	 * @param e2 a normal MotionEvent
    	 * @param distanceX the distance scrolled along the x-axis
    	 * @param distanceY the distance scrolled along the y-axis
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);


    	/**
    	 * Handles the pinch & zoom detector's onScale event.
    	 * @param x position on X-axis of center of the zoom
    	 * @param y position on Y-axis of center of the zoom
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onScale(float x, float y);


        /**
         * Handles the configuration change event
         * @param config The new device configuration
         */
        void onConfigurationChanged(Configuration config);

    	/**
    	 * Handles the pinch & zoom detector's onScaleBegin event.
    	 * @param x position on X-axis of center of the zoom
    	 * @param y position on Y-axis of center of the zoom
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onScaleBegin(float x, float y);

    	/**
    	 * Handles the pinch & zoom detector's onScaleEnd event.
    	 * @param x position on X-axis of center of the zoom
    	 * @param y position on Y-axis of center of the zoom
    	 * @return whether this event is handled or not. If return true, the event will 
    	 * not be passed on to the PDFViewCtrl for other processing. 
    	 */
    	boolean onScaleEnd(float x, float y);

    	/**
    	 * Handles a page turn.
    	 * @param old_pg the page we turned from
    	 * @param new_pg the page we turned to
    	 */
    	void onPageTurning(int old_pg, int new_pg);

    	/**
    	 * Called after a confirmed single tap has been handled.
    	 */
    	void onPostSingleTapConfirmed();

    	/**
    	 * Handles props or candidates of annotation drawing
    	 * @param currentCanvas the canvas as being transformed and clipped accordingly
    	 * @param tfm the common matrix used for back transformation of the annotation
    	 */
    	void onDraw(Canvas currentCanvas, Matrix tfm);

        /**
         * Handles custom event initiated from anywhere outside to interact with ToolManager
         * @param data the object that has a specific meaning to this ToolManager
         */
        void onCustomEvent(Object data);

    	/**
    	 * Called when the control is closed.
    	 */
    	void onClose();

    	/**
    	 * Handles running events immediately after view has been laid out
    	 * @param changed whether size of view is changed
    	 * @param left left position of view
    	 * @param top top position of view
    	 * @param right right position of view
    	 * @param bottom bottom position of view
    	 */
    	void onLayout(boolean changed, int left, int top, int right, int bottom);

    	/**
    	 * Notify the ToolManager when rendering has finished
    	 */
    	void onRenderingFinished();

    	/**
    	 * Notify the ToolManager when the control is ready
    	 */
        void onControlReady();

    	/**
    	 * Called when the scroll view is scrolled.
    	 *
    	 * @param l Current horizontal scroll origin.
    	 * @param t Current vertical scroll origin.
    	 * @param oldl Previous horizontal scroll origin.
    	 * @param oldt Previous vertical scroll origin.
    	 */
    	public void onScrollChanged(int l, int t, int oldl, int oldt);

    	/**
    	 * Report the progress of a document loading event.
    	 */
    	void onDocumentDownloadEvent(int progress, int filesize, int page_number, int download_pages, String filename);    }

    /**
     * <code>PageChangeListener</code> (the interface) is a message handler
     * while page changes.
     */
    public interface PageChangeListener
    {
        /** Called when the page has changed. */
        void onPageChange(int old_page, int cur_page, int total_pages);
    }

    /**
    * <code>DocumentLoadListener</code> (the interface) is a response handler
    * once the document is loaded.
    */
    public interface DocumentLoadListener
    {
        /**
         * The PDFViewCtrl calls this method upon the completion of the loading of the document.
         */
        void onDocumentLoaded();
    }

    /**
    * <code>ErrorReportListener</code> (the interface) is a message handler
    * once the error message is received.
    */
    public interface ErrorReportListener
    {
        /*
         The PDFViewCtrl calls this method to report error message.
         \param msg contains all the detail of the error message.
         */
        public void onErrorReportEvent(String msg);
    }

    /**
     * <code>RenderingListener</code> (the interface) is a response handler
     * for the start and end of rendering.
     */
    public interface RenderingListener
    {
        /** Called when the view control begins rendering the document. */
        void onRenderingStarted();

        /** Called when the view control finishes rendering the document. */
        void onRenderingFinished();
    }

    /**
     * <code>DocumentDownloadListener</code> (the interface) is a response handler
     * while the document is partially downloaded.
     */
    public interface DocumentDownloadListener
    {
        /*
         The PDFNetViewer calls this method upon the process of document downloading.
         \param event_type the type of the event.
         \param progress indicates current progress.
         \param file_size document file size.
         \param page_number the total number of pages of the document.
         \param filename the filename of the document.
         */
        void onDownloadEvent(int event_type, int progress, int file_size, int page_number, String filename);
    }

    /**
     * <code>ThumbAsyncListener</code> (the interface) is a response handler
     * once a thumbnail is received.
     */
    public interface ThumbAsyncListener
    {
        /**
         * The PDFViewCtrl calls this method to report the received thumbnail.
         * \param pageNum page number of the thumbnail.
         * \param pixels thumbnail pixel buffer.
         * \param width width of the thumbnail.
         * \param height height of the thumbnail.
         */
        void onThumbReceived(int pageNum, int[] pixels, int width, int height);

    }

    /**
     * <code>TextSearchListener</code> (the interface) is a response handler
     * while text searching status (progress, complete etc) changes.
     */
    public interface TextSearchListener
    {
        /**
         * Called when text search process starts.
         */
        void onTextSearchStart();


        /**
         * Called while text search process upon progress change.
         */
        void onTextSearchProgress(int percent);


        /**
         * Called when text search process completes.
         * \param result_code the result of the search.
         */
        void onTextSearchEnd(int result_code);
    }

    /**
    * <code>Selection</code> (the class) represents the selected text on a page.
    */
    public static class Selection
    {   
        /**
         * Gets the page number of the selection.
         * @return the page number of the selection.
         */
        public int 	 getPageNum() { return PDFViewCtrl.SelectionGetPageNum(nativeHandle); } 

        /**
         * Gets the quad-points of the selection.
         * @return the quad points.
         */
        public double[] getQuads() { return PDFViewCtrl.SelectionGetQuads(nativeHandle); }

        /**
         * Gets the selection as Unicode text. For right-to-left languages the
         * brackets are mirrored and the bidirectional runs are reordered.
         * @return the selection as unicode text.
         */
        public String 	getAsUnicode() { 
        	String text = PDFViewCtrl.SelectionGetAsUnicode(nativeHandle);

        	// For right-to-left text, brackets are mirrored first and the bidi runs are then
        	// reordered.
        	if(pdfViewCtrl.getRightToLeftLanguage())
        	{
        		char text_ch[] = text.toCharArray();
                int i,len = text_ch.length;
                char text_flip[] = new char[len];
                for(i = 0; i < len; i++ )
                {
                	char ch = text_ch[i];

               		switch( ch )
            		{
            		case '(':
            			ch = ')';
            			break;
            		case ')':
            			ch = '(';
            			break;
            		case '{':
            			ch = '}';
            			break;
            		case '}':
            			ch = '{';
            			break;
            		case '[':
            			ch = ']';
            			break;
            		case ']':
            			ch = '[';
            			break;
            		}

                	text_flip[i] = ch;
                }

                String new_text_flip = new String(text_flip);
                Bidi bidi = new Bidi(new_text_flip, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
                String[] arString = new String[bidi.getRunCount()];
                byte[] arLevels = new byte[arString.length];
                for(i = 0; i < arLevels.length; ++i )
                {
                	int start = bidi.getRunStart(i);
                	int limit = bidi.getRunLimit(i);
                	int level = bidi.getRunLevel(i);

                	String subStr = new_text_flip.substring(start, limit);

                	arLevels[i] = (byte)level;
                	// Runs at level 0 or 2 are reversed, and runs at other levels, such as 1, keep
                	// their order. For example, a level-0 run "ab" becomes "ba".
                	if (level == 2 || level == 0)
                	{
                		subStr = new StringBuffer(subStr).reverse().toString();
                	}
                	arString[i] = subStr;
                }

                String result = "";
                // The runs are joined in their original logical order; only the text inside each run
                // may be reversed.
                for(i=0; i < arString.length; ++i)
                {
                	if(i == 0)
                	{
                		result = arString[i];
                	}
                	else
                	{
                		result += arString[i];
                	}
                }

               	text = result;       	
        	}   	
        	return text;
        }

        /**
         * Gets the selection as an HTML string.
         * @return the selection as HTML text.
         */
        public String 	getAsHtml() {
        	return PDFViewCtrl.SelectionGetAsHtml(nativeHandle); 
        }

        /**
         * The extra tag only selects this constructor. The owner argument is not stored.
         */
        Selection(PDFViewCtrl ctrl, long handle, Object owner, byte accessTag)
        {
        	this(ctrl, handle, owner);
        }

        private Selection(PDFViewCtrl ctrl, long handle, Object owner) 
    	{ 
        	pdfViewCtrl = ctrl;
        	nativeHandle = handle;
    	}

    	private PDFViewCtrl pdfViewCtrl;
        long nativeHandle;
    }
    /** 
     * <code>LinkInfo</code> (the class) contains properties of a Link.
     */
    public static class LinkInfo {

    	/**
    	 * Gets the URL of this link.
    	 * @return the URL of this link.
    	 */
    	public String getURL() { return mUrl; }

    	/**
    	 * Gets the Rectangle information of this link.
    	 * @return the Rectangle information of this link.
    	 */
    	public Rect getRect() {
    		Rect r = null;
    		// Returns null when the Rect cannot be built. A link that was never filled in gives the
    		// rectangle (0,0,0,0).
    		try { r = new Rect(mX1, mY1, mX2, mY2); } catch (PDFNetException e) {}
    		return r;
    	}

    	private LinkInfo() {}

    	private double mX1 = 0;
    	private double mX2 = 0;
    	private double mY1 = 0;
    	private double mY2 = 0;

    	private String mUrl = "";
    }
    /**
     * HTTPRequestOptions object contains the custom settings of the given HTTP request.
     * This class is used to override the default settings of the HTTP requests.
     */
    public static class HTTPRequestOptions
    {
        public HTTPRequestOptions()
        {
            try
            {
                // If creation fails, the error is only logged and requestDict stays null, so a later
                // addHeader call throws.
                objSet = new ObjSet();
                requestDict = objSet.createDict();
            }
            catch(PDFNetException e)
            {
                AppLog.println(System.err, "Error Occurred when creating HTTPRequestOptions.");
            }
        }

        /**
         * Add a HTTP header - this process is completed using an SDF dictionary.
         * Key is a string which will be added
         * Value is a string which will be associated with this key
         */
        public void addHeader(String key, String value)
        {
            // Putting the same key a second time replaces the earlier value in the dictionary.
            requestDict.putText(key, value);
        }

        Obj requestDict;
        private ObjSet objSet;
    }
    public static class PrivateDownloader {

    	protected PrivateDownloader() {}

    	/**
    	 * Reads the whole body. A negative expected length means reading to the end of the stream;
    	 * otherwise exactly that many bytes are read. For example, expected 20000 reads 8192, 8192 and
    	 * then 3616 bytes.
    	 */
    	private static byte[] readBody(InputStream in, long expected) throws IOException {
    		byte[] buf = new byte[8192];
    		ByteArrayOutputStream out = new ByteArrayOutputStream(
    				expected > 0 && expected < buf.length ? (int) expected : buf.length);
    		long remaining = expected;
    		while (expected < 0 || remaining > 0) {
    			int toRead = (expected < 0 || remaining > buf.length) ? buf.length : (int) remaining;
    			int n = in.read(buf, 0, toRead);
    			if (n < 0) {
    				// A stream that ends before the declared length throws, so a truncated body is
    				// never stored.
    				if (expected >= 0) {
    					throw new EOFException();
    				}
    				break;
    			}
    			out.write(buf, 0, n);
    			remaining -= n;
    		}
    		return out.toByteArray();
    	}

    	protected static void partDownloadRequested(long request_handle, long response_handle) {

            // Zero handles mean there are no request or response objects to work on.
            if(request_handle == 0 || response_handle == 0) {
                return;
            }

        	Boolean bGetMethod = false;
        	String error = "";
        	DataInputStream dataStream = null;

            Obj request = Obj.__Create(request_handle, null);
            Obj response = Obj.__Create(response_handle, null);

        	try {
    	    	Obj request_url = request.findObj("url");
    	    	if (request_url == null) {
    	    		return;
    	    	}
    	    	String url = request_url.getAsPDFText();

    	    	// convert the downloader to run the appropriate method type:
    	    	String method = request.findObj("method").getAsPDFText();

    	    	HttpClient httpclient = new DefaultHttpClient();
    	    	org.apache.http.client.methods.HttpRequestBase request_method;
    	    	// The method name is matched without regard to case. Only HEAD and GET are supported;
    	    	// any other method writes a message and returns without a status.
    	    	if(method.equalsIgnoreCase("head")) {
    	    		request_method = new org.apache.http.client.methods.HttpHead(url);
    	    	} else if(method.equalsIgnoreCase("get")) {
    	    		request_method = new org.apache.http.client.methods.HttpGet(url);
    	    		bGetMethod = true;
    	    	} else {
    	    		response.putString("message", "Unsupported HTTP Method called");
    	    		return;
    	    	}

    	    	// apply all of the custom headers (if there are any specified):
    	    	Obj headers = request.findObj("headers");
    	    	if (headers != null) {
    	    		DictIterator itr = headers.getDictIterator();
    	    		while (itr.hasNext()) {
    	    			request_method.setHeader(itr.key().getName(), itr.value().getAsPDFText());
    	    			itr.next();
    	    		}
    	    	}

    	    	// perform the request:
    	    	HttpResponse httpResponse = httpclient.execute(request_method);

    			// process the response object:
    			int http_code = httpResponse.getStatusLine().getStatusCode();
    			response.putNumber("status", http_code);

    			// copy the returned headers into the request's header dictionary:
    			HeaderIterator headerIterator = httpResponse.headerIterator();
    			while (headerIterator.hasNext()) {
    				Header header = headerIterator.nextHeader();
    				// Response headers are written into the request's "headers" dictionary. When the
    				// request had none, this throws, and the catch below turns that into status 400.
    				headers.putString(header.getName(), header.getValue());
    			}

    			if(bGetMethod) {
    				// set the payload response:
    				if (http_code == 200 || http_code == 206) {
    					HttpEntity entity = httpResponse.getEntity();
    					byte[] data;
    					if (entity != null) {
    						dataStream = new DataInputStream(entity.getContent());
    						data = readBody(dataStream, entity.getContentLength());
    						long len = data.length;

    						response.putString("response_body", data);
    						response.putNumber("response_length", len);
    					}
    				}
            	} 
    		} catch (Exception e) {
    			error = e.getMessage();
    			if (error != null) AppLog.e(PDFViewCtrl.className, error);
    		} finally {
    			if (dataStream != null) {
    				try {
    					dataStream.close();
    				} catch (Exception e) {
    					error = e.getMessage();
    					if (error != null) AppLog.e(PDFViewCtrl.className, error);
    				}
    			}
        		try {
        			// Any exception that has a message overwrites the status with 400 and records the
        			// message.
        			if(error != null && error.length() > 0) {
    	    			response.putNumber("status", 400);
        				response.putString("message", error);
        			}
        		} catch(Exception ex) {
    				error = ex.getMessage();
    				if (error != null) AppLog.e(PDFViewCtrl.className, ex.getMessage()+"\n"+error);
        		}
        	}
        }
    }
    /** 
     *  Container class for methods that are called from native code. 
     */
    static class RenderCallback {

    	private void CreateTileProc(PDFViewCtrl ctrl, int[] buf, 
    			int tile_x, int tile_y, 
    			int tile_w, int tile_h, 
    			int page, 
    			long def_pix_addr, boolean is_last,
                boolean new_page, 
                int tile_id, 
                boolean try_cache,
                int  cmp_width, int cmp_height,
                int  pg_x1, int pg_y1, int pg_x2,
                int canvas) 
    	{
    		// Tiles that arrive while purging are dropped before the render lock is taken.
    		if (viewCtrl.purging) {
    			return;
    		}

    		viewCtrl.renderLock.lock();

    		try {

    			// A canvas value of 0 means a page tile goes to the tile cache; any other value means
    			// a snapshot for that canvas.
    			if(canvas == 0) {
    				if(try_cache) {
    					soldebex.PDF.f.a ci = viewCtrl.tileCache.a(page);
    					// The canvas geometry is stored again only when it changed or was never set.
    					if(ci == null || ci.b != cmp_width || ci.c != cmp_height || ci.d != pg_x1  
    							|| ci.e != pg_y1 || ci.f != pg_x2) {
    						viewCtrl.tileCache.a(page, cmp_width, cmp_height, pg_x1, pg_y1, pg_x2);
    					}
    				}

    				viewCtrl.tileCache.addTile(page, def_pix_addr, tile_x, tile_y, tile_w, tile_h, buf);

    				// After the last tile, the page bitmap is rebuilt under its own lock and the
    				// thumbnail handler is notified. Every tile with tile_id 0 triggers a redraw.
    				if (tile_id == 0) {
    					if (is_last) {
    						viewCtrl.pageBitmapLock.lock();
    						if(viewCtrl.pageBitmap != null) {
    							viewCtrl.pageBitmap.recycle();
    							viewCtrl.pageBitmap = null;
    						}
    						viewCtrl.updatePageBitmap(0);
    						viewCtrl.pageBitmapLock.unlock();

    						viewCtrl.thumbHandler.sendEmptyMessage(1);
    						viewCtrl.tileCache.onPageComplete();
    					}
    					viewCtrl.postInvalidate();
    				}
    			}
    			else {
    				viewCtrl.snapshotCache.addSnapshot(canvas, tile_w, tile_h, buf);
    			}

    		}
    		catch (Exception e) {
    		}
    		catch (OutOfMemoryError e) {
    			// On running out of memory, bitmaps are recycled and the tile is dropped.
    			viewCtrl.bitmapRecycler.a();
    		}
    		finally {
    			viewCtrl.renderLock.unlock();
    		}
    	}

    	private void RemoveTileProc(int page, long user_defined_addr, int canvas) {
    		// Invalidate the selected tile.

    		viewCtrl.renderLock.lock();

    		try {
    			if (canvas == 0) {
    				if (viewCtrl.tileCache.isDestroyed()) {
    					// nothing to remove once the tile cache is gone
    					return;

    				}

    				// A negative page and address clears everything. A positive page with a negative
    				// address clears that page. Non-negative values for both remove one tile. Page 0
    				// with a negative address matches none of these.
    				if (page < 0 && user_defined_addr < 0) {
    					viewCtrl.tileCache.removeAll();
    				}
    				else if (page > 0 && user_defined_addr < 0) {
    					viewCtrl.tileCache.removePage(page);
    				}
    				else if (page >= 0 && user_defined_addr >= 0) {
    					viewCtrl.tileCache.removeTile(page, user_defined_addr);
    				}
    			}
    			else {
    				viewCtrl.snapshotCache.removeSnapshot(canvas);
    			}

    		}
    		finally {
    			viewCtrl.renderLock.unlock();
    		}
    	}

    	private void RenderBegin(PDFViewCtrl ctrl, boolean update_ui) {
    		// Cancel the pending render task:
    		if (viewCtrl.renderTask != null) {
    			viewCtrl.renderTask.a();
    			viewCtrl.renderTask = null;
    		}

    		// Progressive tiles are scheduled only when not scaling. Any earlier task is cancelled
    		// first, so at most one is pending.
    		if (!viewCtrl.scaling && viewCtrl.progressiveRendering) {
    			viewCtrl.renderTask = new i(viewCtrl, 
    					viewCtrl.progressiveTileWidth, 
    					viewCtrl.progressiveTileHeight);
    		}

    		// Message 0 on delayHandler marks rendering start and 1 marks the end; both are sent only
    		// when a rendering listener is set.
    		if(update_ui && viewCtrl.renderingListener != null) {
    			viewCtrl.delayHandler.sendEmptyMessage(0);
    		}
    	}

    	private void RenderEnd(boolean update_ui) {
            if(viewCtrl.renderTask != null) {
                viewCtrl.renderTask.a();
                viewCtrl.renderTask = null;
            }

            if(update_ui && viewCtrl.renderingListener != null) {
            	viewCtrl.delayHandler.sendEmptyMessage(1);
            }
    	}

    	private void OnRequestRenderInWorkerThreadCallback() {
    	}

    	private void FindTextProcCallback(boolean result_code, long text_search)
    	{
    		Thread.yield();

    		// Results are passed to handlers as Message objects rather than handled on the calling
    		// thread.
    		Message msg = new Message();
    		msg.setTarget(viewCtrl.viewHandler);
    		Selection sel = new Selection(viewCtrl, text_search, viewCtrl, (byte) 0);
    		Vector<Object> la = new Vector<Object>();
    		la.add(result_code);
    		la.add(sel);
    		msg.obj = la;
    		msg.sendToTarget();
    	}

    	private void PartDownloadedProcCallback(int type, long _this, 
    			int progress, int filesize, String filename,
    			PDFViewCtrl pv)
    	{
    		Thread.yield();

    		Message msg = new Message();
    		msg.setTarget(viewCtrl.delayedHandler);
    		Vector<Object> ja = new Vector<Object>();
    		ja.add(type);
    		ja.add(_this);
    		ja.add(progress);
    		ja.add(filesize);
    		ja.add(filename);
    		msg.obj = ja;
    		msg.sendToTarget();
    	}

    	private void ErrorReportProcCallback(String msg)
    	{
    		Thread.yield();

    		Message m = new Message();
    		m.setTarget(viewCtrl.repaintHandler);
    		Vector<Object> ma = new Vector<Object>();
    		ma.add(msg);
    		m.obj = ma;
    		m.sendToTarget();

    	}

    	private void ThumbAsyncHandlerProc(int pageNum, boolean sucessful, int[] pixels, int width, int height)
    	{
    		Thread.yield();

    		Message m = new Message();
    		m.setTarget(viewCtrl.loadHandler);

    		// A failed thumbnail sends no message at all.
    		if (sucessful)
    		{
    			Vector<Object> ma = new Vector<Object>();
    			ma.add(pageNum);
    			ma.add(pixels);
    			ma.add(width);
    			ma.add(height);
    			m.obj = ma;
    			m.sendToTarget();
    		}
    	}

    	final PDFViewCtrl viewCtrl;
    	RenderCallback(PDFViewCtrl parent)
    	{
    		viewCtrl = parent;
    	}
    }
    /**
     * Posts page-change events on the handler's thread; holds the view only weakly so a queued message
     * cannot keep it alive.
     */
    static final class b extends Handler {
        private final WeakReference<PDFViewCtrl> a;

        public b(PDFViewCtrl viewCtrl) {
            a = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            // This can be null if the reference is no longer valid (already GC'd)
            PDFViewCtrl viewCtrl = a.get();
            if (viewCtrl == null || viewCtrl.pageChangeListener == null) return;

            viewCtrl.currentPage = viewCtrl.getCurrentPage();

            // Pages HAVE NOT CHANGED!!!
            if (viewCtrl.anchorPage == viewCtrl.currentPage && viewCtrl.pageTurnState != -1 && viewCtrl.pageTurnState != 1)
                return;

            // Pages HAVE CHANGED!!!
            // Remember previous anchor page before turning pages
            if (viewCtrl.anchorPage != viewCtrl.currentPage && viewCtrl.pageTurnState == 2)
                viewCtrl.pageTurnState = 1;
            int prevAnchor = viewCtrl.anchorPage;
            viewCtrl.anchorPage = viewCtrl.currentPage;
            // State -1 reports once with the old page for both arguments and moves to 0; state 1
            // reports the new page and moves to 2.
            switch (viewCtrl.pageTurnState) {
                case -1:
                    viewCtrl.pageChangeListener.onPageChange(prevAnchor, prevAnchor, -1);
                    viewCtrl.pageTurnState = 0;
                    break;

                case 0:
                    viewCtrl.pageChangeListener.onPageChange(prevAnchor, viewCtrl.currentPage, 0);
                    break;

                case 1:
                    viewCtrl.pageTurnState = 2;
                    viewCtrl.pageChangeListener.onPageChange(viewCtrl.currentPage, viewCtrl.currentPage, 1);
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Password prompt for an encrypted document; d counts the attempts since the last call to
     * a(PDFDoc).
     */
    static final class c extends AlertDialog {
        // Tries the entered password; gives up after the third wrong attempt
        static void access$3100(c dialog) {
            // The count goes up before the check, so the third failure is the one that closes the
            // dialog.
            dialog.d++;
            String password = dialog.b.getText().toString();
            try {
                // With no document set there is nothing to unlock, so the dialog just closes.
                if (dialog.c != null) {
                    if (dialog.c.initStdSecurityHandler(password)) {
                        dialog.dismiss();
                        dialog.a.setDocHelper(dialog.c, false);
                    } else {
                        // The field is cleared after each wrong password so the next attempt starts
                        // empty.
                        dialog.b.setText("");
                        // Checks for exactly 3; if d passed 3 without closing, the dialog would stay
                        // open.
                        if (dialog.d == 3) {
                            dialog.dismiss();
                            Toast toast = Toast.makeText(dialog.getContext(), "Opening document failed - incorrect password.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                dialog.dismiss();
                Toast toast = Toast.makeText(dialog.getContext(), "Opening document failed - unknown reason.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        public c(final PDFViewCtrl viewCtrl, Context context) {
            super(context);
            this.a = viewCtrl;

            setTitle("Password");

            b = new EditText(context);
            b.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            b.setSingleLine();
            b.setTransformationMethod(new PasswordTransformationMethod());
            b.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;
                    // event is null for IME actions, so the key code is read only when an event is present.
                    if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE ||
                            ((event != null) && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        access$3100(c.this);

                        result = true;
                    }
                    return result;
                }
            });
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public final void onShow(DialogInterface dlg) {
                    // The button exists only after show, so it cannot be wired in the constructor.
                    Button posButton = viewCtrl.passwordDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if(posButton != null) {
                        posButton.setOnClickListener(new View.OnClickListener() {
                            // Runs the password attempt when the positive button is clicked.
                            @Override
                            public final void onClick(View view) {
                                access$3100(c.this);
                            }
                        });
                    }
                }
            });

            setView(b, 8, 8, 8, 8);

            setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                // Empty on purpose: the real OK handling is attached in onShow.
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                }
            });

            setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                // Empty: AlertDialog already dismisses itself on a negative button click.
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        /**
         * Sets the document to unlock and resets the attempt count; call this before each show.
         */
        public final void a(PDFDoc doc) {
            c = doc;
            d = 0;
        }

        @Override
        public final void show() {
            // Clear whatever is in the password field
            b.setText("");

            // Call super
            super.show();
        }

        final PDFViewCtrl a;
        int d = 0;
        EditText b;
        PDFDoc c = null;
    }
    /**
     * Delivers the document-loaded callback on the handler's thread; the weak reference lets the view
     * be collected.
     */
    static final class d extends Handler {
        private final WeakReference<PDFViewCtrl> a;

        public d(PDFViewCtrl viewCtrl) {
            a = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            // This can be null if the reference is no longer valid (already GC'd)
            PDFViewCtrl viewCtrl = a.get();
            if (viewCtrl == null) return;

            // Check that listener is still looking for events
            if (viewCtrl.documentLoadListener != null && viewCtrl.docLoaded) {
                viewCtrl.docLoaded = false;
                viewCtrl.documentLoadListener.onDocumentLoaded();
            }
        }
    }
    /**
     * Handles download progress messages; msg.obj is a Vector of type, doc, progress, max and reason,
     * in that order.
     */
    static final class e extends Handler {
        private final WeakReference<PDFViewCtrl> a;

        public e(PDFViewCtrl viewCtrl) {
            a = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            // This can be null if the reference is no longer valid (already GC'd)
            PDFViewCtrl viewCtrl = a.get();
            if (viewCtrl == null) return;

            Vector e = (Vector) msg.obj;
            int type = ((Integer) e.elementAt(0)).intValue();
            long doc = ((Long) e.elementAt(1)).longValue();
            int progressStatus = ((Integer) e.elementAt(2)).intValue();
            int max = ((Integer) e.elementAt(3)).intValue();
            String reason = (String) e.elementAt(4);
            // Type 5 is always handled; the other types go on only when e(doc) accepts the document.
            boolean updateViewCtrl = (type == 5) || viewCtrl.isCorrectDownloadDoc(doc);
            if (updateViewCtrl) {
                if (type == 0) {
                    // bi is kept at most bj, so listeners never get a count above the total.
                    viewCtrl.openGeneration += 1;
                    if (viewCtrl.openGeneration > viewCtrl.pageCount)
                        viewCtrl.openGeneration = viewCtrl.pageCount;
                    viewCtrl.updateDownloadPage(doc, progressStatus, max);
                } else if (type == 1)
                    viewCtrl.downloaderUpdateThumb(doc, progressStatus, max);
                else if (type == 2)
                {
                }
                else if (type == 3)
                    viewCtrl.downloaderUpdateOutline(doc);
                else if (type == 4)
                    viewCtrl.downloaderFinishedDownload(doc);
                else if (type == 5) {
                }
                else if (type == 6) {
                    viewCtrl.downloaderOpened(doc);
                    // A failure here is logged, and the other listeners are still notified.
                    try {
                        viewCtrl.onUrlDocumentOpened();
                    } catch (PDFNetException e1) {
                        AppLog.printStackTrace(e1);
                    }
                }

                // Type 6 is not sent to the listeners.
                if (((type == 0) || (type == 4) || (type == 2) || (type == 1) || (type == 3) || (type == 5)) && (viewCtrl.documentDownloadListener != null)) {
                    viewCtrl.documentDownloadListener.onDownloadEvent(type, progressStatus, viewCtrl.openGeneration, viewCtrl.pageCount, reason);
                }
                if (((type == 0) || (type == 4) || (type == 2) || (type == 1) || (type == 3) || (type == 5)) && (viewCtrl.toolManager != null)) {
                    viewCtrl.toolManager.onDocumentDownloadEvent(type, progressStatus, viewCtrl.openGeneration, viewCtrl.pageCount, reason);
                }

                // At most one delayed message 0 is queued, so bursts of events share one follow-up 200
                // ms later.
                if (!viewCtrl.renderHandler.hasMessages(0)) {
                    viewCtrl.renderHandler.sendEmptyMessageDelayed(0, 200L);
                }
            }
        }
    }
    /**
     * Passes an error reason, the first element of the Vector in msg.obj, to the error listener.
     */
    static final class f extends Handler {
        private final WeakReference<PDFViewCtrl> a;

        public f(PDFViewCtrl viewCtrl) {
            a = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            // This can be null if the reference is no longer valid (already GC'd)
            PDFViewCtrl viewCtrl = a.get();
            if (viewCtrl == null || viewCtrl.errorReportListener == null) return;

            Vector errorData = (Vector) msg.obj;
            String reason = (String)errorData.elementAt(0);
            viewCtrl.errorReportListener.onErrorReportEvent(reason);
        }
    }
    /**
     * Ends a text search; msg.obj holds a Boolean found flag and the matching Selection.
     */
    static final class g extends Handler {
        private final WeakReference<PDFViewCtrl> a;

        public g(PDFViewCtrl viewCtrl) {
            a = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            // This can be null if the reference is no longer valid (already GC'd)
            PDFViewCtrl viewCtrl = a.get();
            if (viewCtrl == null) return;

            Vector m = (Vector) msg.obj;
            boolean found = ((Boolean) m.elementAt(0)).booleanValue();
            Selection frfSelection = (Selection) m.elementAt(1);
            synchronized (this) {
                viewCtrl.textSearchRunning = false;
            }
            if (viewCtrl.searchThread != null) {
                // Busy-waits on the UI thread until the search thread finishes.
                while (viewCtrl.searchThread.isAlive())
                    ;
            }
            // Clears pending message 0 on bH once the search is over.
            viewCtrl.pdfDrawHandler.removeMessages(0);
            if (!found) {
                boolean temp_textSearchCanceled = false;
                boolean temp_textSearchUpward = false;
                // Reads and resets the cancel and upward flags together so one end code is chosen from
                // a consistent pair.
                synchronized (this) {
                    if (viewCtrl.textSearchCanceled) {
                        viewCtrl.textSearchCanceled = false;
                        temp_textSearchCanceled = true;
                    }
                    if (viewCtrl.textSearchUpward) {
                        viewCtrl.textSearchUpward = false;
                        temp_textSearchUpward = true;
                    }
                }
                if (viewCtrl.textSearchListener != null) {
                    // End codes: -1 cancelled, 2 upward, 0 not found, 1 found.
                    if (temp_textSearchCanceled) {
                        viewCtrl.textSearchListener.onTextSearchEnd(-1);
                    } else if (temp_textSearchUpward) {
                        viewCtrl.textSearchListener.onTextSearchEnd(2);
                    } else {
                        viewCtrl.textSearchListener.onTextSearchEnd(0);
                    }
                }
            } else {
                viewCtrl.selectWithSelection(frfSelection);

                // In non-continuous modes the layout is rebuilt under lock e before scrolling to the
                // match.
                if (!viewCtrl.isContinuousPagePresentationMode(viewCtrl.pagePresentationMode)) {
                    viewCtrl.renderLock.lock();
                    viewCtrl.refreshCellLayout();
                    viewCtrl.renderLock.unlock();
                }
                viewCtrl.scrollTo(viewCtrl.getScrollOffsetX(), viewCtrl.getScrollOffsetY());
                viewCtrl.invalidate();
                if (viewCtrl.textSearchListener != null)
                    viewCtrl.textSearchListener.onTextSearchEnd(1);
            }
        }
    }
    /**
     * Delivers a delayed long-press to the view using the stored event G.
     */
    static final class h extends Handler {
        private final WeakReference<PDFViewCtrl> a;

        public h(PDFViewCtrl viewCtrl) {
            a = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            // This can be null if the reference is no longer valid (already GC'd)
            PDFViewCtrl viewCtrl = a.get();
            if (viewCtrl == null) return;

            viewCtrl.onLongPress(viewCtrl.lastDownEvent);
            // F is set only on API 18 and above.
            if (Build.VERSION.SDK_INT >= 18) {
                viewCtrl.paused = true;
            }
        }
    }
    /**
     * Runs a repeating timer task on the Timer's own thread, not the UI thread; a() stops it.
     */
    static final class i {
        final PDFViewCtrl a;
        private Timer b;
        public i(PDFViewCtrl viewCtrl, long delay, long period) {
            this.a = viewCtrl;
            b = new Timer();
            a r = new a(i.this);
            b.schedule(r, delay, period);
        }
        public final void a() {
            b.cancel();
        }

        /**
         * Frees bitmap k under lock f, then calls access$13500 after the lock is released.
         */
        static final class a extends TimerTask {
            private i a;
            a(i owner) {
                this.a = owner;
            }
            @Override
            public final void run() {
                a.a.pageBitmapLock.lock();
                if (a.a.pageBitmap != null) {
                    // The reference is cleared right after recycle so no one can draw the freed bitmap.
                    a.a.pageBitmap.recycle();
                    a.a.pageBitmap = null;
                }
                a.a.cachedPage = 0;
                a.a.pageBitmapLock.unlock();
                a.a.doProgressiveRender();
            }
        }
    }
    /**
     * Page slider for the non-continuous modes. This stand-in never slides: a page turn goes
     * through the page navigation methods, so the flags keep their resting values.
     */
    static final class j {
        final PDFViewCtrl v;
        // sliding, touch down
        boolean a;
        boolean b;
        // page rects of the next and previous canvas
        double[] c;
        double[] e;
        // slide offset in pixels
        int l;
        // slide speed and the threshold it has to pass
        float n;
        float q = 1;
        // gap between neighbouring canvases
        double o;
        // target page
        int u;
        boolean bScrollToPosition;
        boolean pinching;
        final WeakHandler A;

        j(PDFViewCtrl viewCtrl) {
            v = viewCtrl;
            A = new WeakHandler(this);
        }

        // A touch (down, fling or up) with the given speed.
        void a(MotionEvent e, float speed) {
            n = 0;
        }

        // A move while sliding.
        void a(MotionEvent e) {
        }

        static void access$3100(j slider, boolean sliding) {
            slider.a = sliding;
        }

        static void access$3700(j slider, boolean scrollToPosition) {
            slider.bScrollToPosition = scrollToPosition;
        }

        static void access$4400(j slider, boolean pinching) {
            slider.pinching = pinching;
        }
    }

    static final class WeakHandler extends Handler {

    	public WeakHandler(j pageSlider) {
    		ref = new WeakReference<j>(pageSlider);
    	}

    	private final WeakReference<j> ref;

    	@Override
    	public final void handleMessage(Message msg) {
    		// The page slider is held weakly; once it is collected, messages stop.
    		j pageSlider = ref.get();
    		if(pageSlider != null && pageSlider.bScrollToPosition) {
    			// The message is reposted while scrolling to position is still requested, which makes
    			// a repeating loop with no delay.
    			sendEmptyMessage(0);
    		}
    	}
    }
    /**
     * Frees the snapshot bitmaps when memory runs short.
     */
    static final class k {
        private final WeakReference<PDFViewCtrl> v;

        k(PDFViewCtrl viewCtrl) {
            v = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        void a() {
            PDFViewCtrl viewCtrl = v.get();
            if (viewCtrl == null) return;
            viewCtrl.pageBitmapLock.lock();
            try {
                if (viewCtrl.pageBitmap != null) {
                    viewCtrl.pageBitmap.recycle();
                    viewCtrl.pageBitmap = null;
                }
                viewCtrl.cachedPage = 0;
            } finally {
                viewCtrl.pageBitmapLock.unlock();
            }
        }
    }

    /**
     * Tells the rendering listener that rendering started (message 0) or finished (message 1).
     */
    static final class l extends Handler {
        private final WeakReference<PDFViewCtrl> v;

        l(PDFViewCtrl viewCtrl) {
            v = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl viewCtrl = v.get();
            if (viewCtrl == null || viewCtrl.renderingListener == null) return;
            if (msg.what == 0) {
                viewCtrl.renderingListener.onRenderingStarted();
            } else {
                viewCtrl.renderingListener.onRenderingFinished();
                if (viewCtrl.toolManager != null) {
                    viewCtrl.toolManager.onRenderingFinished();
                }
            }
        }
    }

    /**
     * Thumbnail events: message 0 after thumbnails are set up, 1 after a page completes. Nothing
     * is waiting on them without a renderer.
     */
    static final class m extends Handler {
        m(PDFViewCtrl viewCtrl) {
        }
    }

    /**
     * Runs after a confirmed single tap has been handled.
     */
    static final class n extends Handler {
        private final WeakReference<PDFViewCtrl> v;

        n(PDFViewCtrl viewCtrl) {
            v = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl viewCtrl = v.get();
            if (viewCtrl != null && viewCtrl.toolManager != null) {
                viewCtrl.toolManager.onPostSingleTapConfirmed();
            }
        }
    }

    /**
     * Ends a pinch that sent no further events.
     */
    static final class o extends Handler {
        private final WeakReference<PDFViewCtrl> v;

        o(PDFViewCtrl viewCtrl) {
            v = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl viewCtrl = v.get();
            if (viewCtrl == null) return;
            viewCtrl.scaling = false;
            viewCtrl.requestRendering();
            viewCtrl.invalidate();
        }
    }

    /**
     * Tells the text search listener how far the search has got.
     */
    static final class p extends Handler {
        private final WeakReference<PDFViewCtrl> v;

        p(PDFViewCtrl viewCtrl) {
            v = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl viewCtrl = v.get();
            if (viewCtrl != null && viewCtrl.textSearchRunning && viewCtrl.textSearchListener != null) {
                viewCtrl.textSearchListener.onTextSearchProgress((int) viewCtrl.getFindTextProgress());
            }
        }
    }

    /**
     * Hands a received thumbnail, a Vector of page, pixels, width and height, to the listener.
     */
    static final class q extends Handler {
        private final WeakReference<PDFViewCtrl> v;

        q(PDFViewCtrl viewCtrl) {
            v = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl viewCtrl = v.get();
            if (viewCtrl == null || viewCtrl.thumbAsyncListener == null) return;
            Vector thumb = (Vector) msg.obj;
            viewCtrl.thumbAsyncListener.onThumbReceived((Integer) thumb.elementAt(0),
                    (int[]) thumb.elementAt(1), (Integer) thumb.elementAt(2),
                    (Integer) thumb.elementAt(3));
        }
    }

    /**
     * Hands the posted custom event to the tool manager.
     */
    static final class r extends Handler {
        private final WeakReference<PDFViewCtrl> v;

        r(PDFViewCtrl viewCtrl) {
            v = new WeakReference<PDFViewCtrl>(viewCtrl);
        }

        @Override
        public final void handleMessage(Message msg) {
            PDFViewCtrl viewCtrl = v.get();
            if (viewCtrl != null && viewCtrl.toolManager != null) {
                viewCtrl.toolManager.onCustomEvent(viewCtrl.customEvent);
            }
        }
    }
}
