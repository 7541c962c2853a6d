/*
 * Part of the tools stand-in (the engine's tools library can't be had): draws with the finger;
 * each stroke becomes an ink annotation on the touched page.
 */
package soldebex.PDF.Tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import soldebex.PDF.Annot;
import soldebex.PDF.ColorPt;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.Page;
import soldebex.PDF.Point;
import soldebex.PDF.Rect;
import soldebex.PDF.Annots.Ink;

class FreehandCreate extends ToolManager.Tool {
    private static final double THICKNESS = 2;

    private final List<Point> mPoints = new ArrayList<Point>();
    private final Path mScreenPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPage = -1;

    FreehandCreate(ToolManager toolManager) {
        super(toolManager);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(3);
    }

    @Override
    public int getMode() {
        return ToolManager.e_ink_create;
    }

    private void addPoint(MotionEvent e) {
        double[] pt = mPDFView.convScreenPtToPagePt(e.getX(), e.getY(), mPage);
        mPoints.add(new Point(pt[0], pt[1]));
        if (mPoints.size() == 1) {
            mScreenPath.moveTo(e.getX() + mPDFView.getScrollX(), e.getY() + mPDFView.getScrollY());
        } else {
            mScreenPath.lineTo(e.getX() + mPDFView.getScrollX(), e.getY() + mPDFView.getScrollY());
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mPoints.clear();
        mScreenPath.reset();
        mPage = mPDFView.getPageNumberFromScreenPt(e.getX(), e.getY());
        if (mPage < 1) {
            return false;
        }
        addPoint(e);
        return true;
    }

    @Override
    public boolean onMove(MotionEvent e1, MotionEvent e2, float x, float y) {
        if (mPage < 1) {
            return false;
        }
        addPoint(e2);
        mPDFView.invalidate();
        return true;
    }

    @Override
    public boolean onUp(MotionEvent e, int priorEvent) {
        if (mPage < 1 || mPoints.isEmpty()) {
            return false;
        }
        addPoint(e);
        int pageNum = mPage;
        mPage = -1;
        double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
        for (Point p : mPoints) {
            x1 = Math.min(x1, p.x);
            y1 = Math.min(y1, p.y);
            x2 = Math.max(x2, p.x);
            y2 = Math.max(y2, p.y);
        }
        PDFDoc doc = mPDFView.getDoc();
        Page page = doc.getPage(pageNum);
        Ink ink = Ink.create(doc.getSDFDoc(), new Rect(x1 - THICKNESS, y1 - THICKNESS, x2 + THICKNESS, y2 + THICKNESS));
        for (int i = 0; i < mPoints.size(); i++) {
            ink.setPoint(0, i, mPoints.get(i));
        }
        ink.setColor(new ColorPt(1, 0, 0), 3);
        Annot.BorderStyle bs = ink.getBorderStyle();
        bs.setWidth(THICKNESS);
        ink.setBorderStyle(bs);
        page.annotPushBack(ink);
        ink.refreshAppearance();
        mPoints.clear();
        mScreenPath.reset();
        mToolManager.raiseAnnotationAddedEvent(ink, pageNum);
        return true;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix tfm) {
        if (!mPoints.isEmpty()) {
            canvas.drawPath(mScreenPath, mPaint);
        }
    }

    @Override
    public void onClose() {
        mPoints.clear();
        mScreenPath.reset();
        mPage = -1;
    }
}
