package com.valmelix.locksmith;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.valmelix.logger.AppLog;

public final class SignatureChecker {
	private SignatureChecker() {
		//Not instantiable
	}
	
	private static final String TAG = "FPSig";
	
	/**
	 * Queries PackageManager to see if a signature is correct for
	 *   LockSmith.
	 * @param context A context to get the LockSmith signature from.
	 * @param signature The signature to compare with LockSmith's
	 *   signature.
	 * @return Whether the signature matches LockSmith's signatures.
	 */
	public static boolean hasLockSmithSignature(Context context, Signature signature) {
    	try {
			// GET_SIGNATURES fills in the signatures array of the returned PackageInfo.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(
							"com.valmelix.locksmith",
							PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			// Only a package signed by exactly one signature can match. Zero or several signatures
			// give false.
			switch(signatures.length) {
			case 1:
				return signatures[0].equals(signature);
			}
		} catch (PackageManager.NameNotFoundException e) {
			//LockSmith is not installed
			AppLog.debug(TAG, "LockSmith signature could not be retrieved");
		}
    	return false;
    }
}
