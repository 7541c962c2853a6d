/*
 * Keeps cache entries as Java-serialized files in a directory that storage resolves from
 * directoryName plus the current subPath. Every key lookup goes through fileFor, which first
 * creates that directory if it is missing, so exists, put, get and the stream openers can all
 * create it. put writes only the entry's value, and get rebuilds the entry with the file's
 * last-modified time as its timestamp, so an entry's age counts from the last write. Subclasses
 * can change naming through fileFor and the stored format through writeObject and readEntry.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.cache;

import com.valmelix.transformer.wrapper.FPFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.FileFactory;

public class FileCache implements Cache, Cloneable {
    private String directoryName;
    private String subPath = "";
    private FileFactory storage;

    public FileCache(String directoryName, FileFactory storage) {
        this.directoryName = directoryName;
        this.storage = storage;
    }

    /**
     * Recomputed on every call, so a setSubPath change takes effect for all later keys.
     */
    private String directoryPath(){
        return storage.fileFor(directoryName, subPath).getPath();
    }

    protected FPFile fileFor(String filename) {
        ensureDirectory();
        return storage.fileFor(directoryPath(), filename);
    }

    protected void ensureDirectory(){
        FPFile directory = storage.fileFor(directoryPath());
        if(!directory.exists()){
            directory.mkdirs();
        }
    }

    /** The same cache without a sub path: what is kept there stays when the user changes. */
    public FileCache unscoped() {
        try {
            // Object.clone makes a shallow copy that shares directoryName and storage; only the
            // copy's subPath is reset, so this instance keeps its own scope.
            FileCache root = (FileCache) super.clone();
            root.subPath = "";
            return root;
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    @Override
    public void setSubPath(String subPath){
        this.subPath = subPath;
        ensureDirectory();
    }

    @Override
    public Boolean exists(String filename){
        FPFile file = fileFor(filename);
        return Boolean.valueOf(file.exists());
    }

    @Override
    public void put(String filename, CacheEntry entry) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        FPFile file = fileFor(filename);
        OutputStream os = storage.openOutput(file);
        // The entry's timestamp is not written; only the value reaches the file.
        Object toBeCached = entry.getValue();
        writeObject(os, toBeCached);

        os.flush();
        os.close();
    }

    protected void writeObject(OutputStream os, Object toBeCached) throws IOException {
        new ObjectOutputStream(os).writeObject(toBeCached);
    }

    @Override
    public CacheEntry get(String filename) throws IOException, ClassNotFoundException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        CacheEntry entry;
        FPFile file = fileFor(filename);
        if (file.exists()) {
            InputStream is = storage.openInput(file);
            entry = readEntry(is, file);
            is.close();
            return entry;
        } else {
            // A missing key is signalled by an exception, not by null, so callers that may miss
            // should check exists first.
            throw new FileNotFoundException();
        }
    }

    protected CacheEntry readEntry(InputStream is, FPFile file) throws IOException, ClassNotFoundException {
        ObjectInputStream reader = new ObjectInputStream(is);
        Object obj = reader.readObject();
        reader.close();

        CacheEntry entry;
        // A stored null value reads back as a null entry, not as an entry holding null.
        if ( null == obj) {
            entry = null;
        } else {
            // Example: a file last written 90 seconds ago gives an entry whose getAgeSeconds is
            // 90, so isOlderThan(60) is true and isOlderThan(90) is false.
            Date lastModified = new Date(file.lastModified());
            entry = new CacheEntry(obj , lastModified);
        }
        return entry;
    }

    public FPFile getFile(String filename){
        return fileFor(filename);
    }

    @Override
    public InputStream openInput(String filename) {
        InputStream is = null;
        FPFile file = getFile(filename);
        if (file.exists()) {
            // remove empty files
            if (file.length() == 0) {
                // A zero-length file is deleted and the caller gets null, the same result as for a
                // missing file.
                file.delete();
            } else {
                try {
                    is = storage.openInput(file);
                } catch (Exception e) {
                    AppLogger.logError(e, e.getMessage());
                }
            }
        }
        // Null here means the file is missing, empty or could not be opened; open failures are
        // logged rather than thrown.
        return is;
    }

    @Override
    public OutputStream openOutput(String filename) {
        OutputStream os = null;
        FPFile file = getFile(filename);
        try {
            os = storage.openOutput(file);
        } catch (Exception e) {
            AppLogger.logError(e, e.getMessage());
        }
        // Null when storage cannot open the file; the error is only logged.
        return os;
    }
}
