/*
 * Part of the tools stand-in (the engine's tools library can't be had): a tap on a page asks for
 * a text and puts it there as a free text annotation.
 */
package soldebex.PDF.Tools;

import android.view.MotionEvent;

import com.dravanix.ResourceIds;

import soldebex.PDF.Annot;
import soldebex.PDF.ColorPt;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.Page;
import soldebex.PDF.Rect;
import soldebex.PDF.Annots.FreeText;

class FreeTextCreate extends ToolManager.Tool {
    private static final double FONT_SIZE = 12;

    FreeTextCreate(ToolManager toolManager) {
        super(toolManager);
    }

    @Override
    public int getMode() {
        return ToolManager.e_text_create;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        final int pageNum = mPDFView.getPageNumberFromScreenPt(e.getX(), e.getY());
        if (pageNum < 1) {
            return false;
        }
        final double[] pt = mPDFView.convScreenPtToPagePt(e.getX(), e.getY(), pageNum);
        TextInputDialog.show(mPDFView.getContext(), ResourceIds.tools_qm_free_text, "",
                new TextInputDialog.Callback() {
                    @Override
                    public void onText(String text) {
                        if (text.length() == 0) {
                            return;
                        }
                        PDFDoc doc = mPDFView.getDoc();
                        Page page = doc.getPage(pageNum);
                        // One line of text, about half the font size wide per character.
                        double width = Math.max(40, text.length() * FONT_SIZE * 0.6 + 8);
                        FreeText ft = FreeText.create(doc.getSDFDoc(),
                                new Rect(pt[0], pt[1] - FONT_SIZE * 2, pt[0] + width, pt[1]));
                        ft.setContents(text);
                        ft.setFontSize(FONT_SIZE);
                        ft.setTextColor(new ColorPt(1, 0, 0), 3);
                        ft.setBorderStyle(new Annot.BorderStyle(Annot.BorderStyle.e_solid, 1, 0, 0));
                        page.annotPushBack(ft);
                        ft.refreshAppearance();
                        mToolManager.raiseAnnotationAddedEvent(ft, pageNum);
                    }
                });
        return true;
    }
}
