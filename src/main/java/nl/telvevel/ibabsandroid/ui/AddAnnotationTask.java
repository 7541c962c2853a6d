package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.ui.model.ReactivateButtonsEvent;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/**
 * Stores an annotation made in the viewer with the fragment's document.
 */
class AddAnnotationTask extends AsyncTask<Annotation, Void, Void> {
    final DocumentPdfFragment fragment;

    AddAnnotationTask(DocumentPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Annotation... params) {
        // Only the first annotation is used; executing with no argument throws
        // ArrayIndexOutOfBoundsException.
        fragment.document.addAnnotation(params[0], false);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after the annotation is stored, so the buttons come back only
        // then.
        EventBusHolder.getBus().post(new ReactivateButtonsEvent());
    }
}
