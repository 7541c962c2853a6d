/*
 * Click handler for document titles that reads the Document stored as the clicked view's tag and
 * opens it with the fragment's loaded signing; untagged views are ignored.
 */
package nl.telvevel.ibabsandroid.ui;

import android.view.View;

import nl.telvevel.ibabsandroid.domain.document.Document;

class DocumentClickListener implements View.OnClickListener {
	final ItemSigningFragment fragment;

	DocumentClickListener(ItemSigningFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Document document = (Document) v.getTag();
		if (document != null) {
			fragment.openDocument(document, fragment.loadedSigning);
		}
	}
}
