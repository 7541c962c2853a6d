/*
 * Checks the wrapper's file layer end to end under Robolectric. Bytes written through
 * RandomAccessOutputStream into app storage are unreadable on disk yet read back intact, and
 * EncryptedFileProvider serves such a file as plain bytes through a content URI. A truncated file
 * that is regrown by seeking past its end reads zeros in the gap, and a ResettableEvent signal
 * releases several waiters at once. A repeated BehindKeyCheck.enter() leaves its marker and
 * existing data alone. setUp calls BehindKeyCheck.enter() before each test and tearDown calls
 * leave() after it, so every test runs between that pair.
 */
package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.locksmith.ResettableEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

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

    /**
     * Shared plaintext of 35 ASCII bytes, so its UTF-8 length equals its character count; readPipe
     * is told to expect exactly that many bytes.
     */
    private static final byte[] TEXT = "Agenda item 4: budget, confidential".getBytes(StandardCharsets.UTF_8);

    private Context context;

    @Before
    public void setUp() {
        BehindKeyCheck.enter();
        // The application is fetched only after enter(), so every file access in a test happens
        // inside the enter/leave pair.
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

        // Reads the raw file with java.nio and bypasses FPFile, so the checks below see the bytes
        // actually on disk.
        byte[] stored = Files.readAllBytes(file.getFile().toPath());
        assertTrue(file.encrypted());
        assertFalse(contains(stored, TEXT));
        // The six bytes starting at offset 32 of the stored file must spell FPENC1; the 32 bytes
        // before them are not checked.
        assertEquals("FPENC1", new String(stored, 32, 6, StandardCharsets.UTF_8));
        // Reading back through FPFileInputStream must give exactly the 35 plaintext bytes.
        assertArrayEquals(TEXT, FPFileTest.readAll(new FPFileInputStream(file)));
    }

    @Test
    public void appsOwnEncryptedFileIsServedPlainThroughTheFileProvider() throws IOException {
        FPFile file = new FPFile(StaticWrappers.filesDir(context), "agenda.html");
        OutputStream out = new RandomAccessOutputStream(file);
        out.write(TEXT);
        out.close();

        // encodeUri turns the plain file URI into a content URI of the provider; its authority,
        // the type reported for agenda.html and its stream are then checked.
        Uri uri = EncryptedFileProvider.encodeUri(Uri.fromFile(file.getFile()));
        assertEquals("com.valmelix.0.nl.msi.ibabsandroid.me", uri.getAuthority());
        assertEquals("text/html", context.getContentResolver().getType(uri));
        // The stream is read with readPipe, which keeps reading until 35 bytes have arrived or
        // five seconds have passed.
        assertArrayEquals(TEXT, readPipe(context.getContentResolver().openInputStream(uri), TEXT.length));
    }

    @Test
    public void overwrittenFileThatGrowsAgainHoldsNoneOfItsOldBytes() throws IOException {
        FPFile file = new FPFile(StaticWrappers.filesDir(context), "minutes.bin");
        byte[] old = new byte[5000];
        Arrays.fill(old, (byte) 'A');
        OutputStream out = new RandomAccessOutputStream(file);
        out.write(old);
        out.close();
        // overwriting with nothing truncates the file to length 0
        new RandomAccessOutputStream(file).close();

        // Opening the now empty file read-write and writing one byte at position 5000 grows it to
        // 5001 bytes.
        EncryptedRandomAccessFile raf = new EncryptedRandomAccessFile(file, "rw");
        raf.seek(5000);
        raf.write('B');
        raf.seek(0);
        // Byte 0 lies in the gap before the write and must read as 0, not as the old 'A'.
        assertEquals(0, raf.read());
        raf.close();
        // The whole file must come back as 5001 bytes with no 'A' anywhere and 'B' in its last
        // position, index 5000.
        byte[] read = FPFileTest.readAll(new FPFileInputStream(file));
        assertEquals(5001, read.length);
        assertFalse(contains(read, new byte[] {'A'}));
        assertEquals('B', read[5000]);
    }

    /** The file's worker gate: a signal wakes every thread that waits on it. */
    @Test
    public void aSignalWakesEveryThreadWaitingOnTheGate() throws InterruptedException {
        final ResettableEvent gate = new ResettableEvent();
        final AtomicInteger woken = new AtomicInteger();
        Thread[] waiters = new Thread[2];
        for (int i = 0; i < waiters.length; i++) {
            waiters[i] = new Thread(() -> {
                if (gate.awaitSignal()) {
                    woken.incrementAndGet();
                }
            });
            waiters[i].start();
        }
        for (Thread waiter : waiters) {
            // Polls until both threads are blocked in awaitSignal(), so signal() reaches threads
            // that are already waiting.
            while (waiter.getState() != Thread.State.WAITING) {
                Thread.sleep(10);
            }
        }
        gate.signal();
        for (Thread waiter : waiters) {
            // join waits up to five seconds per thread and interrupt then ends any thread still
            // blocked; woken counts only the threads whose awaitSignal() returned true.
            waiter.join(5000);
            waiter.interrupt();
        }
        assertEquals(2, woken.get());
    }

    // The provider copies into its pipe on a thread of its own; Robolectric's pipe is a file, whose
    // end a reader can reach before the copy is done, so the reader waits for the bytes.
    private static byte[] readPipe(InputStream in, int expected) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        // Five-second limit: if the bytes never all arrive, the loop ends and returns what it has,
        // so the array comparison fails instead of the test hanging.
        long deadline = System.currentTimeMillis() + 5000;
        while (bytes.size() < expected && System.currentTimeMillis() < deadline) {
            int n = in.read(buffer, 0, buffer.length);
            if (n > 0) {
                bytes.write(buffer, 0, n);
            } else {
                Thread.yield();
            }
        }
        in.close();
        return bytes.toByteArray();
    }

    @Test
    public void selfClearCheckAtStartFindsItsMarkerAndKeepsTheData() throws Exception {
        // The marker is looked up with LockSmithWrapper.ENC_TEST_FILE and must already exist after
        // the enter() in setUp.
        FPFile marker = StaticWrappers.getFileStreamFile(context, LockSmithWrapper.ENC_TEST_FILE);
        assertTrue(marker.exists());
        FPFile data = new FPFile(StaticWrappers.filesDir(context), "key.store");
        // Written through FileOutput, while the final check reads the raw file, so the test
        // expects these bytes on disk exactly as TEXT.
        OutputStream out = new RandomAccessOutputStream.FileOutput(data);
        out.write(TEXT);
        out.close();

        // the check as the next start of the app runs it
        BehindKeyCheck.enter();

        // After the second enter(), the marker and the data file's bytes must both be unchanged.
        assertTrue(marker.exists());
        assertArrayEquals(TEXT, Files.readAllBytes(data.getFile().toPath()));
    }

    private static boolean contains(byte[] haystack, byte[] needle) {
        // Tries every start offset where the needle fits and copies a slice at each one; a
        // 5001-byte haystack and a one-byte needle take 5001 comparisons. An empty needle matches
        // at offset 0, so the result is true.
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(haystack, i, i + needle.length), needle)) {
                return true;
            }
        }
        return false;
    }
}
