/*
 * Hosts the settings screen. Each lifecycle callback either runs the real work through a private
 * superOnX helper or falls back to a bare super call, depending on whether
 * LockSmithWrapper.keyValid holds and KeyGate admits the activity. A deferred create is always
 * replayed before a deferred start, and both run before a stored intent or the current callback,
 * so the activity is fully built first. resumeSkipped records which path the last resume took, and
 * onPause, onPostResume, onStop and onSaveInstanceState branch on it. KeyGate.leave sits in
 * finally blocks so it runs even when the wrapped call throws.
 */
package nl.telvevel.ibabsandroid.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;

import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.LockSmithActivity;

/**
 * Lifecycle callbacks are gated on LockSmithWrapper.keyValid and KeyGate.enter/isActive; when
 * entry is refused the real work is recorded in the pending flags and replayed later from onStart,
 * onRestart, onNewIntent or onResume.
 */
public class SettingsActivity extends LockSmithActivity {
	/**
	 * Set by onSaveInstanceState when state was saved during a skipped resume; onCreate then
	 * passes null instead of its bundle to superOnCreate.
	 */
	private transient boolean restoreSkipped;
	/**
	 * True while the last onResume took the fallback path; the pause, post-resume, stop and
	 * save-state callbacks then call bare super instead of their helpers.
	 */
	private transient boolean resumeSkipped;
	/**
	 * Set when onCreate could not enter KeyGate and cleared by whichever of onStart, onRestart,
	 * onNewIntent or onResume first replays the create. While it is set, onDestroy, onPostCreate
	 * and onTitleChanged skip their helpers.
	 */
	private transient boolean createPending;
	/**
	 * Set when onStart could not enter the gate; the next admitted onRestart, onNewIntent or
	 * onResume runs superOnStart.
	 */
	private transient boolean startPending;
	/**
	 * Intent received while the gate was closed, delivered and cleared by the next admitted
	 * onResume.
	 */
	private transient Intent pendingIntent;
	/**
	 * Bundle given to a deferred onCreate, reused for the replayed create and post-create.
	 */
	private transient Bundle savedBundle;
	private transient Object savedPersistable;
	private transient boolean persistentRestore;

