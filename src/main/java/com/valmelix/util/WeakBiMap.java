package com.valmelix.util;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Two weak maps hold both directions. Each map holds its own key weakly and the other side only
 * through a WeakReference, so neither map keeps either object alive.
 */
public class WeakBiMap {
    private WeakHashMap forward = new WeakHashMap();
    private WeakHashMap reverse = new WeakHashMap();

    /**
     * Creates a two way mapping between key and
     * value.
     * <br>
     * If a mapping already exists for key it will
     * be overwritten.
     * <br>
     * If key and/or value are garbage collected
     * The mapping is cleared.
     *
     * @param key  a key to bind to value
     * @param value  a value to bind to key
     */
    public void bind(Object key, Object value) {
        // Null keys and values are ignored, since WeakHashMap would otherwise store them under its
        // single null key.
        if((key == null) || (value == null))
            return;
        //Create weak references
        WeakReference old = (WeakReference) forward.put(key, new WeakReference(value));
        Object oldValue = (old == null) ? null : old.get();
        if((oldValue != null) && (lookup(reverse, oldValue) == key))
            reverse.remove(oldValue);
        reverse.put(value, new WeakReference(key));
    }

    //Generification for lookup methods
    private static Object lookup(WeakHashMap fromMap, Object key) {
        //Get weak ref to target
        WeakReference weak = (WeakReference) fromMap.get(key);
        //Start null
        Object target = null;
        if(weak != null) { //Check if a mapping exists
            target = weak.get(); //Grab the target
            // The referent was collected while the key is still reachable, so the dead entry is
            // dropped and the next lookup misses without reading the reference again.
            if(target == null) {
                //Null target, a mapping should no longer exist
                fromMap.remove(key); //Remove dead mapping
            }
        }
        //Return target, null if not found or null if GC'd
        return target;
    }

    /**
     * @param key  a key to find the value of
     * @return the value pointed to by key
     */
    public Object getByKey(Object key) {
        // Returns null when nothing is bound or the bound value was collected.
        return lookup(forward, key);
    }

    /**
     * @param value  a value to find the key of
     * @return the key pointing to value
     */
    public Object getByValue(Object value) {
        return lookup(reverse, value);
    }
}
