package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import java.util.List;

/**
 * Shares the own annotations of the fragment's document: params are the user ids and the group
 * ids.
 */
class ShareAnnotationsTask extends AsyncTask<List<String>, Void, Void> {
    final DocumentPdfFragment fragment;

    ShareAnnotationsTask(DocumentPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(List<String>... params) {
        // Both params are needed: params[0] is the user ids, params[1] the group ids.
        fragment.document.shareAnnotations(params[0], params[1]);
        return null;
    }
}
