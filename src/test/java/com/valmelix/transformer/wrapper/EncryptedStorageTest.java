package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.valmelix.locksmith.LockSmithWrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wrapper's encrypted storage, with the key the host hands over. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedStorageTest {

    private static final byte[] TEXT = "Agenda item 4: budget, confidential".getBytes(StandardCharsets.UTF_8);

    private Context context;

    @Before
    public void setUp() throws Exception {
        newProcess();
        BehindKeyCheck.enter();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        BehindKeyCheck.leave();
    }

    @Test
    public void fileInAppStorageIsStoredEncryptedAndReadsBackTheSame() throws IOException {
        FPFile file = new FPFile(StaticWrappers.filesDir(context), "notes.bin");
        OutputStream out = new RandomAccessOutputStream(file);
        out.write(TEXT);
        out.close();

        byte[] stored = Files.readAllBytes(file.getFile().toPath());
        assertTrue(file.encrypted());
        assertFalse(contains(stored, TEXT));
        assertEquals("FPENC1", new String(stored, 32, 6, StandardCharsets.UTF_8));
        assertArrayEquals(TEXT, FPFileTest.readAll(new FPFileInputStream(file)));
    }

    @Test
    public void appsOwnEncryptedFileIsServedPlainThroughTheFileProvider() throws IOException {
        FPFile file = new FPFile(StaticWrappers.filesDir(context), "agenda.html");
        OutputStream out = new RandomAccessOutputStream(file);
        out.write(TEXT);
        out.close();

        Uri uri = EncryptedFileProvider.encodeUri(Uri.fromFile(file.getFile()));
        assertEquals("com.valmelix.0.nl.msi.ibabsandroid.me", uri.getAuthority());
        assertEquals("text/html", context.getContentResolver().getType(uri));
        assertArrayEquals(TEXT, FPFileTest.readAll(context.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void selfClearCheckAtStartFindsItsMarkerAndKeepsTheData() throws Exception {
        FPFile marker = StaticWrappers.getFileStreamFile(context, LockSmithWrapper.ENC_TEST_FILE);
        assertTrue(marker.exists());
        FPFile data = new FPFile(StaticWrappers.filesDir(context), "key.store");
        OutputStream out = new RandomAccessOutputStream.FileOutput(data);
        out.write(TEXT);
        out.close();

        // the check as the next start of the app runs it
        newProcess();
        LockSmithWrapper.runSelfClearCheck();

        assertTrue(marker.exists());
        assertArrayEquals(TEXT, Files.readAllBytes(data.getFile().toPath()));
    }

    // the self-clear check runs once per process: each start here is a new process
    private static void newProcess() throws ReflectiveOperationException {
        Field done = LockSmithWrapper.class.getDeclaredField("encTestDone");
        done.setAccessible(true);
        done.setBoolean(null, false);
    }

    private static boolean contains(byte[] haystack, byte[] needle) {
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(haystack, i, i + needle.length), needle)) {
                return true;
            }
        }
        return false;
    }
}
