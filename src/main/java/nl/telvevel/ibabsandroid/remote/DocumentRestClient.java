/*
 * Loads the folder tree and single documents from the server through RestSession commands and maps
 * the JSON onto Folder and Document objects. jsonToFolder and jsonToFolders call each other to
 * walk nested "Folders" arrays to any depth, while jsonToDocuments maps each folder's "Documents".
 * The filename taken from "locatie" is what the annotation and download calls later send back to
 * the server.
 */
package nl.telvevel.ibabsandroid.remote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.document.Folder;
import nl.telvevel.ibabsandroid.domain.document.FolderRepository;

import timber.log.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentRestClient implements FolderRepository {

    private static DocumentRestClient instance = new DocumentRestClient();

    @Override
    public Document findById(String id) {
        return getDocument(id);
    }

    public static DocumentRestClient getInstance () {
        return instance;
    }

    @Override
    public Folder getFolder (boolean includeReadonlyFolders) {
        // Takes no command parameters, so null is passed and mergeCredentials builds a fresh map
        // with the credentials and cmd.
        JSONObject object = RestSession.getInstance().executeCommand("getfoldertree", null);
        Folder folder = null;

        if (object != null) {
            try {
                // A JSONException anywhere in the tree, including in a nested subfolder, discards
                // the whole tree and returns null; only single documents are skipped on error.
                folder = jsonToFolder(object.getJSONObject("root"));
            }
            catch (JSONException e) {
                Timber.e(e, e.getMessage());
            }
        }

        return folder;
    }

    public Document getDocument (String documentId) {
        Map data = new HashMap();
        data.put("documentId", documentId);
        JSONObject object = RestSession.getInstance().executeCommand("getdocumentbyid", data);
        Document document = null;

        if (object != null) {
            try {
                document = jsonToDocument(object.getJSONObject("document"));
            }
            catch (Exception e) {
                Timber.e(e, e.getMessage());
                Timber.w("JSON was: %s", object.toString());
            }
        }

        return document;
    }

    @Override
    public List<Document> findAll () {
        return null;
    }

    public static Folder jsonToFolder (JSONObject object) throws JSONException {
        Folder f = new Folder();
        ApiUtils.callMethod("setId", f, object.getString("id"));
        ApiUtils.callMethod("setName", f, ApiUtils.getUnescapedString(object, "FolderNaam"));
        ApiUtils.callMethod("setIsRootFolder", f, object.getBoolean("IsRootFolder"));
        ApiUtils.callMethod("setIsReadOnly", f, object.getBoolean("ReadOnly"));
        ApiUtils.callMethod("setFolders", f, jsonToFolders(object.getJSONArray("Folders")), List.class);
        ApiUtils.callMethod("setDocuments", f, jsonToDocuments(object.getJSONArray("Documents")), List.class);
        return f;
    }

    static List<Folder> jsonToFolders (JSONArray array) throws JSONException {
        List<Folder> folders = new ArrayList<Folder>();
        for (int i = 0; i < array.length(); i++) {
            folders.add(jsonToFolder(array.getJSONObject(i)));
        }
        return folders;
    }

    /**
     * A malformed document entry is logged and skipped so the rest of the folder still loads,
     * while folder errors propagate.
     */
    static List<Document> jsonToDocuments (JSONArray array) {
        List<Document> documents = new ArrayList<Document>();
        for (int i = 0; i < array.length(); i++) {
            try {
                documents.add(jsonToDocument(array.getJSONObject(i)));
            }
            catch (JSONException e) {
                Timber.e(e, e.getMessage());
            }
        }
        return documents;
    }

    /**
     * Every key is required; a missing one throws, and the caller decides whether to skip this
     * document or fail.
     */
    public static Document jsonToDocument (JSONObject object) throws JSONException {
        Document doc = new Document();
        ApiUtils.callMethod("setId", doc, object.getString("document_id"));
        ApiUtils.callMethod("setOriginalId", doc, object.getString("originalId"));
        ApiUtils.callMethod("setTitle", doc, ApiUtils.getUnescapedString(object, "document_titel"));
        ApiUtils.callMethod("setFilename", doc, object.getString("locatie"));
        ApiUtils.callMethod("setFilesize", doc, object.getLong("grootte"));
        ApiUtils.callMethod("setIndex", doc, object.getInt("volgnummer"));
        ApiUtils.callMethod("setIsConfidential", doc, object.getBoolean("vertrouwelijk"));
        ApiUtils.callMethod("setAnnotationCount", doc, object.getInt("annotatie_count"));
        ApiUtils.callMethod("setSharedAnnotationCount", doc, object.getInt("shared_annotatie_count"));
        return doc;
    }
}
