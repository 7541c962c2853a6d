package nl.telvevel.ibabsandroid.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmelix.transformer.wrapper.FPFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.Folder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentTransferTest {

    private ApplicationController controller;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
        controller = App.getAppComponent();
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    /**
     * Reads the whole stream in 4096-byte chunks and stops when read returns -1.
     */
    private byte[] read(Document doc) throws Exception {
        InputStream in = controller.getDocumentStream(doc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void contentIsDownloadedOnceAndOpenedFromTheCache() throws Exception {
        Document doc = controller.getAgenda("a1").getItems().get(1).getDocuments().get(0);
        byte[] first = read(doc);
        // The first four bytes of a PDF file are "%PDF".
        assertEquals("%PDF", new String(first, 0, 4, "US-ASCII"));
        // The second read must match byte for byte and come from the cache, so "download" is
        // counted only once.
        assertArrayEquals(first, read(doc));
        assertEquals(1, ServerSession.server.count("download"));
    }

    @Test
    public void fileIsUploadedIntoAFolder() throws Exception {
        // 3000 bytes of varying content, so a truncated or shuffled upload fails the compare. Each
        // byte is i * 7 cut to a byte, e.g. i = 40 gives 280, stored as 24.
        byte[] content = new byte[3000];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
        assertTrue(upload(content, "f1"));

        // The folder at index 0 held one document before, so the upload sits at index 1.
        Folder archive = controller.getFolder(false).getFolders().get(0);
        assertEquals(2, archive.getDocuments().size());
        assertArrayEquals(content, read(archive.getDocuments().get(1)));
    }

    @Test
    public void anUploadWithoutAFolderIsRefused() throws Exception {
        // Sent as "null", a folder the server does not know.
        assertEquals(Boolean.FALSE, upload(new byte[] {1, 2, 3}, null));
        // The upload still reaches the server once, but the folder keeps its single document.
        assertEquals(1, ServerSession.server.count("uploadFile"));
        assertEquals(1, controller.getFolder(false).getFolders().get(0).getDocuments().size());
    }

    /** Uploads content as scan.pdf into the folder and returns what the task reports. */
    private static Boolean upload(byte[] content, String folderId) throws Exception {
        // Always the same name in the cache dir, so each call overwrites the previous file.
        File file = new File(App.getInstance().getCacheDir(), "scan.pdf");
        Files.write(file.toPath(), content);
        Map<String, Object> params = new HashMap<>();
        params.put("folderId", folderId);
        params.put("filename", file.getName());
        // A one-element array, so the anonymous callback can hand back its result.
        final Boolean[] result = new Boolean[1];
        new FileUploadTask(new FPFile(file.getPath()), params, new UploadCallback<Boolean>() {
            @Override
            public void onResult(Boolean uploaded) {
                result[0] = uploaded;
            }
        }).execute();
        // Polls up to 200 × 25 ms = 5 s, idling the main looper so the callback can run. On
        // timeout it returns null, and unboxing that in assertTrue throws NullPointerException.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
