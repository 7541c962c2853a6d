package nl.telvevel.ibabsandroid.ui;

import nl.telvevel.ibabsandroid.domain.document.Folder;

/**
 * Bundle for data loaded by the folder loading task
 */
class FolderLoadResult {
	/**
	 * The root folder as loaded; it may be null, and showFolders then shows an empty list.
	 */
	Folder folder;
	boolean openDetail;
	final FolderListFragment fragment;
	
	FolderLoadResult(FolderListFragment fragment) {
		this.fragment = fragment;
	}
}
