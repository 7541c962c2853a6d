package nl.telvevel.ibabsandroid.ui;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.List;

import nl.telvevel.ibabsandroid.application.DocumentHelper;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;

/**
 * Class that implements helper methods for inline document listing.
 * 
 */
public class DocumentListViews {

	/**
	 * Render a list of {@link Document}s to a layout container.
	 * 
	 * @param inflater
	 *            - {@link LayoutInflater} used to convert template layouts into
	 *            {@link View}s
	 * @param documents
	 *            - {@link List} of {@link Document}s to render
	 * @param category
	 *            - The category in which this list is used. It is passed to
	 *            your listener on clicks.
	 * @param layout
	 *            - Layout container that is to be filled with document views
	 * @param callback
	 *            - Listener for document view clicks
	 */
	public static void addDocumentViews(LayoutInflater inflater,
			List<Document> documents, String category, LinearLayout layout,
			DocumentCallback callback) {
		// Inflate a view for each document in the list
		for (Document document : documents) {
			// Inflated with the container as parent but not attached, so layout params apply and
			// addView controls the order.
			LinearLayout view = (LinearLayout) inflater.inflate(
					R.layout.document_listitem_for_inline_list, layout, false);
			DocumentHelper.bindDocumentView(document, view);

			// The tag carries the document so one listener class can find which item was clicked.
			view.setTag(document);
			view.setOnClickListener(new DocumentItemClickListener(callback,
					category));

			// Views are appended; the container is not cleared first, so calling twice duplicates
			// entries.
			layout.addView(view);
		}
	}
}
