package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.domain.annotation.Annotation;
import nl.telvevel.ibabsandroid.ui.model.ReactivateButtonsEvent;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/**
 * Replaces an annotation of the fragment's document: params are the previous annotation (null
 * when it was not known) and the changed one.
 */
class UpdateAnnotationTask extends AsyncTask<Annotation, Void, Void> {
    final DocumentPdfFragment fragment;

    UpdateAnnotationTask(DocumentPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Annotation... params) {
        fragment.document.updateAnnotation(params[0], params[1]);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Posted after every update, so the PDF toolbar is enabled again even when nothing
        // changed.
        EventBusHolder.getBus().post(new ReactivateButtonsEvent());
    }
}
