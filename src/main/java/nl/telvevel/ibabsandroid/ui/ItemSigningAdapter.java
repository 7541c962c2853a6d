/*
 * Lists an item signing as a header row followed by one row per document, and highlights the
 * document whose id is selected. The adapter observes each document. When one reports a change,
 * update re-broadcasts it, and the DocumentUpdateReceiver registered in the constructor swaps the
 * matching entry in items for the broadcast copy and refreshes the list. unregister releases that
 * receiver.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmelix.FPIntent;
import com.valmelix.FPIntentFilter;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.DocumentHelper;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.domain.itemsigning.ItemSigning;
import nl.telvevel.ibabsandroid.me.R;

public class ItemSigningAdapter extends BaseAdapter implements Observer {
	Activity activity;
	/**
	 * Index 0 holds the ItemSigning and the following indexes hold its documents in order. The
	 * receiver replaces only Document entries, so position 0 stays the signing.
	 */
	ArrayList<Object> items;
	DocumentUpdateReceiver receiver = new DocumentUpdateReceiver(this);
	/**
	 * A null value means no row is highlighted, and findSelectedDocumentPosition then returns -1.
	 */
	private String selectedDocumentId;

	public ItemSigningAdapter(Activity parentActivity, ItemSigning itemSigning) {
		this.activity = parentActivity;
		this.items = buildItems(itemSigning, this);
		// Registered on the application context, so it outlives the activity until
		// unregister is called.
		FPIntent.registerTransformedReceiver(StaticWrappers.getAppContext(activity), receiver, new FPIntentFilter("nl.telvevel.ibabs.document_broadcast"));
	}

	public void unregister() {
		StaticWrappers.getAppContext(activity).unregisterReceiver(receiver);

	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for the signing header and 1 for documents, matching the two types declared by
		// getViewTypeCount.
		return getItem(position) instanceof ItemSigning ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 renders the signing header and every other position renders a document row.
		// convertView is ignored, so each call inflates a new row.
		return position == 0 ? getSigningView((ItemSigning)getItem(position)) : getDocumentView((Document)getItem(position));
	}

	private View getSigningView(ItemSigning signing) {
		View convertView = activity.getLayoutInflater().inflate(R.layout.agendaitem_listitem, null);
		assert convertView != null;

		TextView agendaItemSubject = (TextView)convertView.findViewById(R.id.agendaitem_subject);
		if (agendaItemSubject != null) {
			agendaItemSubject.setText(signing.getSubject());
		}

		return convertView;
	}

	private View getDocumentView(Document document) {
		// todo: utilize existing view
		final View row = activity.getLayoutInflater().inflate(R.layout.document_listitem_for_inline_list, null);

		// Padding is in raw pixels: 20 on the left and 10 at the top and bottom.
		row.setPadding(20, 10, 0, 10);

		// Highlight selected document
		if (document.getId().equals(selectedDocumentId)) {
			row.setBackgroundColor(row.getResources().getColor(R.color.selector_color));
		} else {
			//noinspection deprecation
			row.setBackgroundDrawable(row.getResources().getDrawable(R.drawable.state_list_white_and_selector_no_ripple));
		}

		return DocumentHelper.bindDocumentView(document, row);
	}

	private ArrayList<Object> buildItems(ItemSigning itemSigning, Observer observer) {
		ArrayList<Object> items = new ArrayList<>();
		items.add(itemSigning);
		for (Document document : itemSigning.getDocuments()) {
			items.add(document);
			if (observer != null) {
				// Registers the adapter as an observer so that a change notification from the
				// document reaches update.
				document.addObserver(observer);
			}
		}
		return items;
	}

	@Override
	public void update(Observable observable, Object o) {
		// Sends the changed document out as a broadcast; the receiver picks it up and replaces the
		// entry in items.
		App.broadcastDocument((Document) o);
	}

	public int findSelectedDocumentPosition() {
		for (int i = 0; i < items.size(); i++) {
			final Object temp = items.get(i);
			// Returns the first matching index. Documents start at index 1, so a match is never 0.
			if(temp instanceof Document && ((Document) temp).getId().equals(selectedDocumentId))
				return i;
		}
		return -1;
	}

	public void setSelectedDocumentId(final String documentId) {
		this.selectedDocumentId = documentId;
	}

	public String getSelectedDocumentId() {
		return selectedDocumentId;
	}
}
