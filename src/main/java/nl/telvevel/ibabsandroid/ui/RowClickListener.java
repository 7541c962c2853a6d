/*
 * Opens the detail view for a tapped report row. It reads the row's value in the id column from
 * the fragment's reportData. It then replaces the main content container with a
 * ListEntryDetailFragment for that id, adding the transaction to the back stack under a
 * resource-string tag so Back returns to the report.
 */
package nl.telvevel.ibabsandroid.ui;

import timber.log.Timber;

import android.app.FragmentManager;

import java.util.ArrayList;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.me.R;

class RowClickListener implements de.codecrafters.tableview.listeners.TableDataClickListener<ArrayList<String>> {
    final ReportViewFragment fragment;

    RowClickListener(ReportViewFragment reportViewFragment) {
        this.fragment = reportViewFragment;
    }

    @Override
    public void onDataClicked(int index, ArrayList<String> rowData) {
        Timber.d("Row clicked: %d", index);
        // indexOfField returns 0 when there is no id column, so in that case the first column's
        // value is used as the id.
        int idFieldIndex = fragment.indexOfField("id");
        String id = fragment.reportData.getRows().get(index).get(idFieldIndex);
        FragmentManager fragmentManager = fragment.getFragmentManager();
        String fragmentIdentifier = App.getResourceString(R.string.fragment_reportDetailView);

        ListEntryDetailFragment listEntryDetailFragment =
                ListEntryDetailFragment.newInstance(id);

        // The same resource string serves as both the back-stack name and the fragment tag.
        fragmentManager.beginTransaction()
                .addToBackStack(fragmentIdentifier)
                .replace(R.id.main_content_container, listEntryDetailFragment, fragmentIdentifier)
                .commit();
    }
}
