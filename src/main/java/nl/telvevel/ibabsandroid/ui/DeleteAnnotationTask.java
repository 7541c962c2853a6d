package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.ui.model.ReactivateButtonsEvent;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/**
 * Removes an annotation from the fragment's document.
 */
class DeleteAnnotationTask extends AsyncTask<Annotation, Void, Void> {
    final DocumentPdfFragment fragment;

    DeleteAnnotationTask(DocumentPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Annotation... params) {
        // Only the first annotation is used; executing with no argument throws
        // ArrayIndexOutOfBoundsException.
        fragment.document.deleteAnnotation(params[0]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after the delete, so the buttons come back only then.
        EventBusHolder.getBus().post(new ReactivateButtonsEvent());
    }
}
