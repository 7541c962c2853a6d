package com.valmelix.transformer.wrapper;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replacement for FileInputStream: reads through an EncryptedRandomAccessFile opened "r", so a
 * file the wrapper keeps encrypted reads back plain. The counterpart of RandomAccessOutputStream.
 */
public class FPFileInputStream extends InputStream {

	private final EncryptedRandomAccessFile file;
	private long markPosition;

	public FPFileInputStream(String path) throws FileNotFoundException {
		this(new FPFile(path));
	}

	public FPFileInputStream(FPFile file) throws FileNotFoundException {
		this.file = new EncryptedRandomAccessFile(file, "r");
	}

	public FPFileInputStream(FPFileDescriptor descriptor) {
		// With an owner, the stream shares it, and closing the stream drops one reference.
		this.file = descriptor.getFile(true);
	}

	/**
	 * Reads a platform descriptor. An Android resource (an asset) is read as it is; any other
	 * descriptor goes through the wrapper's decryption.
	 */
	public FPFileInputStream(FileDescriptor descriptor, boolean androidResource) throws IOException {
		this.file = new EncryptedRandomAccessFile(descriptor, true, androidResource);
	}

	@Override
	public int read() throws IOException {
		return file.read();
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		return file.read(buffer, offset, count);
	}

	@Override
	public int available() throws IOException {
		return file.available();
	}

	@Override
	public long skip(long count) throws IOException {
		// A zero or negative count skips nothing and returns 0; larger counts go to skipBytes.
		return count <= 0 ? 0 : file.skipBytes(count);
	}

	@Override
	public synchronized void mark(int readLimit) {
		try {
			// readLimit is ignored: nothing is buffered, and reset seeks back in the file.
			markPosition = file.getFilePointer();
		} catch (IOException e) {
			// If the position cannot be read, a later reset returns to the start of the file.
			markPosition = 0;
		}
	}

	@Override
	public boolean markSupported() {
		// Always true, since reset is a seek and any mark can be returned to.
		return true;
	}

	@Override
	public synchronized void reset() throws IOException {
		file.seek(markPosition);
	}

	@Override
	public void close() throws IOException {
		// Closes the EncryptedRandomAccessFile, which may be shared with a descriptor's owner.
		file.close();
	}

	/** A plain FileInputStream on the file behind an FPFile, for files the app encrypts itself. */
	public static class DirectFileInputStream extends FileInputStream {
		public DirectFileInputStream(FPFile file) throws FileNotFoundException {
			super(file.getFile());
		}
	}
}
