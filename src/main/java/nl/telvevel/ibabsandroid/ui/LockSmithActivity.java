/*
 * Activity base that routes each lifecycle callback by the LockSmith key state and by whether
 * KeyGate admits this activity. With no valid key, onCreate, onPostCreate and onTitleChanged
 * finish the activity. When onCreate or onStart cannot get past the gate, it makes the
 * AppCompatActivity call at once (with null state for create) and sets the deferredCreate or
 * deferredStart flag. The next gated callback that gets through replays create, post-create and
 * start with the stored bundle, in that order. Each superOnX helper forwards to the
 * AppCompatActivity method of the same name.
 */
package nl.telvevel.ibabsandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;

import com.valmelix.locksmith.KeyGate;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

// Activity base that holds back its own lifecycle callbacks until LockSmith grants access
public class LockSmithActivity
 extends android.support.v7.app.AppCompatActivity {

 /**
  * Set when onResume took the branch that skips the gate, and cleared when onResume ran the full
  * path. Pause, stop, post-resume and save-state choose their branch from it.
  */
 private transient boolean resumed;

 /**
  * An intent that arrived while the gate was closed or the key was invalid. onResume delivers it
  * once and clears it, and onNewIntent clears it when the gate is open.
  */
 private transient Intent pendingIntent;

 /**
  * True while create has only been answered with a stateless call and the stored bundle still
  * waits for its replay.
  */
 private transient boolean deferredCreate;

 /**
  * True when onStart could not enter the gate. A later gated callback runs superOnStart and clears
  * the flag, and onRestart also follows that start with superOnStop.
  */
 private transient boolean deferredStart;

 /**
  * Bundle kept from a deferred onCreate for the replay; a save on the resumed path sets it to
  * null.
  */
 private transient Bundle savedState;

 /**
  * Set by a save on the resumed path so that the next gated onCreate drops its incoming bundle; a
  * save on the other path clears it.
  */
 private transient boolean ignoreSavedState;

 /**
  * Chooses the replay route: when set, create and post-create go through LockSmithWrapper's compat
  * calls with savedPersistableState.
  */
 private transient boolean hasPersistableState;

 /**
  * Held as Object and cast to PersistableBundle at each replay.
  */
 private transient Object savedPersistableState;

 private void superOnCreate( Bundle savedInstanceState )
 {
  super.onCreate( savedInstanceState );
 }

 private void superOnActivityResult( int requestCode, int resultCode, Intent data )
 {
  super.onActivityResult( requestCode, resultCode, data );
 }

 private void superOnDestroy()
 {
  super.onDestroy();
 }

 private void superOnNewIntent( Intent intent )
 {
  super.onNewIntent( intent );
 }

 private void superOnPause()
 {
  super.onPause();
 }

 private void superOnPostCreate( Bundle savedInstanceState )
 {
  super.onPostCreate( savedInstanceState );
 }

 private void superOnPostResume()
 {
  super.onPostResume();
 }

 private void superOnRestart()
 {
  super.onRestart();
 }

 private void superOnRestoreInstanceState( Bundle savedInstanceState )
 {
  super.onRestoreInstanceState( savedInstanceState );
 }

 private void superOnResume()
 {
  super.onResume();
 }

 private void superOnSaveInstanceState( Bundle outState )
 {
  super.onSaveInstanceState( outState );
 }

 private void superOnStart()
 {
  super.onStart();
 }

 private void superOnStop()
 {
  super.onStop();
 }

 private void superOnTitleChanged( CharSequence title, int color )
 {
  super.onTitleChanged( title, color );
 }

 private void superOnUserInteraction()
 {
  super.onUserInteraction();
 }

 @Override
 protected void onActivityResult( int requestCode, final int resultCode, Intent data )
 {
  // Results are handled only while the key is valid; otherwise the call goes nowhere.
  if (LockSmithWrapper.keyValid) {
   LockSmithWrapper.updatePromptState( true );
   // Request code 0xFF01 is handled here and never passed on. Result 1 finishes the activity,
   // results 2 to 4 show the MDM dialog with the intent's data string and then finish, and any
   // other result is ignored. For 2 to 4, data must not be null.
   if (requestCode == 0xFF01) {
    if (resultCode == 1) {
     super.finish();
    } else if (resultCode == 2 || resultCode == 3 || resultCode == 4) {
     LockSmithWrapper.showMdmDialog(LockSmithWrapper.context, data.getDataString(), resultCode);
     super.finish();
    }
   } else {
    this.superOnActivityResult(requestCode,resultCode,data);
   }
  }
 }

 @Override
 protected void onCreate( Bundle savedInstanceState )
 {
  // A failed key check still calls the platform onCreate, with no state, before finishing, since
  // every activity must call through to super.onCreate.
  if (LockSmithWrapper.checkKeyForActivity(this) == false) {
   super.onCreate( null );
   super.finish();
  }
  else {
   // Each successful KeyGate.enter is matched by leave in the finally block, so the gate is
   // released even if the create throws.
   if (KeyGate.enter( this, true )) {
    try {
     this.deferredCreate = false;
     LockSmithWrapper.callApplicationOnCreate();
     // A save made on the resumed path set ignoreSavedState, so that bundle is not restored here.
     if (this.ignoreSavedState) {
      savedInstanceState = null;
     }
     this.superOnCreate( savedInstanceState );
     LockSmithWrapper.applySecureWindowFlag( this.getWindow() );
    }
    finally {
     KeyGate.leave();
    }
   } else {
    // When the gate is closed, the bundle is kept for the replay and the platform gets a stateless
    // create.
    this.deferredCreate = true;
    this.savedState = savedInstanceState;
    super.onCreate( null );
   }
  }
 }

 @Override
 protected void onDestroy()
 {
  if (LockSmithWrapper.keyValid && this.deferredCreate == false) {
   this.superOnDestroy();
  }
  else {
   super.onDestroy();
  }
 }

 @Override
 protected void onNewIntent( Intent intent )
 {
  // With the gate active, any deferred create and start are replayed before the intent is
  // delivered. Otherwise the intent is kept for onResume.
  if (LockSmithWrapper.keyValid && KeyGate.isActive( this )) {
   try {
    this.pendingIntent = null;
    LockSmithWrapper.callApplicationOnCreate();
    if (this.deferredCreate) {
     this.deferredCreate = false;
     if (this.hasPersistableState) {
      LockSmithWrapper.onCreateCompat( this, this.savedState, (PersistableBundle)this.savedPersistableState );
      LockSmithWrapper.onPostCreateCompat( this, this.savedState, (PersistableBundle)this.savedPersistableState );
     }
     else {
      this.superOnCreate( this.savedState );
      this.superOnPostCreate( this.savedState );
     }
    }
    if (this.deferredStart) {
     this.deferredStart = false;
     this.superOnStart();
    }
    this.superOnNewIntent( intent );
   }
   finally {
    KeyGate.leave();
   }
  }
  else {
   this.pendingIntent = intent;
   super.onNewIntent( intent );
  }
 }

 @Override
 protected void onPause()
 {
  // The prompt state is reset before the pause, and KeyGate.leave runs in finally even if the
  // pause throws.
  LockSmithWrapper.updatePromptState( false );
  try {
   if (this.resumed) {
    super.onPause();
   }
   else {
    this.superOnPause();
   }
  }
  finally {
   KeyGate.leave();
  }
 }

 @Override
 protected void onPostCreate( Bundle savedInstanceState )
 {
  // Without a valid key, the platform post-create still runs, with no state, before the activity
  // finishes.
  if (LockSmithWrapper.keyValid == false) {
   super.onPostCreate( null );
   super.finish();
  }
  else if (this.deferredCreate) {
   // The own onCreate is still deferred, so only the super's post-create runs
   super.onPostCreate( savedInstanceState );
  }
  else {
   this.superOnPostCreate( savedInstanceState );
  }
 }

 @Override
 protected void onPostResume()
 {
  if (resumed) {
   super.onPostResume();
  }
  else {
   this.superOnPostResume();
  }
 }

 @Override
 protected void onRestart()
 {
  if (LockSmithWrapper.keyValid && KeyGate.isActive( this )) {
   LockSmithWrapper.callApplicationOnCreate();
   try {
    if (this.deferredCreate) {
     this.deferredCreate = false;
     if (this.hasPersistableState) {
      LockSmithWrapper.onCreateCompat( this, this.savedState, (PersistableBundle)this.savedPersistableState );
      LockSmithWrapper.onPostCreateCompat( this, this.savedState, (PersistableBundle)this.savedPersistableState );
     }
     else {
      this.superOnCreate( this.savedState );
      this.superOnPostCreate( this.savedState );
     }
    }
    // A start that was deferred and never replayed is replayed and then stopped at once, so the
    // restart follows a full start and stop pair.
    if (this.deferredStart) {
     this.deferredStart = false;
     this.superOnStart();
     this.superOnStop();
    }
    this.superOnRestart();
   }
   finally {
    KeyGate.leave();
   }
  }
  else {
   super.onRestart();
  }
 }

 @Override
 protected void onRestoreInstanceState( Bundle savedInstanceState )
 {
  this.superOnRestoreInstanceState( savedInstanceState );
 }

 @Override
 protected void onResume()
 {
  final LockSmithActivity activity = this;
  if (!activity.isFinishing()) {
   LockSmithWrapper.updatePromptState( true );
  }
  // The deferred callbacks only run while the screen is on
  PowerManager powerManager = (PowerManager)activity.getSystemService( "power" );
  // The full path needs four things: the activity is not finishing, the screen is on, the key is
  // valid and the gate is active. If any one fails, the else branch runs and sets resumed.
  if (!activity.isFinishing() && powerManager.isScreenOn() && LockSmithWrapper.keyValid && KeyGate.isActive( this )) {
   LockSmithWrapper.callApplicationOnCreate();
   if (this.deferredCreate) {
    this.deferredCreate = false;
    if (this.hasPersistableState) {
     LockSmithWrapper.onCreateCompat( this, this.savedState, (PersistableBundle)this.savedPersistableState );
     LockSmithWrapper.onPostCreateCompat( this, this.savedState, (PersistableBundle)this.savedPersistableState );
    }
    else {
     this.superOnCreate( this.savedState );
     this.superOnPostCreate( this.savedState );
    }
   }
   if (this.deferredStart) {
    this.deferredStart = false;
    this.superOnStart();
   }
   // pendingIntent is cleared once it has been delivered here.
   if (this.pendingIntent != null) {
    this.superOnNewIntent( this.pendingIntent );
    this.pendingIntent = null;
   }
   // Clearing resumed here sends later pause, stop, post-resume and save calls down the superOnX
   // branch.
   this.resumed = false;
   LockSmithWrapper.applySecureWindowFlag( activity.getWindow() );
   this.superOnResume();
  }
  else {
   // Only the screen-off case is logged; the other failed conditions leave no trace.
   if (!powerManager.isScreenOn()) {
    AppLog.debug( "LockSmithWrapper", "screen off .. skip on resume" );
   }
   this.resumed = true;
   super.onResume();
  }
 }

 @Override
 protected void onSaveInstanceState( Bundle outState )
 {
  if (this.resumed) {
   // The next onCreate ignores the saved state
   this.ignoreSavedState = true;
   this.savedState = null;
   super.onSaveInstanceState( outState );
  }
  else {
   // A save on the full path lets the next onCreate use its bundle again.
   this.ignoreSavedState = false;
   this.superOnSaveInstanceState( outState );
  }
 }

 @Override
 protected void onStart()
 {
  // The key is checked first, so KeyGate.enter is tried only when the key is valid.
  if (LockSmithWrapper.keyValid && KeyGate.enter(this,true)) {
   try {
    this.deferredStart = false;
    LockSmithWrapper.callApplicationOnCreate();
    if (this.deferredCreate) {
     this.deferredCreate = false;
     if (this.hasPersistableState) {
      LockSmithWrapper.onCreateCompat( this, this.savedState, (PersistableBundle)this.savedPersistableState );
      LockSmithWrapper.onPostCreateCompat( this, this.savedState, (PersistableBundle)this.savedPersistableState );
     }
     else {
      this.superOnCreate( this.savedState );
      this.superOnPostCreate( this.savedState );
     }
    }
    this.superOnStart();
   }
   finally {
    KeyGate.leave();
   }
  }
  else {
   // When the gate is closed, the start is marked for replay and the platform gets its start call
   // now.
   this.deferredStart = true;
   super.onStart();
  }
 }

 @Override
 protected void onStop()
 {
  LockSmithWrapper.updatePromptState( false );
  if (this.resumed) {
   super.onStop();
  }
  else {
   this.superOnStop();
  }
  // Logs are flushed on every stop, whichever branch ran.
  AppLog.flushLogs();
 }

 @Override
 protected void onTitleChanged( CharSequence title, int color )
 {
  // Same rule as onPostCreate: with no valid key, the platform call still runs and then the
  // activity finishes.
  if (LockSmithWrapper.keyValid == false) {
   super.onTitleChanged( title, color );
   super.finish();
  }
  else if (this.deferredCreate) {
   super.onTitleChanged( title, color );
  }
  else {
   this.superOnTitleChanged( title, color );
  }
 }

 @Override
 public void onUserInteraction()
 {
  // Each user interaction is reported to KeyGate before the platform handles it.
  KeyGate.touch();
  this.superOnUserInteraction();
 }
}
