/*
 * Shows one agenda, chosen by the "agendaId" intent extra, but only once LockSmithWrapper and
 * KeyGate allow it. Each lifecycle override checks LockSmithWrapper.keyValid, and where it opens
 * or needs a session it also checks KeyGate.enter or KeyGate.isActive. When refused, it runs only
 * the bare superclass callback and records what it skipped in createDeferred, startDeferred,
 * resumeSkipped and pendingIntent. A later allowed onStart, onRestart, onResume or onNewIntent
 * replays the deferred create and start through the private handle methods before doing its own
 * step, and those handle methods are the only route to the real behaviour.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.me.R;

/**
 * Holds back the lifecycle callbacks until LockSmithWrapper grants access,
 * then replays the deferred ones.
 */
public class AgendaPushActivity extends SecureActivity
{

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Intent that arrived while access was refused; onResume delivers it once access is granted
     * and then clears it, and an allowed onNewIntent clears it before handling its own intent.
     */
    private transient android.content.Intent pendingIntent;
    /**
     * Set when onResume ran only the bare superclass call, so that onPause, onPostResume, onStop
     * and onSaveInstanceState also take the bare path and the real steps follow only a real
     * resume.
     */
    private transient boolean resumeSkipped;
    /**
     * True while the real create (layout and agenda) has not run; the first allowed onStart,
     * onRestart, onResume or onNewIntent replays it with savedBundle and clears the flag.
     */
    private transient boolean createDeferred;
    /**
     * True after a refused onStart; the next allowed onRestart, onResume or onNewIntent runs the
     * real start.
     */
    private transient boolean startDeferred;
    /**
     * When true, the direct path in onCreate passes null to handleCreate instead of the state it
     * was given.
     */
    private transient boolean ignoreSavedState;
    /**
     * Chooses the replay route: when true, the deferred create goes through
     * LockSmithWrapper.onCreateCompat and onPostCreateCompat with persistentState instead of
     * handleCreate and handlePostCreate.
     */
    private transient boolean hasPersistentState;
    /**
     * Bundle kept from a deferred onCreate for the later replay; onSaveInstanceState sets it to
     * null after a skipped resume.
     */
    private transient android.os.Bundle savedBundle;
    /**
     * Held as Object and cast to PersistableBundle only on the replay route chosen by
     * hasPersistentState.
     */
    private transient java.lang.Object persistentState;

