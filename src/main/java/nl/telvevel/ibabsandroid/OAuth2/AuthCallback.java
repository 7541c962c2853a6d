/*
 * Single-method listener through which an asynchronous task hands back its result.
 */
package nl.telvevel.ibabsandroid.OAuth2;

public interface AuthCallback<T> {
    public void onResult(T arg);
}
