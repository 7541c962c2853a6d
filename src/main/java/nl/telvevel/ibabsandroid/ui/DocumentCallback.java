/*
 * Callback for a document that has changed, together with its new URL.
 */
package nl.telvevel.ibabsandroid.ui;

import nl.telvevel.ibabsandroid.domain.document.Document;

public interface DocumentCallback {

	void onDocumentChanged(Document document, String newUrl);

}
