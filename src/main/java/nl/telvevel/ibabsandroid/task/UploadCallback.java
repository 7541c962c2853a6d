/*
 * Receives an upload's result. FileUploadTask calls it on the main thread after the upload ends.
 */
package nl.telvevel.ibabsandroid.task;

public interface UploadCallback<T> {
    public void onResult(T result);
}
