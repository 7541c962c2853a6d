/*
 * Builds a mixed list of agenda item headers and documents for one agenda, and renders each kind
 * with its own row layout. setAgenda replaces the contents through
 * DocumentHelper.collectDocuments. The constructor registers a ReplacementReceiver for the
 * document broadcast action; that receiver edits the items list directly to swap in updated
 * documents, so unregister must be called when the owner is destroyed. As an Observer, the adapter
 * rebroadcasts any Document it is notified about, and it holds the selection by document id so the
 * highlight follows the document rather than a row.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.content.Context;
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
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;

public class AgendaListAdapter extends BaseAdapter implements Observer {

    Activity activity;
    /**
     * Holds AgendaItem and Document objects, and getItemViewType and getView cast on that basis.
     * ReplacementReceiver reads and writes this list directly.
     */
    ArrayList<Object> items;
    ReplacementReceiver receiver;
    private String selectedDocumentId;

    public AgendaListAdapter(Activity activity) {
        receiver = new ReplacementReceiver(this);
        this.activity = activity;
        items = new ArrayList<Object>();
        Context ctx = StaticWrappers.getAppContext(this.activity);
        FPIntent.registerTransformedReceiver(ctx, receiver, new FPIntentFilter("nl.telvevel.ibabs.document_broadcast"));
    }

    public void setAgenda(Agenda agenda) {
        // Cleared first, so a reload replaces the contents instead of appending.
        items.clear();
        DocumentHelper.collectDocuments(agenda, this, items);
        notifyDataSetChanged();
    }

    public void unregister() {
        // Unregisters through the same application context the constructor registered with.
        StaticWrappers.getAppContext(activity).unregisterReceiver(receiver);
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks an agenda item header and 1 a document; getViewTypeCount's 2 must match these
        // two values.
        if (getItem(position) instanceof AgendaItem) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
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
        // Row ids are just positions, so they change whenever items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0){
            return createAgendaItemView((AgendaItem) getItem(position));
        } else {
            return createDocumentView((Document) getItem(position));
        }
    }


    private View createAgendaItemView(AgendaItem agendaItem){
        View result = activity.getLayoutInflater().inflate(R.layout.agendaitem_listitem, null);
        assert result != null;

        TextView itemNumber = (TextView) result.findViewById(R.id.agendaitem_index);
        if (itemNumber != null) {
            itemNumber.setText(agendaItem.getItemNumber());
        }

        TextView subjects = (TextView) result.findViewById(R.id.agendaitem_subject);
        if (subjects != null) {
            subjects.setText(agendaItem.getSubject());
        }

        return result;
    }


    private View createDocumentView(Document document){
        View result = activity.getLayoutInflater().inflate(R.layout.document_listitem_for_inline_list, null);
        result.setPadding(20, 10, 0, 10);
        // A null selected id never matches, so no row is highlighted.
        if (document.getId().equals(selectedDocumentId)) {
            result.setBackgroundColor(result.getResources().getColor(R.color.selector_color));
        } else {
            result.setBackgroundDrawable(result.getResources().getDrawable(R.drawable.state_list_white_and_selector_no_ripple));

        }
        
        // The view returned by bindDocumentView is the one handed to the list.
        result = DocumentHelper.bindDocumentView(document, result); 

        return result;
        
    }
    
    
    @Override
    public void update(Observable observable, Object data) {
        // Only Document updates are expected; any other data type would fail this cast.
        Document doc = (Document) data;
        App.broadcastDocument(doc);
    }

    public int findSelectedPosition() {
        // A linear scan that returns the first Document whose id matches. It returns -1 if nothing
        // matches, which includes the case of a null selected id.
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof Document) {
                Document doc = (Document) o;
                if (doc.getId().equals(selectedDocumentId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void setSelectedDocumentId(String selectedDocumentId) {
        this.selectedDocumentId = selectedDocumentId;
    }
    
    public String getSelectedDocumentId() {
        return selectedDocumentId;
    }
}
