/*
 * Reads AES-decrypted plaintext from a file, or from any stream that EncryptingOutputStream wrote
 * with the same key and IV. The source is buffered in 1MB chunks and decrypted as it is read, and
 * the padding is stripped at the end of input.
 */
package nl.telvevel.ibabsandroid.crypto;

import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.FPFileInputStream;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

public class DecryptingInputStream extends CipherInputStream {

    public DecryptingInputStream(FPFile fpFile, byte[] byteKey, byte[] byteInitVector) 
            throws FileNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException { 
        // The file constructor only opens the file and delegates, so both paths share the same
        // cipher setup.
        this(new FPFileInputStream.DirectFileInputStream(fpFile), byteKey, byteInitVector);
    }

    public DecryptingInputStream(InputStream inputStream, byte[] byteKey, byte[] byteInitVector) 
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        super(new BufferedInputStream(inputStream, CipherFactory.bufferSize), CipherFactory.createCipher(Cipher.DECRYPT_MODE, byteKey, byteInitVector));
    }
}
