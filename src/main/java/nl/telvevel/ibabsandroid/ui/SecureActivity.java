/*
 * Wraps the activity lifecycle callbacks so their work runs only while LockSmithWrapper holds a
 * valid key and KeyGate admits this activity. When a callback is not admitted, it calls only the
 * framework method and records what it skipped in the pending fields. A later admitted onStart,
 * onRestart, onResume or onNewIntent replays the skipped create, start and intent steps before its
 * own. The private handle methods hold the admitted work, and most of them only call the
 * superclass method.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;

import com.valmelix.FPIntent;
import com.valmelix.FPReflect;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.KeyGate;

import org.greenrobot.eventbus.Subscribe;

import com.valmelix.logger.AppLog;
import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.util.EventBusHolder;
import nl.telvevel.ibabsandroid.ui.model.LogoutReasonHolder;

public class SecureActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Holds an intent received while not admitted. onResume delivers it once admitted and then
     * clears it.
     */
    private transient Intent pendingIntent;
    /**
     * True when the last onResume was not admitted. onPause, onPostResume, onStop and
     * onSaveInstanceState then take the plain super path.
     */
    private transient boolean paused;
    /**
     * True while create is deferred. The next admitted onStart, onRestart, onResume or onNewIntent
     * runs create and post-create.
     */
    private transient boolean pendingCreate;
    private transient boolean pendingStart;
    /**
     * Set when state was saved while paused. The next admitted onCreate then ignores its bundle.
     */
    private transient boolean restoringState;
    private transient boolean hasPersistentState;
    /**
     * Holds the bundle from a deferred onCreate for the replayed create.
     */
    private transient Bundle savedState;
    private transient Object savedPersistentState;

    /**
     * Delivered only while registered, between handleResume and handlePause.
     */
    @Subscribe
    public void onEventTokenRefreshFailed(LogoutReasonHolder reason) {
        LoginActivity.logout(this, reason.getReason());
        finish();
    }

    private void handleCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.println(3, FPReflect.getSimpleName(getClass()), "Creating or recreating activity");
        if (!ApplicationController.isInitialized()) {
            AppLog.println(3, FPReflect.getSimpleName(getClass()), "First app launch, or recovering credentials failed.");
            LockSmithWrapper.startActivityWrapped(this, new FPIntent(this, LoginActivity.class));
            finish();
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleDestroy() {
        super.onDestroy();
    }

    private void handleNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Checks first, because a resume that was not admitted never registered.
     */
    private void handlePause() {
        if (EventBusHolder.getBus().isRegistered(this)) {
            EventBusHolder.getBus().unregister(this);
        }
        super.onPause();
    }

    private void handlePostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void handlePostResume() {
        super.onPostResume();
    }

    private void handleRestart() {
        super.onRestart();
    }

    private void handleRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    private void handleResume() {
        super.onResume();
        if (!EventBusHolder.getBus().isRegistered(this)) {
            EventBusHolder.getBus().register(this);
        }
    }

    private void handleSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void handleStart() {
        super.onStart();
    }

    private void handleStop() {
        super.onStop();
    }

    private void handleTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    private void handleUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a valid key the result is dropped and does not even reach super. Request code
        // 65281 never reaches handleActivityResult: result 1 finishes, results 2 to 4 call
        // showMdmDialog and then finish, and other results are ignored.
        if (LockSmithWrapper.keyValid) {
            LockSmithWrapper.updatePromptState(true);
            if (requestCode == 65281) {
                if (resultCode == 1) {
                    super.finish();
                } else if (resultCode == 2 || resultCode == 3 || resultCode == 4) {
                    LockSmithWrapper.showMdmDialog(LockSmithWrapper.context, data.getDataString(), resultCode);
                    super.finish();
                }
            } else {
                handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every branch calls super.onCreate, as the framework requires. If KeyGate does not admit,
        // the bundle is stored for a later replay.
        if (!LockSmithWrapper.checkKeyForActivity(this)) {
            super.onCreate(null);
            super.finish();
        } else if (KeyGate.enter(this, true)) {
            try {
                this.pendingCreate = false;
                LockSmithWrapper.callApplicationOnCreate();
                // After a save while paused, the bundle from that save is ignored.
                handleCreate(this.restoringState ? null : savedInstanceState);
                LockSmithWrapper.applySecureWindowFlag(getWindow());
            } finally {
                KeyGate.leave();
            }
        } else {
            this.pendingCreate = true;
            this.savedState = savedInstanceState;
            super.onCreate(null);
        }
    }

    @Override
    protected void onDestroy() {
        // handleDestroy runs only when create actually ran; both paths reach super.onDestroy.
        if (LockSmithWrapper.keyValid && !this.pendingCreate) {
            handleDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When admitted, it replays a deferred create and start before delivering the intent.
        // Otherwise the intent waits in pendingIntent for onResume.
        if (LockSmithWrapper.keyValid && KeyGate.isActive(this)) {
            try {
                this.pendingIntent = null;
                LockSmithWrapper.callApplicationOnCreate();
                if (this.pendingCreate) {
                    this.pendingCreate = false;
                    if (this.hasPersistentState) {
                        LockSmithWrapper.onCreateCompat(this, this.savedState, (PersistableBundle) this.savedPersistentState);
                        LockSmithWrapper.onPostCreateCompat(this, this.savedState, (PersistableBundle) this.savedPersistentState);
                    } else {
                        handleCreate(this.savedState);
                        handlePostCreate(this.savedState);
                    }
                }
                if (this.pendingStart) {
                    this.pendingStart = false;
                    handleStart();
                }
                handleNewIntent(intent);
            } finally {
                KeyGate.leave();
            }
        } else {
            this.pendingIntent = intent;
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        // KeyGate.leave runs on every pause, admitted or not.
        LockSmithWrapper.updatePromptState(false);
        try {
            if (this.paused) {
                super.onPause();
            } else {
                handlePause();
            }
        } finally {
            KeyGate.leave();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Without a key the activity finishes. While create is deferred, only the framework step
        // runs, because handlePostCreate is replayed together with handleCreate.
        if (!LockSmithWrapper.keyValid) {
            super.onPostCreate(null);
            super.finish();
        } else if (this.pendingCreate) {
            super.onPostCreate(savedInstanceState);
        } else {
            handlePostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onPostResume() {
        if (this.paused) {
            super.onPostResume();
        } else {
            handlePostResume();
        }
    }

    @Override
    protected void onRestart() {
        // A deferred start is replayed as a start followed by a stop. This leaves the activity
        // stopped before the framework's onStart follows this restart.
        if (!LockSmithWrapper.keyValid || !KeyGate.isActive(this)) {
            super.onRestart();
            return;
        }
        LockSmithWrapper.callApplicationOnCreate();
        try {
            if (this.pendingCreate) {
                this.pendingCreate = false;
                if (this.hasPersistentState) {
                    LockSmithWrapper.onCreateCompat(this, this.savedState, (PersistableBundle) this.savedPersistentState);
                    LockSmithWrapper.onPostCreateCompat(this, this.savedState, (PersistableBundle) this.savedPersistentState);
                } else {
                    handleCreate(this.savedState);
                    handlePostCreate(this.savedState);
                }
            }
            if (this.pendingStart) {
                this.pendingStart = false;
                handleStart();
                handleStop();
            }
            handleRestart();
        } finally {
            KeyGate.leave();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        handleRestoreInstanceState(inState);
    }

    /**
     * The resume is admitted only when the activity is not finishing, the screen is on, the key is
     * valid and KeyGate.isActive is true. stillRunning and screenOn both carry that one result.
     */
    @Override
    public void onResume() {
        boolean stillRunning;
        boolean screenOn;
        if (!isFinishing()) {
            LockSmithWrapper.updatePromptState(true);
        }
        // "power" is the value of Context.POWER_SERVICE.
        PowerManager pm = (PowerManager) getSystemService("power");
        if (!isFinishing() && pm.isScreenOn() && LockSmithWrapper.keyValid
                && KeyGate.isActive(this)) {
            stillRunning = true;
        } else {
            stillRunning = false;
        }
        if (stillRunning) {
            screenOn = true;
        } else {
            screenOn = false;
        }
        if (screenOn) {
            LockSmithWrapper.callApplicationOnCreate();
            if (this.pendingCreate) {
                this.pendingCreate = false;
                if (this.hasPersistentState) {
                    LockSmithWrapper.onCreateCompat(this, this.savedState, (PersistableBundle) this.savedPersistentState);
                    LockSmithWrapper.onPostCreateCompat(this, this.savedState, (PersistableBundle) this.savedPersistentState);
                } else {
                    handleCreate(this.savedState);
                    handlePostCreate(this.savedState);
                }
            }
            if (this.pendingStart) {
                this.pendingStart = false;
                handleStart();
            }
            // The deferred intent is delivered after start and before resume, the same order the
            // framework uses.
            if (this.pendingIntent != null) {
                handleNewIntent(this.pendingIntent);
                this.pendingIntent = null;
            }
            // Cleared before handleResume, so the following onPostResume, onPause and onStop take
            // their handle paths.
            this.paused = false;
            LockSmithWrapper.applySecureWindowFlag(getWindow());
            handleResume();
        } else {
            if (!pm.isScreenOn()) {
                AppLog.d("LockSmithWrapper", "screen off .. skip on resume");
            }
            this.paused = true;
            super.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // savedState is also dropped here, so a deferred create replays without the earlier
        // bundle.
        if (this.paused) {
            this.restoringState = true;
            this.savedState = null;
            super.onSaveInstanceState(outState);
            return;
        }
        this.restoringState = false;
        handleSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Create is replayed before handleStart, because create has to come first.
        if (!LockSmithWrapper.keyValid || !KeyGate.enter(this, true)) {
            this.pendingStart = true;
            super.onStart();
            return;
        }
        try {
            this.pendingStart = false;
            LockSmithWrapper.callApplicationOnCreate();
            if (this.pendingCreate) {
                this.pendingCreate = false;
                if (this.hasPersistentState) {
                    LockSmithWrapper.onCreateCompat(this, this.savedState, (PersistableBundle) this.savedPersistentState);
                    LockSmithWrapper.onPostCreateCompat(this, this.savedState, (PersistableBundle) this.savedPersistentState);
                } else {
                    handleCreate(this.savedState);
                    handlePostCreate(this.savedState);
                }
            }
            handleStart();
        } finally {
            KeyGate.leave();
        }
    }

    @Override
    protected void onStop() {
        LockSmithWrapper.updatePromptState(false);
        if (this.paused) {
            super.onStop();
        } else {
            handleStop();
        }
        // Logs are flushed on every stop, admitted or not.
        AppLog.flushLogs();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Follows onPostCreate: it finishes without a key and runs only the framework step while
        // create is deferred.
        if (!LockSmithWrapper.keyValid) {
            super.onTitleChanged(title, color);
            super.finish();
        } else if (this.pendingCreate) {
            super.onTitleChanged(title, color);
        } else {
            handleTitleChanged(title, color);
        }
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction is reported to KeyGate before the normal handling runs.
        KeyGate.touch();
        handleUserInteraction();
    }
}
