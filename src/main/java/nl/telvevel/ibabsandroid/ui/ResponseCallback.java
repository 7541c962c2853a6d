/*
 * Receives the result of a RequestTask, called on the main thread.
 */
package nl.telvevel.ibabsandroid.ui;

public interface ResponseCallback<T> {
	public void onResponse(T response);
}
