package com.valmelix.transformer.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** File access as the app uses it: the wrapper's paths and its direct streams on real files. */
@RunWith(RobolectricTestRunner.class)
public class FPFileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheFileInFilesDirIsWrittenAndReadBackDirectly() throws IOException {
        FPFile dir = new FPFile(StaticWrappers.filesDir(context), "api");
        dir.mkdirs();
        FPFile file = new FPFile(dir.getPath(), "entry");

        OutputStream out = new RandomAccessOutputStream.FileOutput(file);
        out.write("cached".getBytes(StandardCharsets.UTF_8));
        out.close();

        // The wrapper's files directory is the real one; the path is not redirected.
        assertEquals(new File(new File(context.getFilesDir(), "api"), "entry"), file.getFile());
        assertTrue(file.exists());
        // 6 bytes, exactly "cached": no encryption header is added.
        assertEquals(6, file.length());
        assertArrayEquals("cached".getBytes(StandardCharsets.UTF_8),
                readAll(new FPFileInputStream.DirectFileInputStream(file)));
        // the app encrypts these files itself: the direct streams leave them as written
        assertArrayEquals("cached".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.getFile().toPath()));
    }

    @Test
    public void attachmentOnExternalStorageStaysPlainWhenTheWrapperOpensIt() throws IOException {
        FPFile outdir = StaticWrappers.externalCacheDir(context);
        FPFile attachment = FPFile.createTempFile("agenda", ".pdf", outdir);
        OutputStream out = new RandomAccessOutputStream.FileOutput(attachment, false);
        out.write("%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        out.close();

        // FPIntent opens every file attachment like this before handing it on
        new RandomAccessOutputStream(attachment.getPath(), true).close();

        assertFalse(attachment.encrypted());
        assertTrue(attachment.getPath().contains("/AppConnect/Android/data/"));
        assertArrayEquals("%PDF-1.4".getBytes(StandardCharsets.UTF_8),
                readAll(new FPFileInputStream(attachment)));
        assertEquals("file://" + attachment.getAbsolutePath(), StaticWrappers.toUri(attachment).toString());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        int n;
        // Reads to -1 and then closes the stream, so callers must not need it afterwards.
        while ((n = in.read(buffer, 0, buffer.length)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
