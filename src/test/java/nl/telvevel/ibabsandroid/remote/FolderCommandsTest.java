package nl.telvevel.ibabsandroid.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.document.Folder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The folder and document commands as the personal-documents screen sends them. */
@RunWith(RobolectricTestRunner.class)
public class FolderCommandsTest {

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    /**
     * Arguments alternate key and value, and each key must be a String. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key. The result is true only when the reply's
     * status code is the string "100".
     */
    private static boolean send(String cmd, Object... keyValues) throws Exception {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        JSONObject reply = RestSession.getInstance().executeCommand(cmd, params);
        return "100".equals(reply.getJSONObject("status").getString("code"));
    }

    @Test
    public void foldersAndDocumentsAreChanged() throws Exception {
        // The new folder lands second among the root's folders, at index 1, which the index-based
        // checks below rely on.
        assertTrue(send("createfolder", "folderName", "Nieuw", "parentFolderId", "f0"));
        Folder root = App.getAppComponent().getFolder(false);
        String created = root.getFolders().get(1).getId();
        assertEquals("Nieuw", root.getFolders().get(1).getName());

        assertTrue(send("renameDocument", "documentId", "d4", "filename", "Hernoemd"));
        // Id lists go as ArrayList, not as the fixed-size list from Arrays.asList.
        assertTrue(send("moveDocuments", "documentIds", new ArrayList<>(Arrays.asList("d4")), "destinationFolderId", created));
        assertTrue(send("convertDocuments", "documentIds", new ArrayList<>(Arrays.asList("d5")), "folderId", "f1"));
        // Read the tree again after the commands, because the earlier root object is not checked
        // for the changes.
        root = App.getAppComponent().getFolder(false);
        assertEquals(0, root.getDocuments().size());
        assertEquals("Hernoemd", root.getFolders().get(1).getDocuments().get(0).getTitle());
        assertEquals("verslag.pdf", root.getFolders().get(0).getDocuments().get(1).getFilename());

        assertTrue(send("deleteDocuments", "documentIds", new ArrayList<>(Arrays.asList("d5"))));
        assertTrue(send("deletefolder", "folderId", created));
        root = App.getAppComponent().getFolder(false);
        // Deleting the new folder leaves one folder, which still holds one document.
        assertEquals(1, root.getFolders().size());
        assertEquals(1, root.getFolders().get(0).getDocuments().size());
    }
}
