/*
 * A FileCache that stores each key under the name DigestUtils.sha1 gives for it, so any key string
 * can serve as a file name. If hashing throws, the raw key is used instead.
 */
package nl.telvevel.ibabsandroid.cachingdataadapter.cache;

import com.valmelix.transformer.wrapper.FPFile;

import nl.telvevel.ibabsandroid.application.FileFactory;
import nl.telvevel.ibabsandroid.crypto.DigestUtils;

public class EncodedFileCache extends FileCache {

    public EncodedFileCache(String directoryName, FileFactory storage) {
        super(directoryName, storage);
    }

    @Override
    protected FPFile fileFor(String filename) {
        FPFile file;
        try {
            file = super.fileFor(DigestUtils.sha1(filename));
        } catch (Exception exception) {
            file = super.fileFor(filename);
        }
        return file;
    }
}
