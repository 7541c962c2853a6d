/*
 * Loads the document for a push off the main thread and then posts its notification.
 * PushResponseHandler starts it with the notification's unique id as the only parameter, and the
 * folder repository looks that id up. Back on the main thread, a found document gives a document
 * notification and finish(true); a null result drops the push with finish(false).
 */
package nl.telvevel.ibabsandroid.network.push;

import android.os.AsyncTask;

import timber.log.Timber;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;

class FetchDocumentTask extends AsyncTask<String, Void, Document> {
    final PushResponseHandler parent;

    FetchDocumentTask(PushResponseHandler owner) {
        this.parent = owner;
    }

    @Override
    protected Document doInBackground(String... params) {
        return fetchDocument(params);
    }

    @Override
    protected void onPostExecute(Document document) {
        showDocument(document);
    }

    protected Document fetchDocument(String... params) {
        // Only params[0] is read, so the task has to be started with at least one parameter.
        return App.getInstance().getRepositoryProvider().getFolderRepository().findById(params[0]);
    }

    protected void showDocument(Document document) {
        if (document == null) {
            Timber.w("Fetching document failed.");
            this.parent.receiver.finish(false);
        } else {
            this.parent.receiver.showNotification(this.parent.context, this.parent.extras.getString("gcm.notification.title"), this.parent.extras.getString("gcm.notification.body"), null,
                    document, "show_document");
            this.parent.receiver.finish(true);
        }
    }
}
