/*
 * Part of the tools stand-in (the engine's tools library can't be had): the default tool. The
 * viewer scrolls and zooms by itself; a long press on an annotation offers to delete it or to edit
 * its text. The search bar and the navigation bar are plain dialogs: one searches the document
 * for the entered text, the other goes to the entered page.
 */
package soldebex.PDF.Tools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.dravanix.ResourceIds;

import soldebex.PDF.Annot;
import soldebex.PDF.Page;

public class Pan extends ToolManager.Tool {
    public Pan(ToolManager toolManager) {
        super(toolManager);
    }

    @Override
    public int getMode() {
        return ToolManager.e_pan;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        final Annot annot = mPDFView.getAnnotationAt((int) e.getX(), (int) e.getY());
        if (annot == null || annot.__GetHandle() == 0 || annot.getPage() == null) {
            return false;
        }
        String[] items = {mPDFView.getContext().getString(ResourceIds.tools_qm_delete),
                mPDFView.getContext().getString(ResourceIds.tools_qm_note)};
        new AlertDialog.Builder(mPDFView.getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            delete(annot);
                        } else {
                            editContents(annot);
                        }
                    }
                })
                .show();
        return true;
    }

    private void delete(Annot annot) {
        Page page = annot.getPage();
        int pageNum = page.getIndex();
        for (int i = page.getNumAnnots() - 1; i >= 0; i--) {
            if (page.getAnnot(i).__GetHandle() == annot.__GetHandle()) {
                page.annotRemove(i);
                mToolManager.raiseAnnotationRemovedEvent(annot, pageNum);
                return;
            }
        }
    }

    private void editContents(final Annot annot) {
        TextInputDialog.show(mPDFView.getContext(), ResourceIds.tools_qm_note, annot.getContents(),
                new TextInputDialog.Callback() {
                    @Override
                    public void onText(String text) {
                        annot.setContents(text);
                        annot.refreshAppearance();
                        mToolManager.raiseAnnotationModifiedEvent(annot, annot.getPage().getIndex());
                    }
                });
    }

    /** The text of the last search from the search bar. */
    private String mLastSearch;

    /**
     * Asks for a text and searches the document for it: a new text from the top, the text of the
     * last search from its match on.
     */
    public void showSearchBar() {
        TextInputDialog.show(mPDFView.getContext(), ResourceIds.tools_dialog_textsearch_title, "",
                new TextInputDialog.Callback() {
                    @Override
                    public void onText(String text) {
                        if (!text.equalsIgnoreCase(mLastSearch)) {
                            mPDFView.clearSelection();
                        }
                        mLastSearch = text;
                        mPDFView.findText(text, false, false, false, false);
                    }
                });
    }

    /** Asks for a page number and goes to that page. */
    public void showNavigationBar() {
        TextInputDialog.show(mPDFView.getContext(), ResourceIds.tools_misc_pagerange,
                Integer.toString(mPDFView.getCurrentPage()), new TextInputDialog.Callback() {
                    @Override
                    public void onText(String text) {
                        try {
                            mPDFView.setCurrentPage(Integer.parseInt(text.trim()));
                        } catch (NumberFormatException ex) {
                            // not a page number: stay
                        }
                    }
                });
    }
}
