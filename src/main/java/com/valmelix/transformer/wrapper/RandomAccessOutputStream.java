package com.valmelix.transformer.wrapper;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Random access implementation of an OutputStream.
 * This is a wrapper for EncryptedRandomAccessFile, with the ability to specify
 * an existing FPFileDescriptor to write to.
 */
public class RandomAccessOutputStream extends OutputStream {

	private FPFileDescriptor fileDescriptor;
	private EncryptedRandomAccessFile randomAccessFile;
	private boolean isOpen;


	/**
	 * Creates a new file output stream on an object.
	 * @param randomAccessFile Existing object.
	 * @param onlyAppend "true" to append instead of overwrite existing file contents
	 */
	private RandomAccessOutputStream(
			EncryptedRandomAccessFile randomAccessFile, boolean onlyAppend) {

		// A null file leaves every field unset and isOpen false, so close() and flush() do
		// nothing, but writes fail on the null file.
		if (randomAccessFile != null) {
			try {
				fileDescriptor = randomAccessFile.getFD();
				// Append moves the file pointer to the current end; otherwise any existing
				// contents are truncated so writing starts on an empty file.
				if (onlyAppend) {
					randomAccessFile.seek(randomAccessFile.length());
				} else if (randomAccessFile.length() != 0) {
					randomAccessFile.setLength(0);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// IOException is wrapped because this constructor declares no checked exceptions.
				throw new RuntimeException(e);
			}

			// Both fields are set only after the seek or truncate has succeeded.
			this.randomAccessFile = randomAccessFile;
			isOpen = true;
		}
	}


    /**
	 * Creates a new random access stream on the specified file.
	 * @param name Name of the file to which to write
	 * @throws FileNotFoundException the file data cannot be modified
	 */
	public RandomAccessOutputStream(String name) throws FileNotFoundException {
		this(name, false);
    }


    /**
	 * Creates a new random access stream on the specified file.
	 * @param name Name of the file to which to write
	 * @param onlyAppend "true" to append instead of overwrite existing file contents
	 * @throws FileNotFoundException the file data cannot be modified
	 */
	public RandomAccessOutputStream(String name, boolean onlyAppend)
			throws FileNotFoundException {

		// Opened "rw", so the file is created if it is missing and must be writable.
		this(new EncryptedRandomAccessFile(name, "rw"), onlyAppend);
	}


    /**
	 * Creates a new random access stream on the specified file.
	 * @param file File to which to write
	 * @throws FileNotFoundException the file data cannot be modified
	 */
	public RandomAccessOutputStream(FPFile file) throws FileNotFoundException {
		this(file, false);
    }


    /**
	 * Creates a new random access stream on the specified file.
	 * @param file File to which to write
	 * @param onlyAppend "true" to append instead of overwrite existing file contents
	 * @throws FileNotFoundException the file data cannot be modified
	 */
	public RandomAccessOutputStream(FPFile file, boolean onlyAppend)
			throws FileNotFoundException {

		this(new EncryptedRandomAccessFile(file, "rw"), onlyAppend);
	}


	// ===========================================================================
	//     FileDescriptor
	// ===========================================================================


	/**
	 * Creates a new random access stream on a FD.
	 * @param descriptor FD to which to write
	 */
	public RandomAccessOutputStream(FPFileDescriptor descriptor) {
		// The file from descriptor.getFile(false) is truncated unless it is empty, because
		// onlyAppend is false here.
		this(descriptor.getFile(false), false);
		// Replaces the descriptor taken from the file with the one passed in, so getFD() returns
		// the caller's descriptor.
		fileDescriptor = descriptor;
	}


	/**
	 * Creates a new random access stream on a FD.
	 * @param descriptor FD to which to write
	 */
	public RandomAccessOutputStream(FileDescriptor descriptor) {
		this(descriptor, false);
	}


	/**
	 * Creates a new random access stream on a FD.
	 * @param descriptor FD to which to write
	 * @param onlyAppend "true" to append instead of overwrite existing file contents
	 */
	public RandomAccessOutputStream(FileDescriptor descriptor, boolean onlyAppend) {
		try {
			// Append handling is passed to the file itself and not done by seek or truncate as in
			// the private constructor.
			randomAccessFile =
				new EncryptedRandomAccessFile(descriptor, false, onlyAppend);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		fileDescriptor = randomAccessFile.getFD();
		isOpen = true;
	}


    // ===========================================================================
    //    Writers
    // ===========================================================================


	@Override
	public void write(int i) throws IOException {
		randomAccessFile.write(i);
	}


	@Override
	public void write(byte[] bytes) throws IOException {
		// Empty arrays are skipped, so the file is never called for zero bytes.
		if (bytes.length != 0) {
			randomAccessFile.write(bytes);
		}
	}


	@Override
	public void write(byte[] bytes, int i, int j) throws IOException {
        if (bytes == null) {
            throw new NullPointerException();
        } else if ((i < 0) || (j < 0) || ((i + j) > bytes.length)) {
            throw new IndexOutOfBoundsException();
        } else if (j != 0) {
			randomAccessFile.write(bytes, i, j);
		}
	}


	// ===========================================================================
	//     Close
	// ===========================================================================


	@Override
	public void close() throws IOException {
		// isOpen makes a second close a no-op, so close() is safe to repeat, including from
		// finalize().
		if (isOpen) {
			randomAccessFile.close();
			isOpen = false;
		}
	}


    public final FPFileDescriptor getFD() {
        return fileDescriptor;
    }


	/**
	 * Returns the random access file channel associated with this file output
	 * stream, which allows for random access operations.
	 * @return the channel of the underlying file
	 */
	public FPFileChannel getChannel() {
		return randomAccessFile.getChannel();
	}


    @Override
    protected void finalize() throws IOException {
        // Closes a stream that was never closed when the object is collected; if it is already
        // closed, nothing happens.
        close();
    }


    @Override
	public void flush() throws IOException {
		if (isOpen) {
			// Runs only while open; after close() a flush does nothing instead of reaching a
			// closed file.
			randomAccessFile.almostFlush();
		}
	}


	// ===========================================================================
	//     Wrapped FileOutputStream
	// ===========================================================================


	public static class FileOutput extends FileOutputStream {
		public FileOutput(FPFile file) throws FileNotFoundException {
			super(file.getFile());
		}
		public FileOutput(FPFile file, boolean append)
			throws FileNotFoundException {
			super(file.getFile(), append);
		}
		public FileOutput(String name) throws FileNotFoundException {
			this(new FPFile(name));
		}
		public FileOutput(String name, boolean append)
			throws FileNotFoundException {
			this(new FPFile(name), append);
		}
		public FileOutput(FileDescriptor fd) {
			super(fd);
		}
	}
}
