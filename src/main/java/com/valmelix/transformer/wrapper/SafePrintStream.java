package com.valmelix.transformer.wrapper;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * A PrintStream adds functionality to another output stream, namely the
 * ability to print representations of various data values conveniently.  Two
 * other features are provided as well.  Unlike other output streams, a
 * PrintStream never throws an IOException; instead, exceptional
 * situations merely set an internal flag that can be tested via the
 * checkError method.  Optionally, a PrintStream can be created so
 * as to flush automatically; this means that the flush method is
 * automatically invoked after a byte array is written, one of the println
 * methods is invoked, or a newline character or byte ('\n') is written.
 *
 * <p> All characters printed by a PrintStream are converted into bytes
 * using the given encoding or the platform's default character encoding.
 * The <tt>{@link java.io.PrintWriter}</tt> class should be used in situations
 * that require writing characters rather than bytes.
 *
 * @see     java.io.PrintWriter
 */
public class SafePrintStream extends PrintStream {


    public SafePrintStream(OutputStream out)
            throws NullPointerException {
        // Stream constructors pass straight to PrintStream and do no extra work.
        super(out);
    }

    public SafePrintStream(OutputStream out, boolean autoFlush)
            throws NullPointerException {
        super(out, autoFlush);
    }

    public SafePrintStream(OutputStream out, boolean autoFlush, String charset)
            throws NullPointerException, UnsupportedEncodingException {
        super(out, autoFlush, charset);
    }

    public SafePrintStream(FPFile file) throws FileNotFoundException {
        // File constructors write through RandomAccessOutputStream, which truncates the file
        // first, and do not auto-flush.
        super(new RandomAccessOutputStream(file));
    }

    public SafePrintStream(FPFile file, String charset)
            throws FileNotFoundException, UnsupportedEncodingException {
        // The charset name is checked by PrintStream; an unknown name throws
        // UnsupportedEncodingException, leaving the file already opened and truncated.
        super(new RandomAccessOutputStream(file), false, charset);
    }

    public SafePrintStream(String fileName) throws FileNotFoundException {
        super(new RandomAccessOutputStream(fileName));
    }

    public SafePrintStream(String fileName, String charset)
            throws UnsupportedEncodingException, FileNotFoundException {
        super(new RandomAccessOutputStream(fileName), false, charset);
    }
}
