package nl.telvevel.ibabsandroid.ui;

import com.valmelix.transformer.wrapper.FPFile;

import nl.telvevel.ibabsandroid.task.UploadCallback;

/**
 * Hands the outcome of a file upload back to the personal documents screen.
 */
class FolderCallback implements UploadCallback<Boolean> {
	final PersonalDocumentsActivity activity;
	final FPFile file;
	final FolderListFragment folderFragment;
	final DocumentListFragment documentsFragment;

	/**
	 * Holds the file and both fragments from when the upload starts, and onResult hands back
	 * exactly these rather than whatever is shown later.
	 */
	FolderCallback(PersonalDocumentsActivity activity, FPFile file, FolderListFragment folderFragment, DocumentListFragment documentsFragment) {
		this.activity = activity;
		this.file = file;
		this.folderFragment = folderFragment;
		this.documentsFragment = documentsFragment;
	}

	@Override
	public void onResult(Boolean result) {
		// result is passed on unchanged, as the task delivers it.
		activity.onUploadFinished(file, result, folderFragment, documentsFragment);
	}
}
