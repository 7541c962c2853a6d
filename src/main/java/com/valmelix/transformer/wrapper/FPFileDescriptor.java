package com.valmelix.transformer.wrapper;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * The wrapper's file descriptor: either the descriptor of an open EncryptedRandomAccessFile
 * (its owner), or a descriptor from the platform (a ParcelFileDescriptor, an asset, a socket)
 * with the path it was opened from, when the wrapper recorded it (a path is reopened "r" for
 * reading and "rw" for writing, whatever its recorded access mode).
 */
public final class FPFileDescriptor {

	private EncryptedRandomAccessFile owner;
	private final FileDescriptor orig;
	private final String path;

	/**
	 * The mode is not kept: getFile reopens the path "r" or "rw" as its caller asks.
	 */
	public FPFileDescriptor(FileDescriptor orig, String path, String mode) {
		this.owner = null;
		this.orig = orig;
		this.path = path;
	}

	public FPFileDescriptor(EncryptedRandomAccessFile owner) {
		this.owner = owner;
		this.orig = null;
		this.path = null;
	}

	/** The platform descriptor behind this one. */
	public FileDescriptor getOrig() {
		// Once the owner has closed, this returns orig, which is null for a descriptor built from
		// an owner.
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
				// Each call adds a reference to the shared owner, so the caller closes it once,
				// like a file it opened.
				owner.incrementRefCount();
				return owner;
			}
			if (path != null) {
				return new EncryptedRandomAccessFile(path, forReading ? "r" : "rw");
			}
			return new EncryptedRandomAccessFile(orig, forReading, false);
		} catch (IOException e) {
			// An open failure is printed and returned as null, not thrown.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A stream reading this descriptor. A platform descriptor with no recorded path is read as it
	 * is when raw, or through the wrapper's decryption otherwise.
	 */
	public InputStream openInputStream(boolean raw) throws IOException {
		// With an owner or a path, raw is ignored: reading always goes through getFile(true).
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
