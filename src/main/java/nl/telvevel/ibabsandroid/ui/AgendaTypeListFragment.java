/*
 * Navigation menu that lists agenda types and routes a tap to the matching screen. On each resume
 * it posts an AgendaFragmentHolder with no type on the event bus. It then reloads the types
 * through LoadAgendaTypesTask, which refills the adapter created in onCreate. Tapping "-2", "-4"
 * or "-3" opens personal documents, the report list or item signings. Tapping a normal type loads
 * its agendas through LoadAgendasTask, which passes the result to showAgendaList. showAgendaList
 * sorts them newest first and puts a flat list or a per-year list into the menu container, with a
 * back-stack entry.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.application.ExecutorProvider;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.util.EventBusHolder;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.AgendaFragmentHolder;

public class AgendaTypeListFragment extends ListFragment {

    /**
     * Package-visible because LoadAgendaTypesTask clears and refills it directly.
     */
    AgendaTypeAdapter adapter;
    private AgendaType selectedAgendaType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; each load replaces the adapter's contents, not the
        // adapter itself.
        adapter = new AgendaTypeAdapter(getActivity(), R.layout.default_listitem, R.id.default_list_item_text);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview_with_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(null);
        getListView().setVerticalScrollBarEnabled(false);

        // The hosting activity must be a MainActivity, otherwise this cast throws.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.updateTitle();
    }

    @Override
    public void onResume() {

        // On resume notify others that we now have no type
        EventBusHolder.getBus().post(new AgendaFragmentHolder()
                .setFragment(this)
                .setAgendaType(null)
                .setNumber(null));

        // Load agenda types
        AsyncTask<Void, Void, List<AgendaType>> loadAgendaTypesTask = new LoadAgendaTypesTask(this);
        // Types are reloaded on every resume; LoadAgendaTypesTask clears the adapter first, so
        // entries are not duplicated.
        loadAgendaTypesTask.executeOnExecutor(ExecutorProvider.getExecutor());
        super.onResume();

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // No header view is added to this list, so position indexes the adapter directly.
        selectedAgendaType = (AgendaType) getListAdapter().getItem(position);

        // Not a header
        if (!"-1000000".equals(selectedAgendaType.getId())) {

            if ("-2".equals(selectedAgendaType.getId())) {
                openPersonalDocuments();
            }
            else if ("-4".equals(selectedAgendaType.getId())) {
                showReportList();
            }
            else if (selectedAgendaType.getId().equals("-3")) {
                FragmentManager fm = getFragmentManager();
                String id_fragment = App.getResourceString(R.string.fragment_itemSigningMenuView);

                // Item signings open only if no fragment with that tag exists yet, so repeated
                // taps don't stack copies on the back stack.
                ItemSigningListFragment actualFragment = (ItemSigningListFragment) fm.findFragmentByTag(id_fragment);
                if (actualFragment == null) {
                    Fragment f = new ItemSigningListFragment();

                    FragmentTransaction fragmentTransaction = fm.beginTransaction();

                    fragmentTransaction.addToBackStack(id_fragment);

                    fragmentTransaction.replace(R.id.menu_container, f, id_fragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
            else {
                // Agendas load off the UI thread; the task calls showAgendaList when done if this
                // fragment is still added.
                AsyncTask<AgendaType, Void, ArrayList<Agenda>> loadAgendasTask = new LoadAgendasTask(this);
                loadAgendasTask.executeOnExecutor(ExecutorProvider.getExecutor(), selectedAgendaType);
            }

            AppLog.d("ibabs", "listitem click " + selectedAgendaType.getDescription());
        }
    }

    private void showReportList() {
        Fragment f = ReportListFragment.newInstance();

        String id_fragment = getActivity().getString(R.string.fragment_reportList);

        FragmentTransaction trans = getFragmentManager().beginTransaction();

        trans.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        // Transition to report list
        trans.addToBackStack(id_fragment);
        // Replacing with a tag and a back-stack entry lets Back return to this menu.
        trans.replace(R.id.menu_container, f, id_fragment);
        trans.commit();
    }

    private void openPersonalDocuments() {
        final Activity activity = getActivity();
        assert activity != null;

        FPIntent personalDocIntent = new FPIntent(activity, PersonalDocumentsActivity.class);

        // Starts PersonalDocumentsActivity through LockSmithWrapper with request code 619.
        LockSmithWrapper.startActivityForResultWrapped(activity, personalDocIntent, 619);
    }

    final void showAgendaList(AgendaType agendaType, ArrayList<Agenda> agendas) {
        // Sort the agendas by date
        Collections.sort(agendas, new AgendaDateComparator(this));

        // The year list groups the agenda by year
        Map<Integer, ArrayList<Agenda>> yearList = new HashMap<Integer, ArrayList<Agenda>>();
        for (Agenda agenda : agendas) {
            // Date.getYear counts from 1900, so adding 1900 gives the calendar year used as the
            // map key.
            int y = agenda.getDate().getYear() + 1900;
            if (!yearList.containsKey(y)) {
                yearList.put(y, new ArrayList<Agenda>());
            }
            yearList.get(y).add(agenda);
        }

        Fragment f;
        String id_fragment;
        // If all agendas are in a single year...
        if (yearList.keySet().size() == 1) {
            f = AgendaListFragment.newInstance(agendaType, agendas);
            id_fragment = App.getResourceString(R.string.fragment_agendaList);
        } else {
            f = AgendaTypeFragment.newInstance(agendaType, yearList);
            id_fragment = App.getResourceString(R.string.fragment_agendaYearList);
        }


        FragmentManager fragmentManager = getFragmentManager();
        assert fragmentManager != null;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        // Transition to agenda list
        fragmentTransaction.addToBackStack(id_fragment);
        fragmentTransaction.replace(R.id.menu_container, f, id_fragment);

        // This runs from an async task result that may arrive after the activity saved its state;
        // allowing state loss keeps the commit from throwing then.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
