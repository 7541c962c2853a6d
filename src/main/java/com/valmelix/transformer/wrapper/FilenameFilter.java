package com.valmelix.transformer.wrapper;

/**
 * Filter for file names found in a directory.
 */
public interface FilenameFilter {

	/**
	 * Tests if a specified file should be included in a file list.
	 *
	 * @param dir The directory in which the file was found.
	 * @param name The name of the file.
	 * @return  <code>true</code> if and only if the name should be
	 *          included in the file list; <code>false</code> otherwise.
	 */
	abstract boolean accept(FPFile dir, String name);
}
