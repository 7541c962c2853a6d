/*
 * Shows Document items as list rows with a checkbox that is visible only in edit mode. It tracks
 * which row positions are checked and which document id is selected, and it highlights the row
 * with that id. The constructor registers a DocumentReplacementReceiver for a document broadcast
 * action. unregister must be called to undo that registration when the owner goes away.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.valmelix.FPIntent;
import com.valmelix.FPIntentFilter;
import com.valmelix.transformer.wrapper.StaticWrappers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.telvevel.ibabsandroid.application.DocumentHelper;
import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;

public class DocumentListAdapter extends ArrayAdapter<Document> {
    Refreshable listener;
    private String selectedDocumentId;
    private boolean editing = false;


    /**
     * These are positions, not document ids, so they point at the right rows only while the list
     * order stays the same. stopEditing clears them.
     */
    Set<Integer> checkedPositions = new HashSet<>();
    private int textViewId;
    private DocumentReplacementReceiver receiver = new DocumentReplacementReceiver(this);
    private Activity activity;

    public DocumentListAdapter(Activity activity, int resource, int textViewResourceId, List<Document> objects) {
        super(activity, resource, objects);
        this.textViewId = textViewResourceId;
        this.activity = activity;
        FPIntent.registerTransformedReceiver(StaticWrappers.getAppContext(this.activity), this.receiver, new FPIntentFilter("nl.telvevel.ibabs.document_broadcast"));
    }

    public void unregister() {
        StaticWrappers.getAppContext(this.activity).unregisterReceiver(this.receiver);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call, and convertView is never reused.
        View view = inflater.inflate(R.layout.document_listitem_for_listview, null);
        CheckBox cb = (CheckBox) view.findViewById(R.id.edit_check_box);
        // The listener is attached before setChecked below. Restoring the checked state therefore
        // fires onCheckedChanged, which re-adds the position (a no-op for a set) and calls
        // refresh.
        cb.setOnCheckedChangeListener(new DocumentCheckListener(this, position));
        if (editing) {
            cb.setVisibility(View.VISIBLE);
            cb.setChecked(checkedPositions.contains(position));
        } else {
            cb.setVisibility(View.GONE);
        }

        // A null selectedDocumentId matches no row, because equals(null) is false.
        if (getItem(position).getId().equals(selectedDocumentId)) {
            view.setBackgroundColor(view.getResources().getColor(R.color.selector_color));
        } else {
            view.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.state_list_white_and_selector_no_ripple));
        }

        return DocumentHelper.bindDocumentView(getItem(position), view);
    }

    public void startEditing() {
        editing = true;
        this.notifyDataSetChanged();
    }

    public void stopEditing() {
        checkedPositions.clear();
        editing = false;
        this.notifyDataSetChanged();
    }

    public Set<Integer> getCheckedPositions() {
        return checkedPositions;
    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /**
     * Scans the items in order and returns the first whose id matches. It returns -1 when none
     * does, including when no id is selected.
     */
    public int findSelectedPosition() {
        for (int i = 0; i < this.getCount(); i++) {
            if (this.getItem(i).getId().equals(this.selectedDocumentId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Adds to the current set rather than replacing it, and a null array leaves it unchanged. Each
     * item must be an Integer, as produced by getCheckedPositions().toArray().
     */
    public void restoreChecked(Object[] savedCheckedItems) {
        if (savedCheckedItems != null) {
            for (Object item : savedCheckedItems) {
                checkedPositions.add((Integer) item);
            }
        }

    }

    public void setSelectedDocumentId(String selectedDocumentId) {
        this.selectedDocumentId = selectedDocumentId;
    }

    public String getSelectedDocumentId() {
        return selectedDocumentId;
    }
}
