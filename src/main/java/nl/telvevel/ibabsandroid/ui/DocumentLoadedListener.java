package nl.telvevel.ibabsandroid.ui;

import soldebex.PDF.PDFViewCtrl;

/**
 * Goes to the page that was shown before, once the viewer has loaded the document.
 */
class DocumentLoadedListener implements PDFViewCtrl.DocumentLoadListener {
    final DocumentPdfFragment fragment;

    DocumentLoadedListener(DocumentPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDocumentLoaded() {
        // Runs only once the viewer has the document, so the remembered currentPage is applied to
        // loaded pages.
        fragment.pdfViewCtrl.setCurrentPage(fragment.currentPage);
    }
}
