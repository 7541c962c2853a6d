/*
 * Opens one document, passed as a Serializable "document" extra, on a screen with a titled
 * toolbar, but only once LockSmithWrapper and KeyGate allow it. Each lifecycle override checks
 * LockSmithWrapper.keyValid, plus KeyGate.enter or KeyGate.isActive where it needs a session. When
 * refused, it runs only the bare superclass callback and records what it skipped in
 * createDeferred, startDeferred, resumeSkipped and pendingIntent. A later allowed onStart,
 * onRestart, onResume or onNewIntent replays the deferred create and start through the private
 * handle methods before its own step.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;

import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;

/**
 * Holds back the lifecycle callbacks until LockSmithWrapper grants access,
 * then replays the deferred ones.
 */
public class DocumentPushActivity extends SecureActivity
{
    /**
     * Intent held back while access was refused; onResume delivers it once allowed and then clears
     * it.
     */
    private transient android.content.Intent pendingIntent;
    /**
     * Set by a skipped onResume, so that pause, post-resume, stop and save also skip their real
     * steps.
     */
    private transient boolean resumeSkipped;
    /**
     * True while the real create (layout, toolbar and document) is still owed; the first allowed
     * onStart, onRestart, onResume or onNewIntent replays it and clears the flag.
     */
    private transient boolean createDeferred;
    /**
     * True after a refused onStart, until an allowed onRestart, onResume or onNewIntent runs the
     * real start.
     */
    private transient boolean startDeferred;
    /**
     * When true, the direct create in onCreate receives null instead of the saved state.
     */
    private transient boolean ignoreSavedState;
    /**
     * When true, the replayed create goes through LockSmithWrapper.onCreateCompat and
     * onPostCreateCompat with persistentState instead of the handle methods.
     */
    private transient boolean hasPersistentState;
    /**
     * Saved state kept from a deferred onCreate for its replay; set to null by a save after a
     * skipped resume.
     */
    private transient android.os.Bundle savedBundle;
    /**
     * Cast to PersistableBundle only on the replay route selected by hasPersistentState.
     */
    private transient java.lang.Object persistentState;

    /**
     * Real create step: the superclass create comes first, then the layout, so that the toolbar
     * can be found and installed as the support action bar.
     */
    private void handleCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agenda_push_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Both getExtras and the "document" extra must be present; the toolbar title is the
        // document's title, and then App is asked to show that document.
        final Document document = (Document) getIntent().getExtras().getSerializable("document");
        getSupportActionBar().setTitle(document.getTitle());

        App.getInstance().showDocument(this, document);
    }

    /**
     * This and the following handle methods only forward to the superclass; overrides call them
     * for the real behaviour and call super directly when refused.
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
     * With a valid key, request code 65281 ends the activity: result 1 finishes at once; results 2
     * to 4 first pass the data string (so data must be non-null) and the code to showMdmDialog;
     * other results do nothing. Every other request code reaches the superclass. With an invalid
     * key the result is dropped entirely.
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
        // A refused key check still satisfies the required super.onCreate call, passing null so
        // nothing is restored, and then the activity finishes.
        if (!LockSmithWrapper.checkKeyForActivity(this)) {
            super.onCreate(null);
            super.finish();
            return;
        }
        // An admitted create runs inside an enter/leave pair. A refused one keeps the bundle and
        // runs only a bare super.onCreate(null).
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
        // Only a valid key with a completed create runs the real destroy; every other case calls
        // the superclass destroy directly.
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
        // Pending create and start are replayed before the intent is handled, so it reaches a
        // started activity. Without an active session the intent is kept for onResume and still
        // passed to the bare superclass.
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
        // The finally block calls KeyGate.leave on both paths; the real pause follows only a real
        // resume.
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
        // An invalid key gets a bare superclass call with null, and the activity finishes.
        if (!LockSmithWrapper.keyValid) {
            super.onPostCreate(null);
            super.finish();
            return;
        }
        // A deferred create means the replay will call handlePostCreate, so only the superclass
        // runs here.
        if (createDeferred) {
            super.onPostCreate(savedInstanceState);
            return;
        }
        handlePostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        // Follows onResume: the real post-resume runs only when the resume was real.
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
                // A deferred start is run and then stopped before the restart, so the superclass
                // receives start, stop and restart in sequence.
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
        // Restore runs with no key check.
        handleRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        // Prompt state is set for any resume of an activity that is not finishing, skipped or not.
        if(!this.isFinishing())
        {
            LockSmithWrapper.updatePromptState(true);
        }

        //check whether the screen is on
        android.os.PowerManager pm = (android.os.PowerManager)this.getSystemService(Context.POWER_SERVICE);
        // All four conditions are required: not finishing, screen on, a valid key and an active
        // session. Example: after refused onCreate and onStart, this runs
        // handleCreate(savedBundle), handlePostCreate, handleStart, then the pending intent, then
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
            // Reset before handleResume, so later callbacks take their real paths.
            resumeSkipped = false;
            LockSmithWrapper.applySecureWindowFlag(getWindow());
            handleResume();
        }
        else
        {
            // Every refused case marks the resume as skipped; only screen off is logged.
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
        // A save after a skipped resume drops the kept bundle and makes the next direct create use
        // null; a save after a real resume runs the real save and clears the flag.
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
        // Needs a valid key and a new KeyGate session; any owed create is replayed before start.
        // When refused, startDeferred is set and only the bare super.onStart runs.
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
        // Every stop clears prompt state and flushes logs, whichever stop path ran.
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
        // An invalid key finishes the activity, and a deferred create limits the title change to
        // the superclass.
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
        // KeyGate.touch runs on each interaction before the real handler, without a key check.
        KeyGate.touch();
        handleUserInteraction();
    }
}