	/**
	 * Results are dropped entirely while the key is invalid. For request code 0xFF01, result 1
	 * finishes the screen, and results 2, 3 and 4 pass the returned data string to showMdmDialog
	 * before finishing; other result codes for that request do nothing. Every other request code
	 * goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		if (LockSmithWrapper.keyValid) {
			LockSmithWrapper.updatePromptState(true);
			if (arg0 == 0xFF01) {
                if (arg1 == 1) {
                    super.finish();
                } else if (arg1 == 2 || arg1 == 3 || arg1 == 4) {
                    LockSmithWrapper.showMdmDialog(LockSmithWrapper.context,arg2.getDataString(),arg1);
                    super.finish();
                }
			} else {
				superOnActivityResult(arg0, arg1,arg2);
			}
		}
	}

	private void superOnActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1,arg2);
	}

	/**
	 * With an invalid key the activity is created empty and finished at once. When KeyGate refuses
	 * entry, super.onCreate still runs with null, because Android requires every onCreate to reach
	 * super, and the bundle is kept for the later replay.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		if (LockSmithWrapper.checkKeyForActivity(this)) {
			if (KeyGate.enter(this, true)) {
				try {
					createPending = false;
					LockSmithWrapper.callApplicationOnCreate();
					superOnCreate(restoreSkipped ? null : arg0);
					LockSmithWrapper.applySecureWindowFlag(getWindow());
				} finally {
					KeyGate.leave();
				}
			} else {
				// the real onCreate is deferred until the activity may be entered
				createPending = true;
				savedBundle = arg0;
				super.onCreate(null);
			}
		} else {
			super.onCreate(null);
			super.finish();
		}
	}

	/**
	 * Real create work: inflates settings_activity and installs tool_bar as the action bar with an
	 * up arrow and the settings title. Runs from onCreate and from the replay paths.
	 */
	private void superOnCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.settings_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
    }

	/**
	 * Takes the helper path only when the key is valid and the real create has run.
	 */
	@Override
	protected void onDestroy() {
		if (LockSmithWrapper.keyValid && !createPending) {
			superOnDestroy();
		} else {
			super.onDestroy();
		}

	}

	private void superOnDestroy() {
		super.onDestroy();
	}

	/**
	 * Needs the gate to be active already instead of entering it. When admitted, any deferred
	 * create and start are replayed first, so the intent reaches a fully created activity.
	 * Otherwise the intent is stored for onResume and still passed to super.
	 */
	@Override
	protected void onNewIntent(Intent arg0) {
		if (LockSmithWrapper.keyValid && KeyGate.isActive(this)) {
			try {
				pendingIntent = null;
				LockSmithWrapper.callApplicationOnCreate();
				if (createPending) {
					createPending = false;
					if (persistentRestore) {
						LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
						LockSmithWrapper.onPostCreateCompat(this, savedBundle,  (PersistableBundle) savedPersistable);
					} else {
						superOnCreate(savedBundle);
						superOnPostCreate(savedBundle);
					}
				}
				if (startPending) {
					startPending = false;
					superOnStart();
				}
				superOnNewIntent(arg0);
			} finally {
				KeyGate.leave();
			}
		} else {
			pendingIntent = arg0;
			super.onNewIntent(arg0);
		}
	}

	private void superOnNewIntent(Intent arg0) {
		super.onNewIntent(arg0);
	}

	@Override
	protected void onPause() {
		// Runs on every pause, whatever the key state. leave sits in finally so it runs even if
		// the pause callback throws.
		LockSmithWrapper.updatePromptState(false);
		try {
			if (resumeSkipped) {
				super.onPause();
			} else {
				superOnPause();
			}
		} finally {
			KeyGate.leave();
		}
	}

	private void superOnPause() {
		super.onPause();
	}

	/**
	 * During a deferred create only bare super runs; the replay paths call superOnPostCreate
	 * themselves right after superOnCreate.
	 */
	@Override
	protected void onPostCreate(Bundle arg0) {
		if (LockSmithWrapper.keyValid) {
			if (createPending) {
				super.onPostCreate(arg0);
			} else {
				superOnPostCreate(arg0);
			}
		} else {
			super.onPostCreate(null);
			super.finish();
		}
	}

	private void superOnPostCreate(Bundle arg0) {
		super.onPostCreate(arg0);
	}

	@Override
	protected void onPostResume() {
		if (resumeSkipped) {
			super.onPostResume();
		} else {
			superOnPostResume();
		}
	}

	private void superOnPostResume() {
		super.onPostResume();
	}

	/**
	 * Like onNewIntent, this only checks that the gate is active and does not enter it.
	 */
	@Override
	protected void onRestart() {
		if (LockSmithWrapper.keyValid && KeyGate.isActive(this)) {
			LockSmithWrapper.callApplicationOnCreate();
			try {
				if (createPending) {
					createPending = false;
					if (persistentRestore) {
						LockSmithWrapper.onCreateCompat(this, savedBundle,  (PersistableBundle) savedPersistable);
						LockSmithWrapper.onPostCreateCompat(this, savedBundle,  (PersistableBundle) savedPersistable);
					} else {
						superOnCreate(savedBundle);
						superOnPostCreate(savedBundle);
					}
				}
				// A deferred start is replayed and stopped at once, so superOnRestart follows a
				// start and a stop, as in Android's normal start, stop, restart order.
				if (startPending) {
					startPending = false;
					superOnStart();
					superOnStop();
				}
				superOnRestart();
			} finally {
				KeyGate.leave();
			}
		} else {
			super.onRestart();
		}
	}

	private void superOnRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle arg0) {
		superOnRestoreInstanceState(arg0);
	}

	private void superOnRestoreInstanceState(Bundle arg0) {
		super.onRestoreInstanceState(arg0);
	}

	/**
	 * The replay needs all four conditions: not finishing, screen on, key valid and gate active.
	 * Otherwise super.onResume still runs and resumeSkipped marks this resume, logging a message
	 * when the screen is off.
	 */
	@Override
	protected void onResume() {
		if (!isFinishing())
			LockSmithWrapper.updatePromptState(true);

		PowerManager powerOn = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!isFinishing() && powerOn.isScreenOn()
				&& LockSmithWrapper.keyValid && KeyGate.isActive(this)) {
			LockSmithWrapper.callApplicationOnCreate();
			// replay the lifecycle calls that were deferred earlier
			if (createPending) {
				createPending = false;
				if (persistentRestore) {
					LockSmithWrapper.onCreateCompat(this, savedBundle,  (PersistableBundle) savedPersistable);
					LockSmithWrapper.onPostCreateCompat(this, savedBundle,  (PersistableBundle) savedPersistable);
				} else {
					superOnCreate(savedBundle);
					superOnPostCreate(savedBundle);
				}
			}
			if (startPending) {
				startPending = false;
				superOnStart();
			}
			if (pendingIntent != null) {
				// pendingIntent is cleared once it has been delivered here.
				superOnNewIntent(pendingIntent);
				pendingIntent = null;
			}
			// Cleared before superOnResume so that the matching pause, stop and save-state calls
			// use their helpers.
			resumeSkipped = false;
			LockSmithWrapper.applySecureWindowFlag(getWindow());
			superOnResume();
		} else {
			if (!powerOn.isScreenOn())
				AppLog.debug("LockSmithWrapper", "screen off .. skip on resume");
			resumeSkipped = true;

			super.onResume();
		}

	}

	private void superOnResume() {
		super.onResume();
	}

	/**
	 * When resume was skipped, the saved state is marked unusable: restoreSkipped makes the next
	 * onCreate ignore its bundle, and savedBundle is dropped.
	 */
	@Override
	protected void onSaveInstanceState(Bundle arg0) {
		if (resumeSkipped) {
			restoreSkipped = true;
			savedBundle = null;
			super.onSaveInstanceState(arg0);
		} else {
			restoreSkipped = false;
			superOnSaveInstanceState(arg0);
		}

	}

	private void superOnSaveInstanceState(Bundle arg0) {
		super.onSaveInstanceState(arg0);
	}

	/**
	 * Unlike onRestart, onNewIntent and onResume, this enters the gate itself. A refusal sets
	 * startPending and still calls super.onStart.
	 */
	@Override
	protected void onStart() {
		if (LockSmithWrapper.keyValid && KeyGate.enter(this, true)) {
			try {
				startPending = false;
				LockSmithWrapper.callApplicationOnCreate();
				if (createPending) {
					createPending = false;
					if (persistentRestore) {
						LockSmithWrapper.onCreateCompat(this, savedBundle,  (PersistableBundle) savedPersistable);
						LockSmithWrapper.onPostCreateCompat(this, savedBundle,  (PersistableBundle) savedPersistable);
					} else {
						superOnCreate(savedBundle);
						superOnPostCreate(savedBundle);
					}
				}
				superOnStart();
			} finally {
				KeyGate.leave();
			}
		} else {
			startPending = true;
			super.onStart();
		}

	}

	private void superOnStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		LockSmithWrapper.updatePromptState(false);
		if (resumeSkipped) {
			super.onStop();
		} else {
			superOnStop();
		}

		// Logs are flushed after every stop, whichever path was taken.
		AppLog.flushLogs();
	}

	private void superOnStop() {
		super.onStop();
	}

	/**
	 * An invalid key finishes the activity after the title change; a pending create uses bare
	 * super.
	 */
	@Override
	protected void onTitleChanged(CharSequence arg0, int arg1) {
		if (LockSmithWrapper.keyValid) {
			if (createPending) {
				super.onTitleChanged(arg0, arg1);
			} else {
				superOnTitleChanged(arg0, arg1);
			}
		} else {
			super.onTitleChanged(arg0, arg1);
			super.finish();
		}

	}

	private void superOnTitleChanged(CharSequence arg0, int arg1) {
		super.onTitleChanged(arg0, arg1);
	}

	/**
	 * Every touch or key event is reported to KeyGate before the normal handling.
	 */
	@Override
	public void onUserInteraction() {
		KeyGate.touch();
		superOnUserInteraction();
	}

	private void superOnUserInteraction() {
		super.onUserInteraction();
	}

}
