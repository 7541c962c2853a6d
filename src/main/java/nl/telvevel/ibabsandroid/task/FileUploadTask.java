/*
 * Uploads one file with its parameter map through the REST session's uploadFile command in the
 * background. When the upload ends, the boolean result goes to the optional callback. An
 * UploadFinishedEvent is then posted on the shared event bus whatever the result, so listeners
 * hear of failed uploads too.
 */
package nl.telvevel.ibabsandroid.task;

import android.os.AsyncTask;

import com.valmelix.transformer.wrapper.FPFile;

import java.util.Map;

import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.ui.model.UploadFinishedEvent;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

public class FileUploadTask extends AsyncTask<Void, Void, Boolean> {
    UploadCallback<Boolean> callback;
    private FPFile wrapper;
    private Map<String, Object> params;

    public FileUploadTask(FPFile wrapper, Map<String, Object> params, UploadCallback<Boolean> callback) {
        super();
        this.wrapper = wrapper;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return upload(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyResult(result);
    }

    protected void notifyResult(Boolean result) {
        // A null callback is allowed, in which case only the event is posted.
        if (callback != null) {
            callback.onResult(result);
        }
        if (EventBusHolder.getBus() != null) {
            EventBusHolder.getBus().post(new UploadFinishedEvent());
        }
    }

    protected Boolean upload(Void... params) {
        return RestSession.getInstance().executeCommandAsync("uploadFile", wrapper, this.params);
    }
}