    /**
     * Real create step: super.onCreate must run before setContentView, and then App is asked to
     * show the agenda named by the "agendaId" extra. It runs either directly from onCreate or
     * later from a replay that clears createDeferred first.
     */
    private void handleCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.agenda_push_activity);

        final String agendaId = getIntent().getStringExtra("agendaId");
        App.getInstance().showAgenda(this, agendaId);
    }

    /**
     * This and the handle methods below only forward to the superclass; the overrides call them
     * for the real behaviour and call super directly on the refused path.
     */
    private void handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleDestroy() {
        super.onDestroy();
    }

    private void handleNewIntent(final Intent intent) {
        super.onNewIntent(intent);
    }

    private void handlePause() {
        super.onPause();
    }

    private void handlePostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void handlePostResume() {
        super.onPostResume();
    }

    private void handleRestart() {
        super.onRestart();
    }

    private void handleRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void handleResume() {
        super.onResume();
    }

    private void handleSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void handleStart() {
        super.onStart();
    }

    private void handleStop() {
        super.onStop();
    }

    private void handleTitleChanged(final CharSequence title, final int color) {
        super.onTitleChanged(title, color);
    }

    private void handleUserInteraction() {
        super.onUserInteraction();
    }

    /**
     * With a valid key, request code 65281 is handled here. Result 1 finishes the activity;
     * results 2, 3 and 4 pass the result's data string and code to showMdmDialog and then finish,
     * so data must be non-null for them; any other result does nothing. Every other request code
     * goes to the superclass. With an invalid key nothing runs, not even the superclass.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (LockSmithWrapper.keyValid) {
        LockSmithWrapper.updatePromptState(true);
        switch (requestCode) {
            case 65281:
                if (resultCode == 1) {
                    super.finish();
                } else if (resultCode == 2 || resultCode == 3 || resultCode == 4) {
                    LockSmithWrapper.showMdmDialog(LockSmithWrapper.context, data.getDataString(), resultCode);
                    super.finish();
                }
                break;

            default: {
                this.handleActivityResult(requestCode, resultCode, data);
                break;
            }
        }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Even when refused, super.onCreate is still called, with null so no saved state is
        // restored, and then the activity finishes.
        if (!LockSmithWrapper.checkKeyForActivity(this)) {
            super.onCreate(null);
            super.finish();
            return;
        }
        // When admitted, the real create runs at once inside an enter/leave pair. Otherwise the
        // bundle is kept and only a bare super.onCreate(null) runs until a later callback replays
        // it.
        if (KeyGate.enter(this, true)) {
            try {
                createDeferred = false;
                LockSmithWrapper.callApplicationOnCreate();
                handleCreate(ignoreSavedState ? null : savedInstanceState);
                LockSmithWrapper.applySecureWindowFlag(getWindow());
            } finally {
                KeyGate.leave();
            }
        } else {
            createDeferred = true;
            savedBundle = savedInstanceState;
            super.onCreate(null);
        }
    }

    @Override
    protected void onDestroy() {
        // The real destroy runs only when the key is valid and create was not left deferred; every
        // other case gets only the superclass destroy.
        if (LockSmithWrapper.keyValid) {
        if(createDeferred) {
            super.onDestroy();
        } else {
            handleDestroy();
        }
        } else {
            super.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // The intent is delivered at once only while a KeyGate session is active. Any pending
        // create and start are replayed first, so the intent reaches a fully created activity.
        // Otherwise the intent is stored for onResume and also passed to the bare superclass.
        if (LockSmithWrapper.keyValid && KeyGate.isActive(this)) {
            try {
                pendingIntent = null;
                LockSmithWrapper.callApplicationOnCreate();

                if (createDeferred) {
                    createDeferred = false;
                    if (hasPersistentState) {
                        LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle) persistentState);
                        LockSmithWrapper.onPostCreateCompat(this, savedBundle, (PersistableBundle) persistentState);
                    } else {
                        handleCreate(savedBundle);
                        handlePostCreate(savedBundle);
                    }
                }
                if (startDeferred) {
                    startDeferred = false;
                    handleStart();
                }
                handleNewIntent(intent);
            } finally {
                KeyGate.leave();
            }
        } else {
            pendingIntent = intent;
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        // KeyGate.leave runs in finally whichever path is taken; the real pause runs only if the
        // preceding resume was real.
        LockSmithWrapper.updatePromptState(false);
        try {
            if (resumeSkipped) {
                super.onPause();
            }
            else {
                handlePause();
            }
        } finally {
            KeyGate.leave();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        // As in onCreate, an invalid key gets a bare superclass call with null, and the activity
        // finishes.
        if (!LockSmithWrapper.keyValid) {
            super.onPostCreate(null);
            super.finish();
            return;
        }
        // While create is deferred, the real post-create waits, because the replay calls
        // handlePostCreate itself.
        if (createDeferred) {
            super.onPostCreate(savedInstanceState);
            return;
        }
        handlePostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        // Follows onResume: the real post-resume runs only after a real resume.
        if (resumeSkipped) {
            super.onPostResume();
        }
        else {
            handlePostResume();
        }
    }

    @Override
    protected void onRestart() {
        if (LockSmithWrapper.keyValid && KeyGate.isActive(this)) {
            LockSmithWrapper.callApplicationOnCreate();
            try {
                if (createDeferred) {
                    createDeferred = false;
                    if (hasPersistentState) {
                        LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle) persistentState);
                        LockSmithWrapper.onPostCreateCompat(this, savedBundle, (PersistableBundle) persistentState);
                    } else {
                        handleCreate(savedBundle);
                        handlePostCreate(savedBundle);
                    }
                }
                // When start was deferred, start and then stop are run before restart, so the
                // superclass receives start, stop and restart in that order.
                if (startDeferred) {
                    startDeferred = false;

                    handleStart();
                    handleStop();
                }

                handleRestart();
            } finally {
                KeyGate.leave();
            }
        } else {
            super.onRestart();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // State is restored without any key check.
        handleRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Prompt state is set whenever the activity is not finishing, even if the resume below is
        // skipped.
        if(!this.isFinishing())
        {
            LockSmithWrapper.updatePromptState(true);
        }
        
        //check whether the screen is on
        android.os.PowerManager pm = (android.os.PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // The real resume needs all four: not finishing, screen on, a valid key and an active
        // KeyGate session. Example: if onCreate and onStart were both refused, this branch runs
        // handleCreate(savedBundle), handlePostCreate, handleStart, any pending intent, and then
        // handleResume.
        if (!this.isFinishing() && pm.isScreenOn() && LockSmithWrapper.keyValid && KeyGate.isActive(this))
        {
            LockSmithWrapper.callApplicationOnCreate();
            if(createDeferred) {
            createDeferred = false;
            if(hasPersistentState) {
                LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle)persistentState);
                LockSmithWrapper.onPostCreateCompat(this, savedBundle, (PersistableBundle)persistentState);
            } else {
                handleCreate(savedBundle);
                handlePostCreate(savedBundle);
            }
            }

            if (startDeferred)
            {
                startDeferred = false;
                handleStart();
            }

            // The stored intent is cleared once it has been delivered here.
            if (pendingIntent != null) {
                handleNewIntent(pendingIntent);
                pendingIntent = null;
            }
            // Cleared before handleResume, so that the following pause, post-resume, stop and save
            // take the real path.
            resumeSkipped = false;
            LockSmithWrapper.applySecureWindowFlag(getWindow());
            handleResume();
        }
        else
        {
            // Any refused case marks the resume as skipped, but only the screen-off case is
            // logged.
            if (!pm.isScreenOn())
            {
                AppLog.d("LockSmithWrapper", "screen off .. skip on resume");
            }
            resumeSkipped = true;
            super.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // After a skipped resume, the kept bundle is dropped and ignoreSavedState is set, so a
        // later direct onCreate passes null. After a real resume, the real save runs and the flag
        // is cleared.
        if(resumeSkipped) {
            ignoreSavedState = true;
            savedBundle = null;
            super.onSaveInstanceState(outState);
        } else {
            ignoreSavedState = false;
            handleSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        // Needs a valid key and a new KeyGate session. Any deferred create is replayed first, so
        // start never runs before create. On refusal only the bare super.onStart runs and the
        // start is marked deferred.
        if (LockSmithWrapper.keyValid && KeyGate.enter(this, true)) {
            try {
                startDeferred = false;
                LockSmithWrapper.callApplicationOnCreate();
                if (createDeferred) {
                    createDeferred = false;
                    if (hasPersistentState) {
                        LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle)persistentState);
                        LockSmithWrapper.onPostCreateCompat(this, savedBundle, (PersistableBundle)persistentState);
                    } else {
                        handleCreate(savedBundle);
                        handlePostCreate(savedBundle);
                    }
                }
                handleStart();
            } finally {
                KeyGate.leave();
            }
        } else {
            startDeferred = true;

            super.onStart();
        }
    }

    @Override
    protected void onStop() {
        // Prompt state is cleared and logs are flushed on every stop, whether the real stop or the
        // bare superclass stop ran.
        LockSmithWrapper.updatePromptState(false);
        if (resumeSkipped) {
            super.onStop();
        }
        else {
            handleStop();
        }
        AppLog.flushLogs();
    }

    @Override
    protected void onTitleChanged(final CharSequence title, final int color) {
        // Uses the same gating as onPostCreate: an invalid key finishes the activity, and a
        // deferred create leaves the title to the superclass alone.
        if (!LockSmithWrapper.keyValid) {
            super.onTitleChanged(title, color);
            super.finish();
            return;
        }
        if (createDeferred) {
            super.onTitleChanged(title, color);
            return;
        }
        handleTitleChanged(title, color);
    }

    @Override
    public void onUserInteraction() {
        // Each user interaction calls KeyGate.touch before the real handler, with no key check.
        KeyGate.touch();
        handleUserInteraction();
    }
}
