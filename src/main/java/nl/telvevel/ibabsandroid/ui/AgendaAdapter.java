/*
 * Feeds a ListView with one agenda: an optional summary row built from the agenda's description
 * and documents, followed by one row per agenda item, each with its own inline list of documents.
 * Every row is inflated fresh, and the search text is highlighted in descriptions, subjects,
 * decisions and document views. The constructor registers a broadcast receiver that holds this
 * adapter, so the owner must call unregister when done. notifyDocument passes a document and this
 * agenda's id to every DocumentCallback added through addListener.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.SpannedString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmelix.FPIntent;
import com.valmelix.FPIntentFilter;
import com.valmelix.locksmith.LockSmithWrapper;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.AppLogger;
import nl.telvevel.ibabsandroid.application.DocumentHelper;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaSummary;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;

public class AgendaAdapter extends BaseAdapter {
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private Agenda agenda = null;
	/**
	 * Holds this adapter so it can call back into it; registered in the constructor and removed
	 * only by unregister.
	 */
	private AgendaReplacementReceiver receiver = new AgendaReplacementReceiver(
			this);
	/**
	 * Notified in the order they were added; the same callback can be added twice and is then
	 * notified twice.
	 */
	private List<DocumentCallback> listeners = new ArrayList<DocumentCallback>();
	/**
	 * Set once at construction and passed to every highlightText and bindDocumentView call, so all
	 * rows highlight the same text.
	 */
	private String searchText;
	AgendaItemListener listener = null;

	public AgendaAdapter(Activity activity, Agenda agenda, String searchText) {
		// If any step throws, the steps after it are skipped and the exception is only logged.
		try {
			this.activity = activity;
			this.inflater = (LayoutInflater) LockSmithWrapper
					.getSystemServiceWrapped(this.activity,
							Context.LAYOUT_INFLATER_SERVICE);
			this.agenda = agenda;
			this.searchText = searchText;
			// The receiver stays registered for this broadcast action until unregister is called.
			FPIntent.registerTransformedReceiver(
					this.activity,
					receiver,
					new FPIntentFilter(
							"nl.telvevel.ibabs.document_broadcast"));
			// The row list is built once here; getCount, getItem and getView read only this list.
			items = buildItems(this.agenda);
		} catch (Exception e) {
			AppLogger.logError(e, e.getMessage());
		}
	}

	public void addListener(DocumentCallback listener) {
		listeners.add(listener);
	}

	public void removeListener(DocumentCallback listener) {
		// Removes one occurrence; a listener that was never added is ignored.
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void unregister() {
		try {
			// A second call makes unregisterReceiver throw IllegalArgumentException, which is
			// logged here.
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			AppLogger.logError(e, e.getMessage());
		}
	}

	List<Object> items;

	/**
	 * A summary row comes first only when the description is non-empty or there is at least one
	 * document. For example, three items with an empty description and no documents give three
	 * rows; add one document and there are four.
	 */
	private List<Object> buildItems(Agenda agenda) {
		List<Object> result = new ArrayList<Object>();
		if (agenda.getDescription().length() > 0
				|| agenda.getDocuments().size() > 0) {
			result.add(new AgendaSummary(agenda));
		}
		result.addAll(agenda.getItems());
		return result;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself disabled, so the list gives no row clicks or selection;
		// interaction goes through the listeners set on the note icons and document titles inside
		// each row.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = getItem(position);
		if (object instanceof AgendaItem) {
			return createItemView((AgendaItem) object);
		} else if (object instanceof AgendaSummary) {
			return createIntroView((AgendaSummary) object);
		}
		return null;
	}

	private View createIntroView(AgendaSummary intro) {
		View result = inflater.inflate(R.layout.agendaintro, null);
		assert result != null;

		// Wrapped as a Spanned so highlightText can add spans for the matches of searchText.
		SpannedString span = new SpannedString(intro.getDescription());
		SpannableString ss = HtmlHelper.highlightText(result.getContext(), span, searchText);
		TextView tv = (TextView) result
				.findViewById(R.id.agendaintro_description);
		tv.setText(ss);

		LinearLayout documents = (LinearLayout) result
				.findViewById(R.id.agendaintro_document_list);
		addDocuments(intro.getDocuments(), documents);
		return result;
	}

	private View createItemView(AgendaItem item) {
		View result = inflater.inflate(R.layout.agendaitem, null);
		assert result != null;

		ImageView annotationIcon = (ImageView) result
				.findViewById(R.id.agendaitem_noteimage);

		annotationIcon.setOnClickListener(new AgendaItemClickListener(this, item));
		// The icon shows whether the item already has a user annotation; tapping it goes to
		// AgendaItemClickListener with this adapter and the item.
		if (!item.hasUserAnnotation()) {
			annotationIcon.setImageResource(R.drawable.icon_of_replic_new);
		} else {
			annotationIcon.setImageResource(R.drawable.new_comment_icon_active);
		}

		ImageView locked_agenda = (ImageView) result
				.findViewById(R.id.agendaitem_locked);
		// GONE rather than INVISIBLE, so items that are not confidential leave no gap for the
		// lock.
		if (item.isConfidential()) {
			locked_agenda.setVisibility(View.VISIBLE);
		} else {
			locked_agenda.setVisibility(View.GONE);
		}

		TextView tv = (TextView) result.findViewById(R.id.agendaitem_index);
		tv.setText(item.getItemNumber());

		SpannedString span = new SpannedString(item.getSubject());
		SpannableString ss = HtmlHelper.highlightText(result.getContext(), span, searchText);
		tv = (TextView) result.findViewById(R.id.agendaitem_subject);
		tv.setText(ss);

		// An empty decision hides the description view completely instead of showing empty text.
		if (item.getDecision().length() > 0) {
			span = new SpannedString(item.getDecision());
			ss = HtmlHelper.highlightText(result.getContext(), span, searchText);
			tv = (TextView) result.findViewById(R.id.agendaitem_description);
			tv.setText(ss);
		} else {
			tv = (TextView) result.findViewById(R.id.agendaitem_description);
			tv.setVisibility(View.GONE);
		}

		LinearLayout documents = (LinearLayout) result
				.findViewById(R.id.agendaitem_document_list);
		addDocuments(item.getDocuments(), documents);
		return result;
	}

	private void addDocuments(List<Document> list, LinearLayout documents) {
		// The document is stored as the title's tag, so the DocumentViewClickListener can tell
		// which document was tapped; an empty list leaves the container empty.
		for (Document doc : list) {
			LinearLayout docLayout = (LinearLayout) inflater.inflate(
					R.layout.document_listitem_for_inline_list, null);
			assert docLayout != null;

			// The view returned by bindDocumentView is the one added, not necessarily the one
			// inflated.
			docLayout = (LinearLayout) DocumentHelper.bindDocumentView(
					doc, docLayout, searchText);
			TextView textView = (TextView) docLayout
					.findViewById(R.id.document_title);
			textView.setTag(doc);
			textView.setOnClickListener(new DocumentViewClickListener(this));
			documents.addView(docLayout);
		}
	}

	void notifyDocument(Document doc) {
		for (DocumentCallback listener : listeners) {
			// The agenda id goes along with each document, so callbacks know which agenda it
			// belongs to.
			listener.onDocumentChanged(doc, agenda.getId());
		}
	}

	public void setListener(AgendaItemListener l) {
		this.listener = l;
	}
}
