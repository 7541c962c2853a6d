package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;
import android.view.View;

import java.io.InputStream;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * Fetches the document's content (downloaded once, then read from the cache) in the background
 * and opens it in the fragment's viewer. A cancelled load hands nothing over.
 */
class LoadDocumentStreamTask extends AsyncTask<Document, Void, InputStream> {
    final DocumentPdfFragment fragment;

    LoadDocumentStreamTask(DocumentPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        // A progress bar that does not exist yet is simply skipped.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected InputStream doInBackground(Document... params) {
        return App.getAppComponent().getDocumentStream(params[0]);
    }

    @Override
    protected void onPostExecute(InputStream stream) {
        // The bar is hidden before the isAdded check, so it does not stay visible when the
        // fragment has gone.
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        if (fragment.isAdded()) {
            // The stream, which can be null, is handed over only while the fragment is added.
            fragment.loadDocument(stream);
        }
    }
}
