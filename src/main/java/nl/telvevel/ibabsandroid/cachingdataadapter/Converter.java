/*
 * One-method function from P to T; getStream passes an output stream and expects a success flag.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter;

public interface Converter<T, P> {
    T convert(P value);
}
