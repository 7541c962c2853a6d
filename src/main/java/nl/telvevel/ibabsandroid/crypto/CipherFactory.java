/*
 * Creates initialised AES ciphers in CBC mode with PKCS5 padding for the encrypting and decrypting
 * streams. It also holds the buffer size that both streams use to wrap their underlying stream.
 */
package nl.telvevel.ibabsandroid.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherFactory {
    
    static int bufferSize = 1024 * 1024; // 1MB
    
    /**
     * Returns a new cipher on each call. The key must be 16, 24 or 32 bytes and the IV 16 bytes,
     * otherwise init throws.
     */
    static Cipher createCipher(int cipherMode, byte[] byteKey, byte[] byteInitVector) 
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException { 

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        
        Key key = new SecretKeySpec(byteKey, "AES");
        
        AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(byteInitVector); 

        cipher.init(cipherMode, key, algorithmParameterSpec);
        
        return cipher;
    }
    
   
}
