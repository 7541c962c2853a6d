package nl.telvevel.ibabsandroid.task;

/**
 * Single-method callback delivering a typed result.
 */
public interface Callback2<T> {
    public void onResult(T result);
}
