/*
 * Encodes characters with the platform default charset into a RandomAccessOutputStream. The path
 * and FPFile forms truncate existing content unless append is true, in which case writing starts
 * at the current end of the file.
 */
package com.valmelix.transformer.wrapper;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Simple convenience class for writing character files.  This writes through
 * RandomAccessOutputStream.
 *
 * @see         RandomAccessOutputStream
 */
@edu.umd.cs.findbugs.annotations.SuppressFBWarnings(value ="DM_DEFAULT_ENCODING", justification ="This class replaces system's FileWriter, which relies on default encoding")
public class SafeFileWriter extends OutputStreamWriter {

    public SafeFileWriter(String path) throws IOException {
        super(new RandomAccessOutputStream(path));
    }

    public SafeFileWriter(String path, boolean append) throws IOException {
        super(new RandomAccessOutputStream(path, append));
    }

    public SafeFileWriter(FPFile file) throws IOException {
        super(new RandomAccessOutputStream(file));
    }

    public SafeFileWriter(FPFile file, boolean append) throws IOException {
        super(new RandomAccessOutputStream(file, append));
    }

    public SafeFileWriter(FPFileDescriptor fd) {
        super(new RandomAccessOutputStream(fd));
    }


    /**
     * A raw FileDescriptor is written through a plain FileOutputStream instead.
     */
    public SafeFileWriter(FileDescriptor fd) {
        super(new FileOutputStream(fd));
    }

}
