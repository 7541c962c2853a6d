/*
 * Shows the personal-documents screen, with a folder list fragment, a document list fragment, a
 * toolbar and an edit toolbar. It can copy a picked content URI into a local file and upload it
 * with FileUploadTask. Every lifecycle callback is routed through LockSmithWrapper and KeyGate.
 * When the key or gate check fails, the callback only reaches the superclass and the skipped work
 * is recorded in the pending flags. A later gated onStart, onRestart, onNewIntent or onResume then
 * replays the deferred create, start and new-intent steps through the handle* methods, in
 * lifecycle order. Upload results arrive through FolderCallback into onUploadFinished or as an
 * UploadFinishedEvent, and both refresh the same two fragments found by tag.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.KeyGate;
import com.valmelix.logger.AppLog;
import com.valmelix.transformer.wrapper.ContentProviderWrapper;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.RandomAccessOutputStream;
import com.valmelix.transformer.wrapper.StaticWrappers;
import com.valmelix.transformer.wrapper.WindowFlags;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.task.FileUploadTask;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.remote.RestSession;
import nl.telvevel.ibabsandroid.ui.model.UploadFinishedEvent;

import org.greenrobot.eventbus.Subscribe;

public class PersonalDocumentsActivity extends SecureActivity {

	/**
	 * Holds an intent that onNewIntent received while the gate was not active; onResume delivers
	 * it through handleNewIntent and then clears it.
	 */
	private transient Intent pendingIntent;
	/**
	 * Set when onResume bailed out early; while it is set, onPause, onPostResume and onStop call
	 * only the superclass, and onSaveInstanceState marks the state as saved while skipped.
	 */
	private transient boolean skipResume;
	/**
	 * True after onCreate did only a bare super.onCreate(null); the next gated onStart, onRestart,
	 * onNewIntent or onResume runs the real create with savedState, and onDestroy, onPostCreate
	 * and onTitleChanged bypass their handle* paths meanwhile.
	 */
	private transient boolean pendingCreate;
	/**
	 * True when onStart could not enter the gate; onNewIntent, onResume and onRestart run
	 * handleStart later, and onRestart follows it directly with handleStop.
	 */
	private transient boolean pendingStart;
	/**
	 * Set when state is saved during a skipped resume, which makes onCreate pass null instead of
	 * the bundle to handleCreate.
	 */
	private transient boolean stateSavedWhileSkipped;
	/**
	 * Bundle kept from a deferred onCreate and handed to the replayed create; cleared when state
	 * is saved during a skipped resume.
	 */
	private transient Bundle savedState;
	/**
	 * When hasPersistentState is set, replayed creates go through LockSmithWrapper.onCreateCompat
	 * and onPostCreateCompat with this value cast to PersistableBundle instead of handleCreate.
	 */
	private transient Object persistentState;
	private transient boolean hasPersistentState;


	/**
	 * Second toolbar, inflated with the edit options menu in handleCreate and handed out by
	 * getEditToolBar.
	 */
	private Toolbar editToolBar;
	
	/**
	 * Assigned in handleCreate; the menu, upload and lookup methods find fragments through it by
	 * tag, so they need handleCreate to have run first.
	 */
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	
	private ImageView homeButton;

	/**
	 * Static and reassigned by every setupToolbar call, so it refers to the toolbar of whichever
	 * instance called setupToolbar last.
	 */
	public static Toolbar toolBar;

	@Override
    public void onBackPressed() {
	    FragmentManager fragmentManager = getFragmentManager();
	    //if the details was last open, then pop twice:
	    if(fragmentManager.findFragmentByTag(App.getResourceString(R.string.fragment_documentlist_master)) != null) {
	        fragmentManager.popBackStackImmediate();
	        fragmentManager.popBackStackImmediate();
	        setupToolbar();
    	}
		else super.onBackPressed();
    }
	
	/**
	 * Real create step, called directly from onCreate or replayed later from a gated callback; it
	 * calls super.onCreate itself, and each caller clears pendingCreate first so it runs once.
	 */
	private void handleCreate(Bundle savedInstanceState) {
		// Set view
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// setStatusBarColor needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
		// the status bar colour to show.
		if (Build.VERSION.SDK_INT >= 21) {
			WindowFlags.addFlags(getWindow(),
					WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int roundColor = getResources().getColor(
					R.color.primary_round);
			getWindow().setStatusBarColor(roundColor);
		}

		setupToolbar();
		
		// The overlay may be absent from the layout, hence the null check before attaching the
		// upload click listener.
		View overlay = findViewById(R.id.overlayBackground);
		if(overlay != null){
			overlay.setOnClickListener(new UploadClickListener(this));
		}
		
		
		editToolBar = (Toolbar)findViewById(R.id.edit_tool_bar);
		editToolBar.inflateMenu(R.menu.personal_doc_edit_options_menu);
		
		fragmentManager = getFragmentManager();
		// Both fragments are built on every create, but they are added only on a fresh start;
		// after a restore, the fragment manager brings back the earlier ones under the same tags.
		DocumentListFragment documentsfragment = DocumentListFragment.newInstance(true);
		FolderListFragment folderfragment = new FolderListFragment();
		
		homeButton = (ImageView)findViewById(R.id.home_button);
		homeButton.setOnClickListener(new CloseClickListener(this));

		if (savedInstanceState == null) {
			transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.menu_container, folderfragment, App.getResourceString(R.string.fragment_folderlist));
			transaction.add(R.id.main_content_container, documentsfragment, App.getResourceString(R.string.fragment_documentlist_detail));
		    transaction.commit();
		}
	}

	private void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is acted on, and only when RESULT_OK: the picked content is copied
		// to a local file and uploaded. Other codes and results are ignored.
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					FPFile file = copyIntentToFile(data);
					uploadFile(file);
				}
				break;
			default:
				break;
		}
	}
	
	/*
	 * Option menu items. 
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home toggles the drawer, create_folder opens the add-item dialog, and edit_docs flips
		// the document list between editing and not editing; any other item returns false so it is
		// handled elsewhere.
		switch(item.getItemId()) {
			case android.R.id.home:
				App.getInstance().toggleDrawer(this, R.id.menu_pane);
				return true;
			case R.id.create_folder:
				showAddItemDialog();
				return true;
			case R.id.edit_docs:
				// Relies on the detail fragment being attached under its tag.
				DocumentListFragment documentsfragment = (DocumentListFragment) fragmentManager.findFragmentByTag(getString(R.string.fragment_documentlist_detail));
				if(documentsfragment.isEditing()) documentsfragment.finishEditing();
				else documentsfragment.startEditing();		
				return true;		
        	default:
            	return false;
        }
	}


	/*
	 * Used to create a folder.
	 * 
	 */
	final void showCreateFolderDialog() {		
		// The folder fragment is looked up now and passed to CreateFolderDialogListener together
		// with the input field.
		final FolderListFragment folderfragment = (FolderListFragment) fragmentManager.findFragmentByTag(getString(R.string.fragment_folderlist));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.personal_documents__enter_folder_name);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    input.setLayoutParams(lp);
	    builder.setView(input);
	    builder.setPositiveButton(getString(R.string.create), new CreateFolderDialogListener(this, input, folderfragment));
	    builder.setNegativeButton(getString(R.string.cancel), new CancelDialogListener(this));
	    builder.show();		
	}
	
	/*
	 * Upload a file.
	 * */
	private void uploadFile(FPFile file) {
		// Check if the file is present for upload
		if(file == null)
		{
			// copyIntentToFile returns null on any failure; the user then sees a toast and nothing
			// is uploaded.
			Toast.makeText(this, R.string.personal_documents__failed_to_read_file, Toast.LENGTH_LONG).show();
			AppLogger.d("Reading file for upload failed");
		} else {
			// Show loading screen
			final FolderListFragment folderfragment = (FolderListFragment) fragmentManager.findFragmentByTag(getString(R.string.fragment_folderlist));
			final DocumentListFragment documentsfragment = (DocumentListFragment) fragmentManager.findFragmentByTag(getString(R.string.fragment_documentlist_detail));
			
			// The indeterminate, cancelable progress dialog is stored on the document fragment so
			// that onUploadFinished can dismiss it.
			documentsfragment.progressDialog = ProgressDialog.show(this, "", "", true, true);
			Map<String, Object> parameters = new HashMap<String, Object>();
			// The upload parameters are the current folder of the folder list and the local file
			// name, with the session credentials merged in by RestSession.
			parameters.put("folderId", folderfragment.getCurrentFolderId());
			parameters.put("filename", file.getName());
			RestSession.getInstance().mergeCredentials(parameters);
			FolderCallback callback = new FolderCallback(this, file, folderfragment, documentsfragment);

			// The task runs on its own; FolderCallback is built with this activity, the file and
			// both fragments for the result.
			new FileUploadTask(file,parameters,callback).execute();
		}
	}
	

	/*
	 * Callback after file upload is finished, or failed
	 * */
	public void onUploadFinished(FPFile file, Boolean succeed, FolderListFragment folderfragment, DocumentListFragment documentsfragment) {
		// Remove loading screen
		if(documentsfragment.progressDialog!=null){
			documentsfragment.progressDialog.dismiss();
		}
		
		// Forced reloading of filelist
		if(succeed){
			// On success the folders reload, the list adapter is notified, and the checked
			// documents are cleared.
			folderfragment.loadFolders();
			
			documentsfragment.adapter.notifyDataSetChanged();
			documentsfragment.checkedDocuments.clear();
		}
				
		// Cleanup temp file
		if(file != null) file.delete();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.personal_doc_menu, menu);
		return true;
	}

	/**
	 * Called from handleCreate and after back-stack pops; it registers the toolbar as the support
	 * action bar again and resets the indicator and title each time.
	 */
	public void setupToolbar() {//adds the toolbar to the activity
		toolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolBar);

		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
		actionBar.setTitle(R.string.personal_documents__personal_documents);
	}

    /*
     * Pick display name of a content uri
     * */
    public static String getDisplayName(ContentResolver resolver, android.net.Uri uri)
    {
        // Queries all columns of the URI and reads _display_name from the first row; returns null
        // when the query yields no cursor or lacks that column.
        Cursor cursor = ContentProviderWrapper.query(resolver, uri, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int column = cursor.getColumnIndex("_display_name");
            if(column >= 0) {
            	String name = cursor.getString(column);
                // The cursor is closed on both branches before returning.
                cursor.close();
                return name;
            } else cursor.close();
        } 
        return null;
    }
	
	/*
	 * Copy intent data (if possible) from content provider to FPFile
	 * */
	private FPFile copyIntentToFile(Intent data)
	{	
		android.net.Uri uri = FPIntent.getRealData(data);
		InputStream istream;
		FPFile output;
		OutputStream ostream;
		try {
			// Without a display name the URI's last segment names the file.
			String displayName = getDisplayName(getContentResolver(), uri);
			// fileNameOf drops any directory part, so a display name of "a/b/report.pdf" becomes
			// "report.pdf".
			String name = fileNameOf(displayName != null ? displayName : uri.getLastPathSegment());
			// A name that is empty, "." or ".." would point the copy at the files directory itself
			// or its parent, so it is refused. A null name is refused too.
			if (name == null || name.isEmpty() || ".".equals(name) || "..".equals(name)) {
				AppLogger.d("Invalid file name for upload");
				return null;
			}
			// Streams are opened only after the name passes the check; a FileNotFoundException
			// while opening logs the error and returns null.
			istream = StaticWrappers.openContentInputStream(getContentResolver(), uri);
			output = new FPFile(StaticWrappers.filesDir(this), name);
			ostream = new RandomAccessOutputStream.FileOutput(output);
		} catch (FileNotFoundException e) {
			AppLogger.error(e, e.getMessage());
			return null;
		}
		try {
			try {
				// Copies in 4096-byte chunks until read returns -1; a 10000-byte source is written
				// as 4096, 4096 and 1808 bytes.
				byte[] buffer = new byte[4096];
				int read;
				while((read = istream.read(buffer)) != -1) ostream.write(buffer, 0, read);
				ostream.flush();
			} finally {
				// The finally block closes both streams even when a read or write throws; the
				// exception is then logged and null is returned.
				ostream.close();
				istream.close();
			}
			return output;
		} catch (Exception e) {
			AppLogger.error(e, e.getMessage());
		}
		return null;
	}

	/*
	 * Last path segment of a display name
	 * */
	private static String fileNameOf(String displayName) {
		// File.getName returns the text after the last separator, so "../x" gives "x"; a lone ".."
		// stays "..", and the caller refuses it.
		if (displayName == null) return null;
		return new java.io.File(displayName).getName();
	}

	/*
	 * Show add item dialog, which can add folder or file
	 * */
	private void showAddItemDialog() {
		// Two choices in fixed order, add item at index 0 and create folder at index 1;
		// PickSourceDialogListener receives the clicked index.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String listItems[] = { getString(R.string.personal_documents__add_item), getString(R.string.personal_documents__create_folder) };
		builder.setItems(listItems, new PickSourceDialogListener(this));
		
		builder.show();
	}

	/**
	 * Returns null when no fragment is attached under the folder list tag.
	 */
	public FolderListFragment getFolderListFragment() {
		return (FolderListFragment) fragmentManager.findFragmentByTag(getString(R.string.fragment_folderlist));
	}

	public Toolbar getEditToolBar() {
		return editToolBar;
	}

	/*
	 * Listeners
	 * */
	@Subscribe
	public void handlePersonalDocumentsAdded(UploadFinishedEvent event) {
		// Event-bus counterpart of the success branch of onUploadFinished, but it checks both
		// fragments for null and touches no progress dialog.
		FolderListFragment folderfragment = (FolderListFragment) fragmentManager.findFragmentByTag(getString(R.string.fragment_folderlist));
		DocumentListFragment documentsfragment = (DocumentListFragment) fragmentManager.findFragmentByTag(getString(R.string.fragment_documentlist_detail));
		if(folderfragment != null) folderfragment.loadFolders();
		if(documentsfragment != null) {
			documentsfragment.adapter.notifyDataSetChanged();
			documentsfragment.checkedDocuments.clear();
		}
	}

	/**
	 * Each handle* method forwards to the matching superclass callback; the overrides below call
	 * them when the key and gate allow, and call super directly otherwise.
	 */
	private void handleDestroy() {
		super.onDestroy();
	}

	private void handleNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void handlePause() {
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

	private void handleRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void handleResume() {
		super.onResume();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results are dropped while the key is invalid. For request code 65281, result 1 finishes,
		// and results 2, 3 and 4 show the MDM dialog with the returned data string before
		// finishing. Every other request code goes to handleActivityResult.
		if (LockSmithWrapper.keyValid) {
			LockSmithWrapper.updatePromptState(true);

			// Check incoming request code
			if (requestCode == 65281) {
				if (resultCode == 1)
					super.finish();
				else if (resultCode == 2
						 || resultCode == 3
						 || resultCode == 4
								) {
					LockSmithWrapper.showMdmDialog(LockSmithWrapper.context, data.getDataString(), resultCode);
					super.finish();
				}
			}
			else handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On a failed key check the superclass is still created, with null state, before
		// finishing, because an activity must call through to super.onCreate.
		if (!LockSmithWrapper.checkKeyForActivity(this)) {
			// pass CREATE
			super.onCreate(null);
			super.finish();
			return;
		}

		// With the gate entered, the real create runs at once, with a state saved during a skipped
		// resume replaced by null. Otherwise the bundle is kept and a bare create runs, to be
		// completed by a later gated callback.
		if (KeyGate.enter(this, true))
			try {
				pendingCreate = false;
				
				LockSmithWrapper.callApplicationOnCreate();
			handleCreate(stateSavedWhileSkipped ? null : savedInstanceState);
	
				LockSmithWrapper.applySecureWindowFlag(getWindow());
		}
		finally {
				KeyGate.leave();
			}
		else { 
			pendingCreate = true;
			savedState = savedInstanceState;
			super.onCreate(null);
		}
	}

	@Override
	protected void onDestroy() {
		// When the real create never ran, because the key is invalid or the create is still
		// pending, only the superclass is destroyed.
		if (!LockSmithWrapper.keyValid || pendingCreate) 
			super.onDestroy();
		else handleDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// With the gate active, a pending create with post-create and a pending start are replayed
		// before the intent is handled. Otherwise the intent is stored for onResume.
		if (LockSmithWrapper.keyValid && KeyGate.isActive(this))
			try  {
				pendingIntent = null;
			LockSmithWrapper.callApplicationOnCreate();

				if (pendingCreate) {
					// simulate CREATE
					pendingCreate = false;
					
					if (this.hasPersistentState) {
						LockSmithWrapper.onCreateCompat(this, savedState, (PersistableBundle) persistentState);
						LockSmithWrapper.onPostCreateCompat(this, savedState, (PersistableBundle) persistentState);
					} else {
					handleCreate(savedState);
					handlePostCreate(savedState);
					}
				}

				if (pendingStart) {
					// simulate START
					pendingStart = false;
					handleStart();
				}
			handleNewIntent(intent);
			} 
			finally {
				KeyGate.leave();
			}
		else {
			pendingIntent = intent;
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onPause() {
		// The pause goes straight to the superclass when resume was skipped; KeyGate.leave runs
		// even if the pause throws.
		LockSmithWrapper.updatePromptState(false);
		try {
			if (skipResume) super.onPause();
			else handlePause();
		}
		finally {KeyGate.leave();}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// With an invalid key the activity finishes after a bare post-create; while the create is
		// pending, the bundle goes only to the superclass.
		if (!LockSmithWrapper.keyValid) {
			// pass POST_CREATE
			super.onPostCreate(null);
			super.finish();
		} else {
			if (pendingCreate)
				super.onPostCreate(savedInstanceState);
			else handlePostCreate(savedInstanceState);
		}

	}

	@Override
	protected void onPostResume() {
		if (skipResume) super.onPostResume();
		else handlePostResume();
	}

	@Override
	protected void onRestart() {
		// Replays a pending create the same way as onNewIntent; a pending start is replayed as
		// start followed at once by stop, ahead of handleRestart.
		if (LockSmithWrapper.keyValid && KeyGate.isActive(this)) {
			LockSmithWrapper.callApplicationOnCreate();
			try  {
				if (pendingCreate) {
					// simulate CREATE
					pendingCreate = false;
						
					if (hasPersistentState) {
						LockSmithWrapper.onCreateCompat(this, savedState, (PersistableBundle) persistentState);
						LockSmithWrapper.onPostCreateCompat(this, savedState, (PersistableBundle) persistentState);
					} else {	
						handleCreate(savedState);
						handlePostCreate(savedState);
	    }
	}

				if (pendingStart) {
					// simulate START
					pendingStart = false;
					handleStart(); handleStop();
				}

				handleRestart();
			} finally {
				KeyGate.leave();
			}
		}
		else super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Forwarded unconditionally, whatever the key or pending state.
		handleRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
		if (!this.isFinishing())
			LockSmithWrapper.updatePromptState(true);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Resume is skipped when finishing, when the screen is off, when the key is invalid or
		// when the gate is not active; only the superclass resumes then, and skipResume steers the
		// later callbacks.
		if (this.isFinishing() || !pm.isScreenOn() || !LockSmithWrapper.keyValid || !KeyGate.isActive(this)) {
			if (!pm.isScreenOn())
				AppLog.d("LockSmithWrapper", "screen off .. skip on resume");

			this.skipResume = true;

			super.onResume();
			return;
		}

		LockSmithWrapper.callApplicationOnCreate();

			// Replays in order a pending create with post-create, a pending start and any intent
			// held by onNewIntent, all before the real resume.
			if (pendingCreate) {
				// simulate CREATE
				pendingCreate = false;
				
				if (this.hasPersistentState) {
					LockSmithWrapper.onCreateCompat(this, savedState, (PersistableBundle) persistentState);
					LockSmithWrapper.onPostCreateCompat(this, savedState, (PersistableBundle) persistentState);
			}	else {
				handleCreate(savedState);
				handlePostCreate(savedState);
		}

		}

			if (pendingStart) {
				// simulate START
				pendingStart = false;
		handleStart();
			}

			if (pendingIntent != null) {
		handleNewIntent(pendingIntent);
				pendingIntent = null;
			}

		// Cleared only after the replays, so the following onPostResume, onPause and onStop take
		// the handle* paths.
		this.skipResume = false;

		LockSmithWrapper.applySecureWindowFlag(getWindow());

		handleResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// State saved while resume is skipped is flagged so the next onCreate ignores its bundle,
		// and the bundle kept for a deferred create is dropped.
		if (this.skipResume) {
			this.stateSavedWhileSkipped = true;
			this.savedState = null;

			super.onSaveInstanceState(outState);
			return;
		}

		this.stateSavedWhileSkipped = false;

			handleSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		// Needs a valid key and a successful gate entry; otherwise pendingStart records that
		// handleStart is owed, and only the superclass starts.
		if (LockSmithWrapper.keyValid && KeyGate.enter(this, true))
			try  {
				pendingStart = false;
			LockSmithWrapper.callApplicationOnCreate();

				if (pendingCreate) {
					// simulate CREATE
					pendingCreate = false;
					
					if (hasPersistentState) {
						LockSmithWrapper.onCreateCompat(this, savedState, (PersistableBundle) persistentState);
						LockSmithWrapper.onPostCreateCompat(this, savedState, (PersistableBundle) persistentState);
					} else {
					handleCreate(savedState);
					handlePostCreate(savedState);
			}
			}

			handleStart();
			} 
			finally {
				KeyGate.leave();
			}
		else {
			pendingStart = true;
			super.onStart();
		}
	}

	@Override
	protected void onStop() {
		LockSmithWrapper.updatePromptState(false);
		if (skipResume) super.onStop();
		else handleStop();
		
		// Logs are flushed after every stop, whether skipped or not.
		AppLog.flushLogs();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// With an invalid key the title change reaches only the superclass and the activity
		// finishes; while the create is pending, it also bypasses handleTitleChanged.
		if (!LockSmithWrapper.keyValid) {
			// pass TITLE_CHANGED
			super.onTitleChanged(title, color);
			super.finish();			
		} else {
			if (pendingCreate) 
				super.onTitleChanged(title, color);
			else handleTitleChanged(title, color);
		}
	}

	@Override
	public void onUserInteraction() {
		// Each touch is reported to KeyGate before the normal handling.
		KeyGate.touch();
			handleUserInteraction();
	}
}
