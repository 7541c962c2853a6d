package nl.telvevel.ibabsandroid.ui.folder;

import nl.telvevel.ibabsandroid.domain.document.Folder;

/**
 * One row of the flattened folder tree: the folder and its nesting level. The row text is the
 * folder's name.
 */
public class FolderItem {
	private final Folder folder;
	/**
	 * Nesting depth of the folder, kept as given.
	 */
	private final int level;

	public FolderItem(Folder folder, int level) {
		this.folder = folder;
		this.level = level;
	}

	public Folder getFolder() {
		return folder;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * An adapter that takes the row text from toString shows the folder name.
	 */
	@Override
	public String toString() {
		return folder.getName();
	}
}
