package com.elrero.opensslwrapper;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and HMAC primitives for the encrypted file store. Every call returns false instead of
 * throwing when the operation fails (a GCM tag mismatch included).
 */
public final class CryptoProvider {

  /** How much of the 16-byte IV buffer a GCM operation uses: 12 bytes or all 16. */
  public enum IV_LENGTH_VERSION {
    /**
     * GCM reads only iv[0..12), however long the iv array is; an array shorter than 12 bytes makes
     * the call return false.
     */
    DEFAULT_IV_LENGTH,
    /**
     * GCM uses the whole iv array, so the array's length is the IV length.
     */
    VARIABLE_IV_LENGTH
  }

  private static final int GCM_TAG_BITS = 128;
  private static final int DEFAULT_GCM_IV_LENGTH = 12;

  /**
   * Made lazily by initCipher. After cleanCipher drops it, the next generateRandomNumber makes a
   * new one.
   */
  private static SecureRandom random;

  private CryptoProvider() {
  }

  public static synchronized void initCipher() {
    if (random == null) {
      random = new SecureRandom();
    }
  }

  public static synchronized void cleanCipher() {
    random = null;
  }

  public static void generateRandomNumber(byte[] out) {
    // Called on every use because cleanCipher may have dropped the generator since the last call.
    initCipher();
    random.nextBytes(out);
  }

  public static boolean encryptCBCNoPadding(byte[] key, byte[] iv, byte[] in, byte[] out) {
    return cbc(Cipher.ENCRYPT_MODE, key, iv, in, out);
  }

  public static boolean decryptCBCNoPadding(byte[] key, byte[] iv, byte[] in, byte[] out) {
    return cbc(Cipher.DECRYPT_MODE, key, iv, in, out);
  }

  /**
   * With NoPadding, in.length must be a multiple of 16 and out must hold in.length bytes from
   * index 0. The key must be 16, 24 or 32 bytes, and iv at least 16. Any breach returns false.
   */
  private static boolean cbc(int mode, byte[] key, byte[] iv, byte[] in, byte[] out) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
      cipher.doFinal(in, 0, in.length, out, 0);
      return true;
    } catch (GeneralSecurityException | RuntimeException e) {
      return false;
    }
  }

  /** Encrypts plain into cipherOut (same length) and writes the 16-byte tag into tagOut. */
  public static boolean encryptGCM(IV_LENGTH_VERSION version, byte[] key, byte[] iv, byte[] plain,
      byte[] tagOut, byte[] cipherOut) {
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), gcmSpec(version, iv));
      // The result is the ciphertext followed by the tag. For example, 100 plain bytes give 116
      // sealed bytes: the first 100 go to cipherOut and the last 16 to tagOut.
      byte[] sealed = cipher.doFinal(plain);
      int tagLength = GCM_TAG_BITS / 8;
      System.arraycopy(sealed, 0, cipherOut, 0, sealed.length - tagLength);
      System.arraycopy(sealed, sealed.length - tagLength, tagOut, 0, tagLength);
      return true;
    } catch (GeneralSecurityException | RuntimeException e) {
      return false;
    }
  }

  /** Decrypts cipherText with its 16-byte tag into plainOut; false when the tag does not match. */
  public static boolean decryptGCM(IV_LENGTH_VERSION version, byte[] key, byte[] iv,
      byte[] cipherText, byte[] tag, byte[] plainOut) {
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), gcmSpec(version, iv));
      // The cipher expects the tag after the ciphertext, so the two are joined into one buffer. A
      // tag mismatch throws, so false is returned and plainOut is left unwritten.
      byte[] sealed = Arrays.copyOf(cipherText, cipherText.length + tag.length);
      System.arraycopy(tag, 0, sealed, cipherText.length, tag.length);
      byte[] plain = cipher.doFinal(sealed);
      System.arraycopy(plain, 0, plainOut, 0, plain.length);
      return true;
    } catch (GeneralSecurityException | RuntimeException e) {
      return false;
    }
  }

  private static GCMParameterSpec gcmSpec(IV_LENGTH_VERSION version, byte[] iv) {
    int length = version == IV_LENGTH_VERSION.DEFAULT_IV_LENGTH ? DEFAULT_GCM_IV_LENGTH : iv.length;
    return new GCMParameterSpec(GCM_TAG_BITS, iv, 0, length);
  }

  /** HMAC-SHA256 of data[offset, offset + length) under key, written into the start of out. */
  public static boolean hmacRaw(byte[] key, byte[] data, int offset, int length, byte[] out) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      mac.update(data, offset, length);
      byte[] result = mac.doFinal();
      // HMAC-SHA256 gives 32 bytes. A shorter out gets the first out.length bytes; a longer out
      // keeps its tail as it was.
      System.arraycopy(result, 0, out, 0, Math.min(out.length, result.length));
      return true;
    } catch (GeneralSecurityException | RuntimeException e) {
      return false;
    }
  }
}
