package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;

/**
 * Goes to the page of the annotation tapped in the annotation list and closes the list.
 * Annotation page numbers count from 0, viewer pages from 1.
 */
class PageJumpClickListener implements AdapterView.OnItemClickListener {
    final DocumentPdfFragment fragment;
    final List<Annotation> annotations;
    final AlertDialog dialog;

    PageJumpClickListener(DocumentPdfFragment fragment, List<Annotation> annotations, AlertDialog dialog) {
        this.fragment = fragment;
        this.annotations = annotations;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Annotation pages count from 0, so an annotation on page 4 opens viewer page 5.
        fragment.pdfViewCtrl.setCurrentPage(annotations.get(position).getPageNumber() + 1);
        // The list closes after the jump so the page is visible.
        dialog.dismiss();
    }
}
