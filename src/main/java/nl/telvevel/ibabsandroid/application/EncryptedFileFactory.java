/*
 * File factory whose streams encrypt on write and decrypt on read. fileFor maps paths straight to
 * FPFile, and openInput and openOutput wrap a file in DecryptingInputStream or
 * EncryptingOutputStream, all with the one key and IV given at construction.
 */
package nl.telvevel.ibabsandroid.application;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import com.valmelix.transformer.wrapper.FPFile;

import nl.telvevel.ibabsandroid.crypto.DecryptingInputStream;
import nl.telvevel.ibabsandroid.crypto.EncryptingOutputStream;

public class EncryptedFileFactory implements FileFactory {
    /**
     * The arrays are kept as passed, not copied, so later changes by the caller affect every
     * stream opened afterwards.
     */
    private byte[] cacheKey;
    private byte[] cacheIv;

    public EncryptedFileFactory(byte[] cacheKey, byte[] cacheIv) {
        this.cacheKey = cacheKey;
        this.cacheIv = cacheIv;
    }

    @Override
    public FPFile fileFor(String basePath, String path) {
        return new FPFile(basePath, path);
    }

    @Override
    public FPFile fileFor(String path) {
        return new FPFile(path);
    }

    @Override
    public InputStream openInput(FPFile path) throws FileNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return new DecryptingInputStream(path, this.cacheKey, this.cacheIv);
    }

    @Override
    public OutputStream openOutput(FPFile path) throws FileNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return new EncryptingOutputStream(path, this.cacheKey, this.cacheIv);
    }
}
