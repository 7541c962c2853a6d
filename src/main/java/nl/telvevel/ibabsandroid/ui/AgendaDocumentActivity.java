/*
 * Shows one agenda document, with a PDF fragment in the main container and an agenda document list
 * in a menu pane that the home button toggles. Each lifecycle override first checks
 * LockSmithWrapper.keyValid and KeyGate. When the gate is closed, the real handler (a private
 * handle* method that calls super) is postponed through createDeferred, startDeferred or
 * pendingIntent. A later gated onStart, onRestart, onNewIntent or onResume then replays create,
 * post-create and start before its own step. resumeSkipped makes pause, post-resume, stop and save
 * follow a skipped resume.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;

public class AgendaDocumentActivity extends SecureActivity {
    /**
     * Holds an intent that arrived while the key was invalid or the gate inactive. onResume
     * delivers it through handleNewIntent once it passes the gate.
     */
    private transient Intent pendingIntent;
    /**
     * Set when onResume took the bare super path. onPause, onPostResume, onStop and
     * onSaveInstanceState then skip their handlers as well.
     */
    private transient boolean resumeSkipped;
    /**
     * True while handleCreate has not yet run because KeyGate refused entry in onCreate. Meanwhile
     * onDestroy, onPostCreate and onTitleChanged use bare super calls, and the next gated start,
     * restart, new intent or resume replays creation.
     */
    private transient boolean createDeferred;
    /**
     * Set when onStart could not run handleStart. The next gated onRestart, onNewIntent or
     * onResume runs it before its own step.
     */
    private transient boolean startDeferred;
    /**
     * Set by onSaveInstanceState during a skipped resume, so that a later onCreate hands null, not
     * the saved state, to handleCreate.
     */
    private transient boolean ignoreSavedState;
    /**
     * Chooses the replay path. When true, the stashed bundles go to
     * LockSmithWrapper.onCreateCompat and onPostCreateCompat instead of handleCreate and
     * handlePostCreate.
     */
    private transient boolean hasPersistableState;
    /**
     * Instance state stashed by a deferred onCreate for the later replay. onSaveInstanceState
     * drops it during a skipped resume.
     */
    private transient Bundle savedBundle;
    /**
     * Cast to PersistableBundle only on the hasPersistableState path.
     */
    private transient Object savedPersistable;
    /**
     * Read from the "nl.telvevel.ibabs.document" extra in handleCreate. It supplies the toolbar
     * title, the PDF fragment argument and the list fragment's document id.
     */
    private Document document;


    private FragmentManager fragmentManager;

    /**
     * Show popup MenuPane.
     */
    final void openMenuPane() {
        App.getInstance().toggleDrawer(this, R.id.menu_pane);
    }


    /**
     * The real creation logic. It expects the "nl.telvevel.ibabs.document" extra; a missing document
     * causes a NullPointerException at the title line.
     */
    private void handleCreate(Bundle savedInstanceState) {
        // Runs either straight from onCreate or as a replay from a later callback with the stashed
        // savedBundle, so it must not depend on being called during onCreate itself.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = ((Toolbar) findViewById(R.id.tool_bar));
        setSupportActionBar(toolbar);
        final android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        // The up arrow is replaced by a menu icon. Pressing it arrives as android.R.id.home and is
        // routed to openMenuPane in onOptionsItemSelected.
        ab.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp); // Icon for navigation drawer

        View v = findViewById(R.id.overlayBackground);
        if (v != null) {
            // The overlay view is optional in the layout, so the click listener is attached only
            // when it exists.
            v.setOnClickListener(new AgendaDocumentActionListener(this));
        }

        // Get an instance of the incoming intent.
        final Intent intent = getIntent();

        // Get the extras from intent.
        final Bundle arguments = intent.getExtras();
        assert arguments != null;


        final String agendaId;
        // A serialized Agenda under "nl.telvevel.ibabs.agenda" takes priority. Otherwise the plain
        // "agendaId" string is used, which is the extra that start() puts in.
        if (arguments.keySet().contains("nl.telvevel.ibabs.agenda")) {
            final Agenda agenda = (Agenda) arguments.getSerializable("nl.telvevel.ibabs.agenda");
            agendaId = agenda.getId();
        } else {
            agendaId = arguments.getString("agendaId");
        }

        this.document = (Document) arguments.getSerializable("nl.telvevel.ibabs.document");
        getSupportActionBar().setTitle(document.getTitle());

        fragmentManager = this.getFragmentManager();
        final DocumentPdfFragment documentPdfFragment = new DocumentPdfFragment();

        // The PDF fragment receives the document and the agenda id only through this arguments
        // bundle.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("document", this.document);
        bundle.putString("agendaId", agendaId);

        documentPdfFragment.setArguments(bundle);

        findViewById(R.id.home_button).setOnClickListener(new AgendaDocumentCloseListener(this));

        // When the activity is recreated from saved state, the fragment manager restores the
        // tagged fragments itself, so they are added only on a fresh create. The PDF tag is also
        // how handleActivityResult finds its fragment.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.main_content_container, documentPdfFragment, App.getResourceString(R.string.fragment_pdfView))
                    .commit();

            // The list fragment gets the agenda and the current document id, which it can use to
            // mark this document within the agenda's list.
            final AgendaDocumentListFragment listFragment = AgendaDocumentListFragment.newInstance(agendaId, document.getId());
            fragmentManager.beginTransaction()
                    .add(R.id.menu_container, listFragment, App.getResourceString(R.string.fragment_agendaitems))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        AppLogger.debug("onOptionsItemSelected: " + item.getTitle());
        boolean handled;
        // Only the home item is consumed here. Every other item falls through to the superclass,
        // which decides whether it is handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                AppLogger.debug("android.home");
                openMenuPane();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Launch entry point. It puts the agenda id and the Serializable document into the extras that
     * handleCreate reads, then starts this activity for a result through LockSmithWrapper with
     * request code 619.
     */
    public static void start(final Activity activity,
                             final Document document,
                             final String agendaId) {
        final Intent intent = new FPIntent(activity, AgendaDocumentActivity.class);
        intent.putExtra("agendaId", agendaId);
        intent.putExtra("nl.telvevel.ibabs.document", document);
        LockSmithWrapper.startActivityForResultWrapped(activity, intent, 619);
    }

    private void handleActivityResult(int arg0, int arg1, android.content.Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // The document sharer starts its chooser from this activity (request 8653): the PDF
        // fragment that made the temp file has to hear of the result to remove it.
        android.app.Fragment pdfFragment = getFragmentManager().findFragmentByTag(App.getResourceString(R.string.fragment_pdfView));
        // If no fragment carries the PDF tag, the result is not forwarded.
        if (pdfFragment != null) {
            pdfFragment.onActivityResult(arg0, arg1, arg2);
        }
    }

    /**
     * These private handlers are the paths that reach the matching super lifecycle method once the
     * gate allows it. The overrides below choose between a handler and a bare super call,
     * depending on the key, gate and deferral flags.
     */
    private void handleDestroy() {
        super.onDestroy();
    }

    private void handleNewIntent(android.content.Intent arg0) {
        super.onNewIntent(arg0);
    }

    private void handlePause() {
        super.onPause();
    }

    private void handlePostCreate(Bundle arg0) {
        super.onPostCreate(arg0);
    }

    private void handlePostResume() {
        super.onPostResume();
    }

    private void handleRestart() {
        super.onRestart();
    }

    private void handleRestoreInstanceState(Bundle arg0) {
        super.onRestoreInstanceState(arg0);
    }

    private void handleResume() {
        super.onResume();
    }

    private void handleSaveInstanceState(Bundle arg0) {
        super.onSaveInstanceState(arg0);
    }

    private void handleStart() {
        super.onStart();
    }

    private void handleStop() {
        super.onStop();
    }

    private void handleTitleChanged(CharSequence arg0, int arg1) {
        super.onTitleChanged(arg0, arg1);
    }

    private void handleUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, android.content.Intent arg2) {
        // While LockSmithWrapper.keyValid is false, all results are dropped.
        if (!LockSmithWrapper.keyValid)
            return;
        // The prompt state is set to true here and in onResume, and to false in onPause and
        // onStop.
        LockSmithWrapper.updatePromptState(true);
        // Request code 65281 is consumed here and never forwarded. Result 1 finishes the activity.
        // Results 2, 3 and 4 pass the returned data string and the code to showMdmDialog and then
        // finish. Any other result code does nothing.
        if (arg0 == 65281) {
            if (arg1 == 1) {
                super.finish();
            } else if (arg1 == 2 || arg1 == 3 || arg1 == 4) {
                // arg2 is dereferenced without a check for these result codes, so a null data
                // intent throws here.
                LockSmithWrapper.showMdmDialog(LockSmithWrapper.context,
                        arg2.getDataString(),
                        arg1);
                super.finish();
            }
        } else {
            // Every other request code, including the sharer's chooser, takes the normal path to
            // handleActivityResult.
            handleActivityResult(arg0, arg1, arg2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A failed key check still calls super.onCreate, which the framework requires, but with
        // null state, and then finishes at once.
        if (!LockSmithWrapper.checkKeyForActivity(this)) {
            super.onCreate(null);
            super.finish();
            return;
        }
        // When KeyGate refuses entry, the state is stashed and creation is left to a later gated
        // callback. super.onCreate(null) still satisfies the framework.
        if (!KeyGate.enter(this, true)) {
            createDeferred = true;
            savedBundle = savedInstanceState;
            super.onCreate(null);
            return;
        }
        try {
            createDeferred = false;
            LockSmithWrapper.callApplicationOnCreate();
            // After a save during a skipped resume, ignoreSavedState makes this create start from
            // null state.
            handleCreate(ignoreSavedState ? null : savedInstanceState);
            LockSmithWrapper.applySecureWindowFlag(getWindow());
        } finally {
            // Each successful enter is paired with this leave in finally, even if handleCreate
            // throws.
            KeyGate.leave();
        }
    }

    @Override
    protected void onDestroy() {
        if (!LockSmithWrapper.keyValid) {
            super.onDestroy();
            return;
        }
        // Both branches call super.onDestroy exactly once. The choice only tracks whether creation
        // actually ran.
        if (!createDeferred) {
            handleDestroy();
        } else {
            super.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        // With the key invalid or the gate inactive, the intent is parked for onResume, and the
        // base class still receives it.
        if (!LockSmithWrapper.keyValid) {
            pendingIntent = intent;
            super.onNewIntent(intent);
            return;
        }
        if (!KeyGate.isActive(this)) {
            pendingIntent = intent;
            super.onNewIntent(intent);
            return;
        }
        try {
            pendingIntent = null;
            LockSmithWrapper.callApplicationOnCreate();
            // Replay order is create, then post-create, then start, so the fragments and views
            // exist before handleNewIntent runs.
            if (createDeferred) {
                createDeferred = false;
                if (hasPersistableState) {
                    LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
                    LockSmithWrapper.onPostCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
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
    }

    @Override
    public void onPause() {
        // Passes false to the prompt state on every pause, before either branch runs.
        LockSmithWrapper.updatePromptState(false);
        try {
            // Mirrors the choice that onResume made: a skipped resume is paired with a bare super
            // pause.
            if (resumeSkipped) {
                super.onPause();
            } else {
                handlePause();
            }
        } finally {
            // KeyGate.leave runs on every pause, whichever branch was taken and even if it throws.
            KeyGate.leave();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Unlike onStart, an invalid key here finishes the activity.
        if (!LockSmithWrapper.keyValid) {
            super.onPostCreate(null);
            super.finish();
            return;
        }
        // While creation is deferred, handlePostCreate is held back. The replay calls it right
        // after handleCreate.
        if (createDeferred) {
            super.onPostCreate(savedInstanceState);
        } else {
            handlePostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onPostResume() {
        // Follows the same resumeSkipped choice as onPause and onStop.
        if (resumeSkipped) {
            super.onPostResume();
        } else {
            handlePostResume();
        }
    }

    @Override
    protected void onRestart() {
        if (!LockSmithWrapper.keyValid) {
            super.onRestart();
            return;
        }
        if (!KeyGate.isActive(this)) {
            super.onRestart();
            return;
        }
        // Runs only after both the key check and the gate check pass.
        LockSmithWrapper.callApplicationOnCreate();
        try {
            if (createDeferred) {
                createDeferred = false;
                if (hasPersistableState) {
                    LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
                    LockSmithWrapper.onPostCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
                } else {
                    handleCreate(savedBundle);
                    handlePostCreate(savedBundle);
                }
            }
            // A deferred start is replayed as a start immediately followed by a stop, which leaves
            // the activity stopped before handleRestart. The onStart the framework calls next then
            // runs handleStart normally.
            if (startDeferred) {
                startDeferred = false;
                handleStart();
                handleStop();
            }
            handleRestart();
        } finally {
            KeyGate.leave();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always forwarded, with no key or gate check, unlike most callbacks here.
        handleRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {

        if (!isFinishing()) {
            LockSmithWrapper.updatePromptState(true);
        }
        android.os.PowerManager pm = (android.os.PowerManager) this.getSystemService(android.content.Context.POWER_SERVICE);
        // A full resume needs all four conditions: not finishing, screen on, key valid and gate
        // active. Otherwise resumeSkipped is set and only super.onResume runs. For example, with
        // the screen off, the handlers for the matching pause, post-resume and stop are skipped
        // too.
        if (!isFinishing() && pm.isScreenOn() && LockSmithWrapper.keyValid && KeyGate.isActive(this)) {
            LockSmithWrapper.callApplicationOnCreate();
            if (createDeferred) {
                createDeferred = false;
                if (hasPersistableState) {
                    LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
                    LockSmithWrapper.onPostCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
                } else {
                    handleCreate(savedBundle);
                    handlePostCreate(savedBundle);
                }
            }
            if (startDeferred) {
                startDeferred = false;
                handleStart();
            }
            if (pendingIntent != null) {
                // pendingIntent is cleared once it has been delivered here.
                handleNewIntent(pendingIntent);
                pendingIntent = null;
            }
            // Cleared before handleResume, so the pause and post-resume that follow use their
            // handlers.
            resumeSkipped = false;
            LockSmithWrapper.applySecureWindowFlag(getWindow());
            handleResume();
        } else {
            // Only the screen-off case is logged. A finishing activity, an invalid key or an
            // inactive gate skip silently.
            if (!pm.isScreenOn()) {
                AppLog.d("LockSmithWrapper", "screen off .. skip on resume");
            }
            resumeSkipped = true;
            super.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // With resume skipped, super still writes the state, but it is marked to be ignored and
        // the stashed bundle is dropped. For example, screen off, then a skipped onResume, then
        // this save, so the next onCreate passes null to handleCreate.
        if (resumeSkipped) {
            ignoreSavedState = true;
            savedBundle = null;
            super.onSaveInstanceState(outState);
        } else {
            // A normal save clears the flag again, so saved state is honoured on the next create.
            ignoreSavedState = false;
            handleSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        // An invalid key here does not finish the activity. The start is only deferred, and
        // super.onStart still runs.
        if (!LockSmithWrapper.keyValid) {
            startDeferred = true;
            super.onStart();
            return;
        }
        if (!KeyGate.enter(this, true)) {
            startDeferred = true;
            super.onStart();
            return;
        }
        try {
            startDeferred = false;
            LockSmithWrapper.callApplicationOnCreate();
            // A creation deferred in onCreate is replayed first, so handleStart always runs after
            // handleCreate.
            if (createDeferred) {
                createDeferred = false;
                if (hasPersistableState) {
                    LockSmithWrapper.onCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
                    LockSmithWrapper.onPostCreateCompat(this, savedBundle, (PersistableBundle) savedPersistable);
                } else {
                    handleCreate(savedBundle);
                    handlePostCreate(savedBundle);
                }
            }
            handleStart();
        } finally {
            KeyGate.leave();
        }
    }

    @Override
    protected void onStop() {
        // Passes false to the prompt state on every stop, before either branch.
        LockSmithWrapper.updatePromptState(false);
        if (resumeSkipped) {
            super.onStop();
        } else {
            handleStop();
        }
        // Logs are flushed on every stop, in either branch.
        AppLog.flushLogs();
    }

    @Override
    protected void onTitleChanged(java.lang.CharSequence title, int color) {
        if (!LockSmithWrapper.keyValid) {
            super.onTitleChanged(title, color);
            super.finish();
            return;
        }
        // Title changes that arrive while creation is deferred bypass handleTitleChanged.
        if (createDeferred) {
            super.onTitleChanged(title, color);
        } else {
            handleTitleChanged(title, color);
        }
    }

    @Override
    public void onUserInteraction() {
        // KeyGate.touch runs on every user interaction, before the handler and with no key check.
        KeyGate.touch();
        handleUserInteraction();
    }
}
