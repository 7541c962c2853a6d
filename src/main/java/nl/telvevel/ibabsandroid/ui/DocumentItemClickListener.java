package nl.telvevel.ibabsandroid.ui;

import android.view.View;

import nl.telvevel.ibabsandroid.domain.document.Document;

/**
 * Internal onClick listener for clicks on document views.
 */
final class DocumentItemClickListener implements View.OnClickListener {
	/** Listener to call. */
	final DocumentCallback listener;

	/** Source category of the document. */
	final String source;

	DocumentItemClickListener(DocumentCallback listener, String source) {
		this.listener = listener;
		this.source = source;
	}

	/**
	 * The click listener function. This is re-routed to the DocumentCallback
	 * specified on construction.
	 */
	@Override
	public void onClick(View v) {
		Document doc = (Document) v.getTag();

		// Views without a document tag are ignored.
		if (doc != null) {
			listener.onDocumentChanged(doc, source);
		}
	}
}
