/*
 * A single-method callback for delivering a result. JsonRequestTask calls it on the main thread.
 */
package nl.telvevel.ibabsandroid.network.push;

public interface ResponseCallback<T> {
    public void onResponse(T response);
}
