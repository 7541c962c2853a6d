/*
 * Hashes the joined string parts as UTF-8 and returns the digest as lowercase hex, with SHA-1 and
 * SHA-256 variants.
 */
package nl.telvevel.ibabsandroid.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	
	private static String toHex(byte[] bytes) {
	    StringBuilder sb = new StringBuilder();
	    for (byte byteVal : bytes) {
	        // Each byte gives two digits, e.g. -1 becomes 'ff', so SHA-1 yields 40 characters and
	        // SHA-256 yields 64.
	        sb.append(String.format("%02x", byteVal));
	    }
	    return sb.toString();
	}
	
	private static String digest(String algorithm, String... parts) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        
        // Parts are joined with no separator, so ('ab','c') and ('a','bc') give the same hash.
        for (String part : parts) {
        	sb.append(part);
        }
        
		byte[] bytes = sb.toString().getBytes("UTF-8");
		
	    MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
	    
	    return toHex(messageDigest.digest(bytes));
	}

	public static String sha1(String... parts) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return digest("SHA-1", parts);
	}
	
	
	public static String sha256(String... parts) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		return digest("SHA-256", parts);
	}
}
