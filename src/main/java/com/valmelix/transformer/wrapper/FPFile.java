package com.valmelix.transformer.wrapper;

import com.valmelix.locksmith.JNIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The wrapper's path object, used by the app wherever java.io.File would be. It names a real file
 * (getFile) and tells how the wrapper stores it: without VFS, a file inside the app's private
 * data directory (PathResolver's primary jail) is kept encrypted when it is opened through
 * EncryptedRandomAccessFile, RandomAccessOutputStream or FPFileInputStream.
 * The nested direct streams (FPFileInputStream.DirectFileInputStream,
 * RandomAccessOutputStream.FileOutput) read and write getFile() plainly.
 */
public class FPFile {

	/**
	 * The separator of the platform's file system, taken from java.io.File.
	 */
	public static final char separatorChar = File.separatorChar;

	private final File file;

	// set after an open of an encrypted file failed its integrity check: such a file counts as absent
	private boolean failedIntegrity;

	public FPFile(File file) {
		this.file = file;
	}

	public FPFile(String path) {
		this(new File(path));
	}

	public FPFile(String parent, String child) {
		this(new File(parent, child));
	}

	public FPFile(FPFile parent, String child) {
		// With a null parent, the child alone is the path, as java.io.File does with a null
		// parent.
		this(new File(parent == null ? null : parent.getFile(), child));
	}

	public static FPFile createTempFile(String prefix, String suffix, FPFile directory)
			throws IOException {
		// The file is created on disk directly; with a null directory it goes to the platform's
		// default temporary directory.
		return new FPFile(File.createTempFile(prefix, suffix,
				directory == null ? null : directory.getFile()));
	}

	/** The real file behind this path. */
	public File getFile() {
		return file;
	}

	public String getName() {
		return file.getName();
	}

	public String getPath() {
		return file.getPath();
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	public String getCanonicalPath() throws IOException {
		return file.getCanonicalPath();
	}

	public FPFile getParentFile() {
		File parent = file.getParentFile();
		return parent == null ? null : new FPFile(parent);
	}

	/**
	 * Whether the wrapper keeps this file encrypted: only without VFS (with VFS the native layer
	 * does it) and only inside the app's own data directory.
	 */
	public boolean encrypted() {
		// PathResolver normalizes the absolute path, so "files/../x" is judged by where it lands,
		// not by how it is written.
		return !JNIUtils.USE_VFS && PathResolver.isPrivatePath(getAbsolutePath());
	}

	/** A fake-empty file has no backing file; without VFS every path has one. */
	public boolean isFakeEmpty() {
		return false;
	}

	/** The path of the file on the device's file system (the same path without VFS). */
	public String getExternalPath() {
		return getAbsolutePath();
	}

	/** Like getExternalPath, for a file that must be inside one of the app's jails. */
	public String getExternalPathThrowIfOutside() throws FileNotFoundException {
		String path = getExternalPath();
		// Paths are compared as strings after "." and ".." are resolved; symbolic links are not
		// followed.
		if (!PathResolver.isInsideJail(path)) {
			throw new FileNotFoundException("Outside of the app's storage: " + path);
		}
		return path;
	}

	/** Records the outcome of opening the file: false after it failed its integrity check. */
	public void setExists(boolean exists) {
		// Only the integrity outcome is kept; the file on disk is left as it is.
		failedIntegrity = !exists;
	}

	public boolean exists() {
		// A file that failed its integrity check reads as absent while it is still on disk.
		return !failedIntegrity && file.exists();
	}

	public boolean isFile() {
		// Goes through exists(), so a failed file is not a file either; length and list still
		// report the real file.
		return exists() && file.isFile();
	}

	public boolean mkdir() {
		return file.mkdir();
	}

	public boolean mkdirs() {
		return file.mkdirs();
	}

	public boolean delete() {
		boolean deleted = file.delete();
		if (deleted) {
			// Only a successful delete clears the flag, so a file created again at this path
			// counts as present.
			failedIntegrity = false;
		}
		return deleted;
	}

	public boolean createNewFile() throws IOException {
		return file.createNewFile();
	}

	public long length() {
		return file.length();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public String[] list() {
		return file.list();
	}

	@Override
	public String toString() {
		return file.toString();
	}
}
