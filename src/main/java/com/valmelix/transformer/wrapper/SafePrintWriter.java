package com.valmelix.transformer.wrapper;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * A PrintWriter adds functionality to another output writer, namely the
 * ability to print representations of various data values conveniently.  Two
 * other features are provided as well.  Unlike other output streams, a
 * PrintWriter never throws an IOException; instead, exceptional
 * situations merely set an internal flag that can be tested via the
 * checkError method.  Optionally, a PrintWriter can be created so
 * as to flush automatically; this means that the flush method is
 * automatically invoked after a byte array is written, one of the println
 * methods is invoked, or a newline character or byte ('\n') is written.
 *
 * <p>  All characters printed by a PrintWriter are converted into bytes
 * using the given encoding or the platform's default character encoding.
 * The <code>{@link java.io.PrintStream}</code> class should be used in situations
 * that require writing bytes rather than characters.
 *
 * @see     java.io.PrintStream
 */
public class SafePrintWriter extends PrintWriter {

	public SafePrintWriter(OutputStream out) {
		super(out);
	}


	public SafePrintWriter(OutputStream out, boolean autoFlush) {
		super(out, autoFlush);
	}


	public SafePrintWriter(Writer out) {
		super(out);
	}


	public SafePrintWriter(Writer out, boolean autoFlush) {
		super(out, autoFlush);
	}


	public SafePrintWriter(FPFile file) throws FileNotFoundException {
		// Wraps the stream without a charset, so the platform default encoding is used.
		super(new RandomAccessOutputStream(file));
	}


	public SafePrintWriter(FPFile file, String charset)
		throws UnsupportedEncodingException, FileNotFoundException {
		// The charset is applied by OutputStreamWriter; the file is opened and truncated before
		// the name is checked.
		super(new OutputStreamWriter(new RandomAccessOutputStream(file), charset));
	}


	public SafePrintWriter(String fileName) throws FileNotFoundException {
		super(new RandomAccessOutputStream(fileName));
	}


	public SafePrintWriter(String fileName, String charset)
		throws UnsupportedEncodingException, FileNotFoundException {
		super(new OutputStreamWriter(new RandomAccessOutputStream(fileName), charset));
	}
}
