/*
 * Shows the report lists and opens a report view when one is clicked. On resume it registers on
 * the event bus and then either reuses lists restored from saved state or posts
 * LoadIBabsListsEvent. The reply arrives in reportsLoaded, which orders the lists and fills the
 * adapter. It receives events only between onResume and onPause.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.lists.IBabsList;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.LoadIBabsListsEvent;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/**
 * ListFragment for reports
 */
public class ReportListFragment extends ListFragment {
    private IBabsListAdapter adapter;
    /**
     * The ordered list as last shown. It is null until loaded or restored, and null makes onResume
     * request a load.
     */
    private ArrayList<IBabsList> reports;

    /**
     * Builds Fragment instance
     */
    public static Fragment newInstance() {
        return new ReportListFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<IBabsList> lists = new ArrayList<>();
        adapter = new IBabsListAdapter(getActivity(), lists);
        setListAdapter(adapter);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("selectedReportPosition")) {
                this.adapter.setSelectedPosition(savedInstanceState.getInt("selectedReportPosition"));
            }
            // May be null if the lists were never loaded before saving, which triggers a fresh
            // load in onResume.
            this.reports = (ArrayList<IBabsList>) savedInstanceState.getSerializable("iBabsListList");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
        getListView().setVerticalScrollBarEnabled(false);

        ((MainActivity) getActivity()).updateTitle();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered before the load event is posted so that the reply can reach reportsLoaded.
        EventBusHolder.getBus().register(this);

        if (reports != null) {
            refreshAdapter();
        } else {
            EventBusHolder.getBus().post(new LoadIBabsListsEvent());
        }
    }

    @Override
    public void onPause() {
        EventBusHolder.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        final IBabsList report = adapter.getItem(position);

        // Clicks on the "-123456789" entry added by reportsLoaded are ignored.
        if (!report.getId().equals("-123456789")) {
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();

            final FragmentManager fragmentManager = getFragmentManager();

            // Pops the PDF view first and then the report detail view, each immediately, so the
            // next check sees the new top entry. An old report view is then popped in the queue
            // ahead of the new transaction. A stack ending in report view, detail and PDF loses
            // all three before the new report view is pushed.
            if (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals(getString(R.string.fragment_pdfView))) {
                fragmentManager.popBackStackImmediate();
            }

            if (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals(getString(R.string.fragment_reportDetailView))) {
                fragmentManager.popBackStackImmediate();
            }

            if (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals(getString(R.string.fragment_reportView))) {
                fragmentManager.popBackStack();
            }

            final String tag = App.getResourceString(R.string.fragment_reportView);
            final Fragment fragment = ReportViewFragment.newInstance(report);

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Uses the same tag as the name the checks above compare against, so a later click can
            // find this entry and pop it.
            transaction.addToBackStack(tag);

            transaction.replace(R.id.main_content_container, fragment, tag);
            transaction.commit();

            App.getInstance().closeDrawer(getActivity());
        }
    }

    @Subscribe
    public void reportsLoaded(final ItemListHolder reportHolder) {
        // When items is null, a toast is shown, the empty placeholder is hidden and the fragment
        // is popped.
        if (reportHolder.getItems() == null) {
            Toast.makeText(getActivity(), R.string.report_fragment__loading_failed, Toast.LENGTH_SHORT)
                    .show();
            hideEmptyView();
            getFragmentManager().popBackStack();
        } else {
            final List<IBabsList> items = reportHolder.getItems();

            // Builds the order as every "Actielijst" entry, then every "Besluitenlijst" entry,
            // then a "-123456789" entry if either kind exists, then the remaining lists in their
            // natural order. For example, [X, Besluitenlijst, Actielijst] becomes [Actielijst,
            // Besluitenlijst, "-123456789", X].
            reports = new ArrayList<>();
            for (final IBabsList report : items) {
                if ("Actielijst".equals(report.getName())) {
                    reports.add(report);
                }
            }
            for (final IBabsList report : items) {
                if ("Besluitenlijst".equals(report.getName())) {
                    reports.add(report);
                }
            }
            if (!reports.isEmpty()) {
                reports.add(new IBabsList("-123456789"));
            }
            final List<IBabsList> temp = new ArrayList<>();
            for (final IBabsList report : items) {
                if (!"Actielijst".equals(report.getName()) && !"Besluitenlijst".equals(report.getName())) {
                    temp.add(report);
                }
            }
            Collections.sort(temp);
            reports.addAll(temp);
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        // Replaces the contents instead of appending, so repeated loads do not duplicate rows.
        adapter.clear();
        adapter.addAll(reports);
        adapter.notifyDataSetChanged();
        // An empty result hides the empty placeholder instead of leaving it on screen.
        if (adapter.isEmpty()) {
            hideEmptyView();
        }
    }

    private void hideEmptyView() {
        // Detaches the empty view from the list and hides the android.R.id.empty view in this
        // fragment's layout.
        getListView().setEmptyView(null);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt("selectedReportPosition", adapter.getSelectedPosition());
        // Saves the ordered list, which may be null, so a recreated fragment can skip reloading.
        outState.putSerializable("iBabsListList", reports);
        super.onSaveInstanceState(outState);
    }
}
