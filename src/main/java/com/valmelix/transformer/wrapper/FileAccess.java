package com.valmelix.transformer.wrapper;

import java.io.IOException;

/**
 * Block store behind a SharedFile: data in blocks of 4096 bytes (SecureFile encrypts them,
 * BlockFile keeps them plain).
 */
public interface FileAccess {

	/** Reads data block blockId into the 4096-byte buffer; returns the bytes read. */
	int read(int blockId, byte[] buffer) throws IOException;

	/** Writes the first length bytes of the 4096-byte buffer as data block blockId. */
	void write(int blockId, byte[] buffer, int length) throws IOException;

	/** Sets the length of the stored data. */
	void seek(long newSize) throws IOException;

	/**
	 * The length of the stored data, the value seek sets.
	 */
	long length() throws IOException;

	/** Binds the store to a new file name (after a rename). */
	void setKey(String name) throws IOException;
}
