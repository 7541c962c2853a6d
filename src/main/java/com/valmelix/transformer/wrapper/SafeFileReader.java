/*
 * Decodes characters with the platform default charset from bytes read through FPFileInputStream,
 * for a path, an FPFile or an FPFileDescriptor.
 */
package com.valmelix.transformer.wrapper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;

/**
 * Simple convenience class for reading character files.  This reads through
 * FPFileInputStream.
 */
@edu.umd.cs.findbugs.annotations.SuppressFBWarnings(value ="DM_DEFAULT_ENCODING", justification ="This class replaces system's FileReader, which relies on default encoding")
public class SafeFileReader extends InputStreamReader {

    public SafeFileReader(String path) throws FileNotFoundException {
        super(new FPFileInputStream(path));
    }

    public SafeFileReader(FPFile file) throws FileNotFoundException {
        super(new FPFileInputStream(file));
    }

    public SafeFileReader(FPFileDescriptor fd) {
        super(new FPFileInputStream(fd));
    }

    /**
     * A raw FileDescriptor is read through a plain FileInputStream instead.
     */
    public SafeFileReader(FileDescriptor fd) {
        super(new FileInputStream(fd));
    }
}
