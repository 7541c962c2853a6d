/*
 * Part of the tools stand-in (the engine's tools library can't be had): a drag over text selects
 * it; on lifting the finger the selected text gets a highlight (mode 18) or an underline (mode
 * 17) annotation with the selection's quadrilaterals.
 */
package soldebex.PDF.Tools;

import android.view.MotionEvent;

import soldebex.PDF.ColorPt;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.PDFViewCtrl;
import soldebex.PDF.Page;
import soldebex.PDF.Point;
import soldebex.PDF.QuadPoint;
import soldebex.PDF.Rect;
import soldebex.PDF.Annots.Highlight;
import soldebex.PDF.Annots.TextMarkup;
import soldebex.PDF.Annots.Underline;

class TextMarkupCreate extends ToolManager.Tool {
    private final int mMode;
    private float mStartX;
    private float mStartY;
    private boolean mDown;

    TextMarkupCreate(ToolManager toolManager, int mode) {
        super(toolManager);
        mMode = mode;
    }

    @Override
    public int getMode() {
        return mMode;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mStartX = e.getX();
        mStartY = e.getY();
        mDown = true;
        mPDFView.clearSelection();
        return true;
    }

    @Override
    public boolean onMove(MotionEvent e1, MotionEvent e2, float x, float y) {
        if (!mDown) {
            return false;
        }
        mPDFView.select(mStartX, mStartY, e2.getX(), e2.getY());
        mPDFView.invalidate();
        return true;
    }

    @Override
    public boolean onUp(MotionEvent e, int priorEvent) {
        if (!mDown) {
            return false;
        }
        mDown = false;
        if (!mPDFView.select(mStartX, mStartY, e.getX(), e.getY()) || !mPDFView.hasSelection()) {
            return false;
        }
        int pageNum = mPDFView.getSelectionBeginPage();
        PDFViewCtrl.Selection sel = mPDFView.getSelection(pageNum);
        double[] quads = sel.getQuads();
        if (quads == null || quads.length < 8) {
            mPDFView.clearSelection();
            return false;
        }
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
        for (int i = 0; i + 1 < quads.length; i += 2) {
            x1 = Math.min(x1, quads[i]);
            x2 = Math.max(x2, quads[i]);
            y1 = Math.min(y1, quads[i + 1]);
            y2 = Math.max(y2, quads[i + 1]);
        }
        PDFDoc doc = mPDFView.getDoc();
        Page page = doc.getPage(pageNum);
        Rect rect = new Rect(x1, y1, x2, y2);
        TextMarkup markup;
        if (mMode == ToolManager.e_text_highlight) {
            markup = Highlight.create(doc.getSDFDoc(), rect);
            markup.setColor(new ColorPt(1, 1, 0), 3);
        } else {
            markup = Underline.create(doc.getSDFDoc(), rect);
            markup.setColor(new ColorPt(0, 0, 1), 3);
        }
        for (int q = 0; q < quads.length / 8; q++) {
            int o = q * 8;
            markup.setQuadPoint(q, new QuadPoint(new Point(quads[o], quads[o + 1]),
                    new Point(quads[o + 2], quads[o + 3]), new Point(quads[o + 4], quads[o + 5]),
                    new Point(quads[o + 6], quads[o + 7])));
        }
        markup.setContents(sel.getAsUnicode());
        page.annotPushBack(markup);
        markup.refreshAppearance();
        // The listener reads the selected text, so the selection is cleared only afterwards.
        mToolManager.raiseAnnotationAddedEvent(markup, pageNum);
        mPDFView.clearSelection();
        return true;
    }

    @Override
    public void onClose() {
        mDown = false;
    }
}
