/*
 * Stand-in for the PDF engine's tool manager (the engine's tools library can't be had): receives
 * the viewer's touch events and hands them to the current tool; the tools create, change and
 * remove annotations in the document and report that to the AnnotationModificationListener;
 * after an add the manager returns to its default tool.
 * Modes as the app uses them: 1 pan (default), 7 ink, 8 sticky note, 12 free text,
 * 17 underline, 18 highlight.
 */
package soldebex.PDF.Tools;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import soldebex.PDF.Annot;
import soldebex.PDF.PDFViewCtrl;

public class ToolManager implements PDFViewCtrl.ToolManager {
    public static final int e_pan = 1;
    public static final int e_ink_create = 7;
    public static final int e_text_annot_create = 8;
    public static final int e_text_create = 12;
    public static final int e_text_underline = 17;
    public static final int e_text_highlight = 18;

    /** Listener told about annotations the tools add, change or remove. */
    public interface AnnotationModificationListener {
        void annotationAdded(Annot annot, int page);

        void annotationModified(Annot annot, int page);

        void annotationRemoved(Annot annot, int page);
    }

    /** A tool: gets the viewer's events while it is the current one. */
    public abstract static class Tool {
        protected final ToolManager mToolManager;
        protected final PDFViewCtrl mPDFView;

        protected Tool(ToolManager toolManager) {
            mToolManager = toolManager;
            mPDFView = toolManager.mPDFView;
        }

        public abstract int getMode();

        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onMove(MotionEvent e1, MotionEvent e2, float x, float y) {
            return false;
        }

        public boolean onUp(MotionEvent e, int priorEvent) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        public boolean onLongPress(MotionEvent e) {
            return false;
        }

        public void onDraw(Canvas canvas, Matrix tfm) {
        }

        public void onClose() {
        }
    }

    final PDFViewCtrl mPDFView;
    private Tool mTool;
    private AnnotationModificationListener mListener;
    private boolean mBuiltInPanModeToolbarEnabled = true;

    public ToolManager(PDFViewCtrl pdfViewCtrl) {
        mPDFView = pdfViewCtrl;
        mTool = createDefaultTool();
    }

    public void setAnnotationModificationListener(AnnotationModificationListener listener) {
        mListener = listener;
    }

    public Tool getTool() {
        return mTool;
    }

    public void setTool(Tool tool) {
        if (mTool != null && mTool != tool) {
            mTool.onClose();
        }
        mTool = tool;
        mPDFView.invalidate();
    }

    public Tool createDefaultTool() {
        return new Pan(this);
    }

    public Tool createTool(int mode, Tool previousTool) {
        switch (mode) {
            case e_ink_create:
                return new FreehandCreate(this);
            case e_text_annot_create:
                return new StickyNoteCreate(this);
            case e_text_create:
                return new FreeTextCreate(this);
            case e_text_underline:
            case e_text_highlight:
                return new TextMarkupCreate(this, mode);
            default:
                return new Pan(this);
        }
    }

    public void setBuiltInPanModeToolbarEnable(boolean enabled) {
        mBuiltInPanModeToolbarEnabled = enabled;
    }

    boolean isBuiltInPanModeToolbarEnabled() {
        return mBuiltInPanModeToolbarEnabled;
    }

    void raiseAnnotationAddedEvent(Annot annot, int page) {
        mPDFView.update(annot, page);
        setTool(createDefaultTool());
        if (mListener != null) {
            mListener.annotationAdded(annot, page);
        }
    }

    void raiseAnnotationModifiedEvent(Annot annot, int page) {
        mPDFView.update(annot, page);
        if (mListener != null) {
            mListener.annotationModified(annot, page);
        }
    }

    void raiseAnnotationRemovedEvent(Annot annot, int page) {
        if (mListener != null) {
            mListener.annotationRemoved(annot, page);
        }
        mPDFView.update(true);
    }

    // PDFViewCtrl.ToolManager: the viewer's events go to the current tool.

    public void onSetDoc() {
    }

    public boolean onDown(MotionEvent e) {
        return mTool.onDown(e);
    }

    public boolean onUp(MotionEvent e, int priorEvent) {
        return mTool.onUp(e, priorEvent);
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return mTool.onSingleTapConfirmed(e);
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    public void onDoubleTapEnd(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onLongPress(MotionEvent e) {
        return mTool.onLongPress(e);
    }

    public boolean onShowPress(MotionEvent e) {
        return false;
    }

    public boolean onFlingStop() {
        return false;
    }

    public boolean onMove(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return mTool.onMove(e1, e2, distanceX, distanceY);
    }

    public boolean onScale(float x, float y) {
        return false;
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public boolean onScaleBegin(float x, float y) {
        return false;
    }

    public boolean onScaleEnd(float x, float y) {
        return false;
    }

    public void onPageTurning(int oldPage, int newPage) {
    }

    public void onPostSingleTapConfirmed() {
    }

    public void onDraw(Canvas canvas, Matrix tfm) {
        mTool.onDraw(canvas, tfm);
    }

    public void onCustomEvent(Object data) {
    }

    public void onClose() {
        mTool.onClose();
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public void onRenderingFinished() {
    }

    public void onControlReady() {
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    public void onDocumentDownloadEvent(int type, int progress, int downloaded, int total, String message) {
    }
}
