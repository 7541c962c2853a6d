package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.RandomAccessOutputStream;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.me.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue "Personal documents": folders, open, upload, folders created and deleted, documents edited. */
@RunWith(RobolectricTestRunner.class)
public class PersonalDocumentsActivityTest {

    /** Plays the file picker's provider: one file, report.pdf. */
    public static class PickedFiles extends ContentProvider {
        /**
         * The provider instance is created by Robolectric, so the test hands over the file through
         * this static field.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name"});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // Opened read-only. openFile declares no checked exception here, so a failure is
                // rethrown unchecked.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PDF, whatever its name.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ActivityController<PersonalDocumentsActivity> controller;
    private PersonalDocumentsActivity activity;

    @Before
    public void setUp() throws Exception {
        // counter is static and outlives a test, so it is reset before each one; a test compares
        // it with a row index.
        DocumentListFragment.counter = 0;
        ServerSession.begin();
        assertTrue(ServerSession.login());
        controller = Robolectric.buildActivity(PersonalDocumentsActivity.class).setup();
        activity = controller.get();
        // Tests start only once the folder tree has rows and the detail list has an adapter.
        Waiting.until(() -> folders().adapter.getCount() > 0 && detail().adapter != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ServerSession.end();
    }

    private FolderListFragment folders() {
        return activity.getFolderListFragment();
    }

    private DocumentListFragment detail() {
        return (DocumentListFragment) activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_documentlist_detail));
    }

    private List<String> folderNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < folders().adapter.getCount(); i++) {
            names.add(folders().adapter.getItem(i).toString());
        }
        return names;
    }

    private List<String> documentNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < detail().adapter.getCount(); i++) {
            names.add(detail().adapter.getItem(i).getFilename());
        }
        return names;
    }

    private void clickDocument(int position) {
        AgendaScreens.click(detail(), position);
    }

    private void checkDocument(int position) {
        // The check box is clicked on a new row view built for that position, so the row need not
        // be on screen.
        detail().adapter.getView(position, null, detail().getListView()).findViewById(R.id.edit_check_box).performClick();
    }

    @Test
    public void showsTheFolderTreeAndTheDocumentsOfTheChosenFolder() throws Exception {
        assertEquals("[Archief]", folderNames().toString());
        assertEquals("Archief", activity.getSupportActionBar().getTitle());
        Waiting.until(() -> documentNames().contains("verslag.docx"));
        assertEquals(1, detail().adapter.getCount());
    }

    @Test
    public void aPdfOpensInThePdfViewWithTheMasterListAndBackReturns() throws Exception {
        // The docx becomes a PDF next to it first (convert), then the PDF is opened.
        detail().startEditing();
        checkDocument(0);
        // The edit toolbar item is passed straight to the fragment's handler; true means it was
        // handled.
        assertTrue(detail().onMenuItemClick(activity.getEditToolBar().getMenu().findItem(R.id.convert_doc)));
        Waiting.until(() -> documentNames().contains("verslag.pdf"));

        clickDocument(documentNames().indexOf("verslag.pdf"));
        Waiting.until(() -> activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_pdfView)) != null);
        // While the PDF is shown, the master document list stays present beside it.
        assertNotNull(activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_documentlist_master)));

        // Back removes both the PDF view and the master list.
        activity.onBackPressed();
        assertNull(activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_documentlist_master)));
        assertNull(activity.getFragmentManager().findFragmentByTag(activity.getString(R.string.fragment_pdfView)));
    }

    @Test
    public void anotherTypeIsHandedToAnotherApp() throws Exception {
        // A viewer for any type, a wrapped app signed like this one (the wrapper lets the app
        // start only such apps).
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        AgendaScreens.installSignedLikeTheApp(activity, "org.example.viewer");
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // The wrapper's prefixed action is also accepted, so the started intent is checked with
        // endsWith below.
        filter.addAction("valmelix." + Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(pm).addActivityIfNotPresent(viewer);
        shadowOf(pm).addIntentFilterForActivity(viewer, filter);
        Waiting.until(() -> documentNames().contains("verslag.docx"));
        clickDocument(0);
        // peek leaves the intent queued for getNextStartedActivity on the next line.
        Waiting.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertTrue(view.getAction(), view.getAction().endsWith(Intent.ACTION_VIEW));
        assertTrue(view.getDataString(), view.getDataString().endsWith(".docx"));
    }

    @Test
    public void aPickedFileIsUploadedIntoTheCurrentFolder() throws Exception {
        // The picker plays a wrapped app signed like this one: the wrapper reads only from such
        // providers, and their files are encrypted with the shared key.
        FPFile stored = new FPFile(StaticWrappers.filesDir(activity), "picked-report");
        // The file is written through the wrapper's stream, so it is stored as the wrapper stores
        // picked files.
        OutputStream out = new RandomAccessOutputStream(stored);
        out.write("%PDF-1.4 test".getBytes("US-ASCII"));
        out.close();
        PickedFiles.file = stored.getFile();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.valmelix.0.h8files";
        info.name = PickedFiles.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        // The provider is registered under this app's package name so the package manager reports
        // it, then set up under the same authority.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        Robolectric.setupContentProvider(PickedFiles.class, "com.valmelix.0.h8files");

        shadowOf(activity).clickMenuItem(R.id.create_folder);
        // Item 0 of the create dialog starts the file picker; item 1 creates a folder.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // The picker's result is delivered by calling onActivityResult directly, with request code
        // 1.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://h8files/report.pdf")));
        Waiting.until(() -> documentNames().contains("report.pdf"));
        // Exactly one upload request reached the server.
        assertEquals(1, ServerSession.server.count("uploadFile"));
    }

    @Test
    public void aPickedFileWithoutADisplayNameIsUploadedUnderItsOwnName() throws Exception {
        // A file: URI: no provider gives it a display name.
        FPFile picked = new FPFile(StaticWrappers.cacheDir(activity), "scan.pdf");
        OutputStream out = new RandomAccessOutputStream(picked);
        out.write("%PDF-1.4 test".getBytes("US-ASCII"));
        out.close();

        // Uri.fromFile gives a file: URI, which no provider names, so the name comes from the file
        // itself.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked.getFile())));
        Waiting.until(() -> documentNames().contains("scan.pdf"));
        assertEquals(1, ServerSession.server.count("uploadFile"));
    }

    @Test
    public void aFolderIsCreatedUnderTheCurrentOneAndDeletedWhenEmpty() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.create_folder);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Nieuw");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until(() -> folderNames().contains("Nieuw"));
        // Level 1: one level below the root folder Archief.
        assertEquals(1, folders().adapter.getItem(folderNames().indexOf("Nieuw")).getLevel());

        // A folder with documents is not offered for deletion.
        folders().selectedFolder = folders().adapter.getItem(0).getFolder();
        folders().confirmDeleteFolder();
        assertEquals(activity.getString(R.string.folder_not_empty_cannot_be_deleted), ShadowToast.getTextOfLatestToast());

        // The new folder, the last row, is open when it is deleted: the list shrinks under it.
        int last = folders().adapter.getCount() - 1;
        assertEquals(last, folderNames().indexOf("Nieuw"));
        AgendaScreens.click(folders(), last);
        // The counter, reset in setUp, matches the index of the row just clicked.
        assertEquals(last, DocumentListFragment.counter);
        folders().selectedFolder = folders().adapter.getItem(folderNames().indexOf("Nieuw")).getFolder();
        folders().confirmDeleteFolder();
        // The confirmation is a dialog fragment; pending transactions run first so it can be found
        // by tag.
        activity.getFragmentManager().executePendingTransactions();
        // The dialog fragment's tag is a literal here, not a string resource.
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("delete_folder_dialog_fragment");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until(() -> !folderNames().contains("Nieuw"));
        assertEquals("[Archief]", folderNames().toString());
        assertEquals("Archief", activity.getSupportActionBar().getTitle());
        Waiting.until(() -> documentNames().contains("verslag.docx"));
    }

    @Test
    public void checkedDocumentsAreRenamedMovedAndDeleted() throws Exception {
        Waiting.until(() -> documentNames().contains("verslag.docx"));
        detail().startEditing();
        checkDocument(0);
        detail().showRenameDialog();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("Nieuw verslag");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until(() -> "Nieuw verslag".equals(detail().adapter.getItem(0).getTitle()));

        detail().startEditing();
        checkDocument(0);
        Document beforeMove = detail().adapter.getItem(0);
        assertTrue(detail().onMenuItemClick(activity.getEditToolBar().getMenu().findItem(R.id.move_doc)));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The wait covers both the move request and the folder tree being fetched again after it.
        Waiting.until(() -> ServerSession.server.count("moveDocuments") == 1 && ServerSession.server.count("getfoldertree") >= 3);
        // the reloaded folder is on screen
        Waiting.until(() -> detail().adapter.getCount() == 1 && detail().adapter.getItem(0) != beforeMove);

        detail().startEditing();
        checkDocument(0);
        detail().showDeleteDialog();
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) activity.getFragmentManager().findFragmentByTag("delete_document_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until(() -> detail().adapter.getCount() == 0);
        assertEquals(1, ServerSession.server.count("deleteDocuments"));
    }

    @Test
    public void aFailedRenameIsReported() throws Exception {
        Waiting.until(() -> documentNames().contains("verslag.docx"));
        detail().startEditing();
        checkDocument(0);
        detail().showRenameDialog();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(rename).getView()).setText("");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until(() -> activity.getString(R.string.personal_documents__failed_to_rename_files).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Oud verslag", detail().adapter.getItem(0).getTitle());
    }

    @Test
    public void renameIsOfferedForOneCheckedDocumentOnly() throws Exception {
        Waiting.until(() -> documentNames().contains("verslag.docx"));
        detail().startEditing();
        checkDocument(0);
        assertTrue(activity.getEditToolBar().getMenu().findItem(R.id.rename_doc).isVisible());
        Document doc = detail().adapter.getItem(0);
        // Adding the same document again gives a second row, so two documents can be checked.
        detail().adapter.add(doc);
        checkDocument(1);
        assertTrue(!activity.getEditToolBar().getMenu().findItem(R.id.rename_doc).isVisible());
    }
}
