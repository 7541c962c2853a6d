/*
 * Acts as a short-lived relay activity: on creation it verifies package signatures, takes one
 * intent or an array of intents from its launch intent's extras, requires each to name a component
 * in this application's package, starts them through the LockSmithWrapper checked start methods,
 * and finishes. Each failed check throws a RuntimeException out of onCreate; a non-Intent array
 * element or a launcher intent outside the task root finishes without starting anything.
 */
package com.valmelix.transformer.wrapper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Parcelable;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.SignatureChecker;
import com.valmelix.logger.AppLog;

public class FPTrampolineActivity extends Activity {

	/**
	 * Extra holding the options bundle, read only on the multi-intent path.
	 */
	public final static String OPTIONS_KEY = "FPOptions";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any extra is read, so a signature failure stops onCreate before any intent
		// is inspected.
		verifySignatures();
		Intent intent = (Intent) getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		Parcelable[] intentArray = getIntent().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		// When both extras are present, the single EXTRA_INTENT wins and the array is ignored.
		if (intent == null && intentArray == null) {
			throw new RuntimeException("Received null intent");
		} else if (intent == null) {
			Intent[] intents = new Intent[intentArray.length];
			for (int i = 0; i < intentArray.length; i++) {
				// One non-Intent element aborts the whole batch, including elements already
				// checked.
				if (intentArray[i] instanceof Intent) {
					intents[i] = (Intent) intentArray[i];
					checkIntentTarget(intents[i]);
				} else {
					AppLog.w("LockSmithWrapper", "FPTrampolineActivity: Parcelable@" + i + " is not an Intent: " + intentArray[i]);
					finish();
					return;
				}
			}
			LockSmithWrapper.startActivitiesChecked(this, intents, getIntent().getBundleExtra(OPTIONS_KEY));
		} else {
			checkIntentTarget(intent);
			// A launcher intent is started only when this activity is the task root.
			if (FPIntent.isLauncherIntent(intent) && !isTaskRoot()) {
				// don't bring up more launchers
				AppLog.d("LockSmithWrapper", "Finishing TrampolineActivity because intent to be started is launcher intent");
				finish();
				return;
			}
			LockSmithWrapper.startActivityChecked(this, intent);
		}
		finish();
	}

	/**
	 * Intents without an explicit component are rejected, as are those naming another package.
	 */
	public void checkIntentTarget(Intent intent) {
		ComponentName name = intent.getComponent();
		if (name == null) {
			throw new RuntimeException("Received intent that does not match application");
		}
		String pkg = name.getPackageName();
		if (!getApplicationContext().getPackageName().equals(pkg)) {
			throw new RuntimeException("Received intent that does not match application");
		}
	}

	/**
	 * Requires exactly one signer on this package that passes hasLockSmithSignature, a signature
	 * match with com.valmelix.locksmith, and that the TRAMPOLINE permission is declared by that
	 * package; any failure throws.
	 */
	private void verifySignatures() {
		try {
			PackageManager pm = getPackageManager();
			Signature[] sigs = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (sigs.length != 1) {
				throw new RuntimeException("Unexpected signature");
			}
			if (!SignatureChecker.hasLockSmithSignature(this, sigs[0])) {
				throw new RuntimeException("Unexpected signature");
			}
			// Signature-match results are negative for mismatches or unknown packages, so anything
			// below SIGNATURE_MATCH fails.
			int perm = pm.checkSignatures(getPackageName(), "com.valmelix.locksmith");
			if (perm < PackageManager.SIGNATURE_MATCH) {
				throw new RuntimeException("Unexpected signature");
			}
			// The com.valmelix.locksmith signatures are checked only for being exactly one.
			sigs = pm.getPackageInfo("com.valmelix.locksmith", PackageManager.GET_SIGNATURES).signatures;
			if (sigs.length != 1) {
				throw new RuntimeException("Unexpected signature");
			}
			if (!getPackageManager().getPermissionInfo("com.valmelix.locksmith.permission.TRAMPOLINE", 0).packageName
					.equals("com.valmelix.locksmith")) {
				throw new RuntimeException("Unexpected  ");
			}

		} catch (PackageManager.NameNotFoundException e) {
			// A missing package or permission is rethrown as a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
