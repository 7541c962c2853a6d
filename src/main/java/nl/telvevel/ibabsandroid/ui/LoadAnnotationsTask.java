package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.domain.annotation.DocumentAnnotations;
import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * Loads the document's annotations (own and shared) and shows the own ones on the pages.
 */
class LoadAnnotationsTask extends AsyncTask<Document, Void, DocumentAnnotations> {
    final DocumentPdfFragment fragment;

    LoadAnnotationsTask(DocumentPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected DocumentAnnotations doInBackground(Document... params) {
        // Fetching the annotations runs here, off the main thread.
        return params[0].getDocumentAnnotations();
    }

    @Override
    protected void onPostExecute(DocumentAnnotations annotations) {
        // A null result or a detached fragment leaves the fragment's annotations and pages
        // unchanged.
        if (annotations != null && fragment.isAdded()) {
            fragment.documentAnnotations = annotations;
            fragment.showAnnotations(annotations.getAnnotations());
        }
    }
}
