package nl.telvevel.ibabsandroid.ui;

import android.net.Uri;
import android.os.AsyncTask;

import com.valmelix.transformer.wrapper.FPFile;

/**
 * Deletes the temporary file the fragment handed to a mail app.
 */
class DeleteFileTask extends AsyncTask<Void, Void, Void> {
    final DocumentPdfFragment fragment;
    private final Uri fileUri;

    DeleteFileTask(DocumentPdfFragment fragment) {
        this.fragment = fragment;
        // Captured now, so the file deleted is the one current when the task was made, even if
        // tempFileUri changes meanwhile.
        this.fileUri = fragment.tempFileUri;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (fileUri != null) {
            new FPFile(fileUri.getPath()).delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A reference comparison: a newer URI set during the delete is kept, not cleared.
        if (fragment.tempFileUri == fileUri) {
            fragment.tempFileUri = null;
        }
    }
}
