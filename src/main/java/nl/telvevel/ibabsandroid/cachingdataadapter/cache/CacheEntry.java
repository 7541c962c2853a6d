package nl.telvevel.ibabsandroid.cachingdataadapter.cache;

import java.io.Serializable;
import java.util.Date;

/*
    A cached value together with the date it was stored or last changed.
 */
public class CacheEntry<T extends Serializable> {

    private Date timestamp;
    private Object value;

    public T getValue() {
        return (T)this.value;
    }

    /*
        The seconds since a document was added to the cache, or last changed.
     */
    public long getAgeSeconds(){
        Date now = new Date();
        // Age in whole seconds, truncated toward zero: 1999 ms gives 1. A timestamp in the future
        // gives a negative age.
        long diff = now.getTime() - timestamp.getTime();
        long seconds = diff / 1000;
        return seconds;
    }

    /*
        Check if the current age is older than the given seconds
     */
    public Boolean isOlderThan(long seconds){
        // Strictly greater: an entry exactly 60 seconds old is not older than 60.
        return seconds < getAgeSeconds();
    }

    public CacheEntry(Object value){
        this(value, new Date());
    }

    public CacheEntry(Object value, Date timestamp){
        this.timestamp = timestamp;
        this.value = value;
    }
}
