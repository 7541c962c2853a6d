/*
 * Contract for a keyed store of CacheEntry values. put and get move whole entries, exists checks a
 * key, and openInput and openOutput give raw streams for the same keys. setSubPath changes the
 * scope that later keys resolve in.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public interface Cache {
    void put(String filename, CacheEntry entry) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException;
    void setSubPath(String subPath);
    Boolean exists(String filename);
    CacheEntry get(String filename) throws IOException, ClassNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException;

    InputStream openInput(String filename);
    OutputStream openOutput(String filename);
}
