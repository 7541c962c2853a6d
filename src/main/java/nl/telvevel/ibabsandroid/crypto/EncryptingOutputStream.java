/*
 * Writes AES-encrypted data to a file or to any stream through a 1MB buffer, for
 * DecryptingInputStream to read back with the same key and IV.
 */
package nl.telvevel.ibabsandroid.crypto;

import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.RandomAccessOutputStream;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public class EncryptingOutputStream extends CipherOutputStream {

    public EncryptingOutputStream(FPFile fpFile, byte[] byteKey, byte[] byteInitVector)
            throws FileNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The file constructor opens the file output and delegates to the stream constructor.
        this(new RandomAccessOutputStream.FileOutput(fpFile), byteKey, byteInitVector);
    }

    public EncryptingOutputStream(OutputStream outputStream, byte[] byteKey, byte[] byteInitVector)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException { 
        // The final padded block is written only on close, which also flushes the buffer. With
        // this padding, 20 bytes of plaintext become 32 bytes of ciphertext, and 16 bytes also
        // become 32.
        super(new BufferedOutputStream(outputStream, CipherFactory.bufferSize), CipherFactory.createCipher(Cipher.ENCRYPT_MODE, byteKey, byteInitVector));
    }
}
