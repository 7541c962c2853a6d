/*
 * Cache-file abstraction: implementations resolve paths to FPFile and open read and write streams
 * on them. The crypto exceptions in the stream signatures let an implementation such as
 * EncryptedFileFactory wrap files in ciphers.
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

public interface FileFactory {
    FPFile fileFor(String path);

    FPFile fileFor(String basePath, String path);

    InputStream openInput(FPFile path) throws FileNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException;

    OutputStream openOutput(FPFile path) throws FileNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException;
}
