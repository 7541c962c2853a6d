package nl.telvevel.ibabsandroid.ui;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.lists.FieldAndValue;
import nl.telvevel.ibabsandroid.domain.lists.ListEntry;
import nl.telvevel.ibabsandroid.domain.lists.ListFieldValue;
import nl.telvevel.ibabsandroid.me.R;

/**
 * Shows one entry of a list (a report row): each field's label with its values, formatted by the
 * field.
 */
public class ListEntryDetailFragment extends Fragment {
    private static final String ENTRY_ID = "entryId";

    public static ListEntryDetailFragment newInstance(String entryId) {
        ListEntryDetailFragment fragment = new ListEntryDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ENTRY_ID, entryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_entry_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The entry id comes from newInstance; without those arguments getArguments() is null and
        // this throws.
        new LoadListEntryTask(this).executeOnExecutor(ExecutorProvider.getExecutor(), getArguments().getString(ENTRY_ID));
    }

    void showEntry(ListEntry entry) {
        // The load can end after the view is gone or the fragment is detached, and then nothing is
        // shown.
        if (!isAdded() || getView() == null) {
            return;
        }
        // The placeholder is hidden on failure as well, and only the toast remains.
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        if (entry == null) {
            Toast.makeText(getActivity(), R.string.reports__failed_to_load_list_entry, Toast.LENGTH_SHORT).show();
            return;
        }
        LinearLayout fields = (LinearLayout) getView().findViewById(R.id.list_entry_fields);
        // Cleared first so that a second load does not add the rows twice.
        fields.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (FieldAndValue fieldAndValue : entry.getFieldAndValueList()) {
            StringBuilder text = new StringBuilder();
            // A field with no values still gets a row, with its label and empty text.
            if (fieldAndValue.getValues() != null) {
                for (ListFieldValue value : fieldAndValue.getValues()) {
                    // Values go on separate lines, so two values "a" and "b" give "a\nb" with no
                    // trailing newline.
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    // The field formats each raw value itself.
                    text.append(fieldAndValue.getListField().toString(value.getValue()));
                }
            }
            View row = inflater.inflate(R.layout.list_entry_detail_row, fields, false);
            ((TextView) row.findViewById(R.id.label)).setText(fieldAndValue.getListField().getLabel());
            ((TextView) row.findViewById(R.id.text)).setText(text.toString());
            fields.addView(row);
        }
    }

    /**
     * Loads the entry off the main thread.
     */
    static class LoadListEntryTask extends AsyncTask<String, Void, ListEntry> {
        final ListEntryDetailFragment fragment;

        LoadListEntryTask(ListEntryDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected ListEntry doInBackground(String... params) {
            // The cast assumes the status list repository returns a ListEntry, or null, for this
            // id.
            return (ListEntry) App.getAppComponent().getRepositoryProvider().getStatusListRepository().findById(params[0]);
        }

        @Override
        protected void onPostExecute(ListEntry entry) {
            fragment.showEntry(entry);
        }
    }
}
