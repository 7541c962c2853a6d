/*
 * Part of the tools stand-in (the engine's tools library can't be had): a tap on a page asks for
 * the note's text and puts a sticky note (with its popup) there.
 */
package soldebex.PDF.Tools;

import android.view.MotionEvent;

import com.dravanix.ResourceIds;

import soldebex.PDF.ColorPt;
import soldebex.PDF.PDFDoc;
import soldebex.PDF.Page;
import soldebex.PDF.Point;
import soldebex.PDF.Rect;
import soldebex.PDF.Annots.Popup;
import soldebex.PDF.Annots.Text;

class StickyNoteCreate extends ToolManager.Tool {
    StickyNoteCreate(ToolManager toolManager) {
        super(toolManager);
    }

    @Override
    public int getMode() {
        return ToolManager.e_text_annot_create;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        final int pageNum = mPDFView.getPageNumberFromScreenPt(e.getX(), e.getY());
        if (pageNum < 1) {
            return false;
        }
        final double[] pt = mPDFView.convScreenPtToPagePt(e.getX(), e.getY(), pageNum);
        TextInputDialog.show(mPDFView.getContext(), ResourceIds.tools_qm_sticky_note, "",
                new TextInputDialog.Callback() {
                    @Override
                    public void onText(String text) {
                        PDFDoc doc = mPDFView.getDoc();
                        Page page = doc.getPage(pageNum);
                        // The note's icon hangs down from the tapped point.
                        Text note = Text.create(doc.getSDFDoc(), new Point(pt[0], pt[1]), text);
                        note.setColor(new ColorPt(1, 1, 0), 3);
                        note.setIcon(0);
                        Popup popup = Popup.create(doc.getSDFDoc(),
                                new Rect(pt[0] + 20, pt[1] - 100, pt[0] + 200, pt[1]));
                        popup.setParent(note);
                        note.setPopup(popup);
                        page.annotPushBack(note);
                        note.refreshAppearance();
                        mToolManager.raiseAnnotationAddedEvent(note, pageNum);
                    }
                });
        return true;
    }
}
