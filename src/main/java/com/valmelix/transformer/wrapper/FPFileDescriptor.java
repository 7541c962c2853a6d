package com.valmelix.transformer.wrapper;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * The wrapper's file descriptor: either the descriptor of an open EncryptedRandomAccessFile
 * (its owner), or a descriptor from the platform (a ParcelFileDescriptor, an asset, a socket)
 * with the path and access mode it was opened with, when the wrapper recorded them.
 */
public final class FPFileDescriptor {

	private EncryptedRandomAccessFile owner;
	private final FileDescriptor orig;
	private final String path;
	private final String mode;

	public FPFileDescriptor(FileDescriptor orig, String path, String mode) {
		this.owner = null;
		this.orig = orig;
		this.path = path;
		this.mode = mode;
	}

	public FPFileDescriptor(EncryptedRandomAccessFile owner) {
		this.owner = owner;
		this.orig = null;
		this.path = null;
		this.mode = null;
	}

	/** The platform descriptor behind this one. */
	public FileDescriptor getOrig() {
		return owner != null ? owner.getOrigFD() : orig;
	}

	/**
	 * A random access file on this descriptor, or null when it cannot be opened: the owner itself
	 * (one more reference to it), the recorded path reopened, or the platform descriptor read or
	 * written through the wrapper.
	 */
	public EncryptedRandomAccessFile getFile(boolean forReading) {
		try {
			if (owner != null) {
				owner.incrementRefCount();
				return owner;
			}
			if (path != null) {
				return new EncryptedRandomAccessFile(path,
						forReading ? "r" : (mode == null || "r".equals(mode) ? "rw" : mode));
			}
			return new EncryptedRandomAccessFile(orig, forReading, false);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A stream reading this descriptor. A platform descriptor with no recorded path is read as it
	 * is when raw, or through the wrapper's decryption otherwise.
	 */
	public InputStream openInputStream(boolean raw) throws IOException {
		if (owner == null && path == null) {
			return new FPFileInputStream(orig, raw);
		}
		return new FPFileInputStream(this);
	}

	/** Called by the owner when it closes: the descriptor no longer refers to it. */
	public void close() {
		owner = null;
	}
}
