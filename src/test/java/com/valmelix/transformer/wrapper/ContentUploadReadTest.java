package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upload's reads from a provider of a wrapped app: its display name through
 * ContentProviderWrapper.query, its content through StaticWrappers.openContentInputStream, which
 * reads the provider's descriptor through the wrapper's decryption.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentUploadReadTest {

    private static final String AUTHORITY = "nl.telvevel.ibabsandroid.me.shared";
    private static final byte[] CONTENT = "minutes of the council, 12 March".getBytes(StandardCharsets.UTF_8);

    /** A provider of a wrapped app: it hands out its stored (encrypted) file as it is. */
    public static class SharedDocuments extends ContentProvider {
        /**
         * Static because Robolectric creates the provider; each test must set it before query or
         * openFile runs.
         */
        static File stored;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_display_name", "_size"});
            // The size is the stored file's length, which with the encryption header is longer
            // than the plain content.
            cursor.addRow(new Object[] {"minutes.txt", stored.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Hands out the stored encrypted bytes unchanged; decrypting them is left to the
            // reader.
            return ParcelFileDescriptor.open(stored, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Context context;

    @Before
    public void setUp() {
        BehindKeyCheck.enter();
        context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        // The provider is registered under the "com.valmelix.0." prefix while the URI uses the
        // bare authority, so the wrapper calls must map one to the other.
        info.authority = "com.valmelix.0." + AUTHORITY;
        info.packageName = context.getPackageName();
        info.name = SharedDocuments.class.getName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        // create(info) attaches this provider instance under the registered authority.
        Robolectric.buildContentProvider(SharedDocuments.class).create(info);
    }

    @After
    public void tearDown() {
        BehindKeyCheck.leave();
    }

    @Test
    public void uploadReadsDisplayNameAndDecryptedContentFromAWrappedProvider() throws IOException {
        // Written through the wrapper, so the file is stored encrypted as a wrapped app would
        // store it.
        FPFile stored = new FPFile(StaticWrappers.filesDir(context), "shared-minutes");
        OutputStream out = new RandomAccessOutputStream(stored);
        out.write(CONTENT);
        out.close();
        SharedDocuments.stored = stored.getFile();
        Uri uri = Uri.parse("content://" + AUTHORITY + "/documents/7");

        Cursor cursor = ContentProviderWrapper.query(context.getContentResolver(), uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("minutes.txt", cursor.getString(cursor.getColumnIndex("_display_name")));
        cursor.close();

        // Equality with CONTENT shows the stream decrypted the descriptor's bytes.
        assertArrayEquals(CONTENT, FPFileTest.readAll(
                StaticWrappers.openContentInputStream(context.getContentResolver(), uri)));
    }
}
