/*
 * Lists the months that have agendas and opens one month's agendas when its row is tapped. The
 * factory serializes a month-to-agendas map and an agenda type into the arguments, and onCreate
 * reads them back into one item per month key, sorted. onActivityCreated binds those items to an
 * ArrayAdapter and builds the action bar title from the type and the year of the first item's
 * first agenda. onResume posts this fragment, the type and that year on the event bus. A row click
 * replaces the menu container with an AgendaListFragment for that month and adds it to the back
 * stack.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.util.EventBusHolder;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.AgendaFragmentHolder;
import nl.telvevel.ibabsandroid.ui.util.ActionBarHelper;

/**
 * Shows a list of months in a given year that have agendas. Clicking on an item will show a list with the agendas associated with that month.
 */
public class AgendaMonthFragment extends ListFragment {

    /**
     * One item per key of agendasByMonth, sorted once in onCreate; the adapter and the click
     * handler share this list, so a row position indexes it directly.
     */
    private List<MonthItem> monthItems;
    /**
     * Keyed by month number; only the first agenda of a list is read, to find the year.
     */
    private Map<Integer, ArrayList<Agenda>> agendasByMonth;

    private AgendaType agendaType;
    /**
     * Stays null when there are no months, and onResume then posts null as the number.
     */
    private Integer year;

    /**
     * The map and the type travel inside one serialized BundleParameter under the "parameters"
     * key, the key that onCreate looks for.
     */
    public static AgendaMonthFragment newInstance(AgendaType agendaType, final Map<Integer, ArrayList<Agenda>> agendasByMonth) {
        AgendaMonthFragment eventFragment = new AgendaMonthFragment();
        Bundle args = new Bundle();
        BundleParameter parameter = new BundleParameter();
        parameter.AgendaMap = agendasByMonth;
        parameter.AgendaType = agendaType;

        args.putSerializable("parameters", parameter);
        eventFragment.setArguments(args);
        return eventFragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A retained instance keeps its fields across configuration changes, so the month list is
        // built once rather than on every rotation.
        setRetainInstance(true);

        if (getArguments().containsKey("parameters")) {
            BundleParameter parameters = (BundleParameter) getArguments().getSerializable("parameters");
            this.agendaType = parameters.AgendaType;
            this.agendasByMonth = parameters.AgendaMap;
            this.monthItems = new ArrayList<MonthItem>();
            for (Integer month : agendasByMonth.keySet()) {
                this.monthItems.add(new MonthItem(this, month));
            }
            // Sorting uses MonthItem's own ordering, which fixes both the row order and the item
            // whose month supplies the year.
            Collections.sort(monthItems);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load a layout that is specific for the ListFragment instead of using the more generic listview.
        View view = inflater.inflate(R.layout.listview_with_search, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built for each activity the retained fragment is attached to, so rows are inflated with
        // the current one and no destroyed activity is kept.
        ArrayAdapter<MonthItem> adapter = new ArrayAdapter<MonthItem>(getActivity(), R.layout.default_listitem,
                R.id.default_list_item_text, monthItems);
        setListAdapter(adapter);

        // With an empty map, no title is set and the divider is left unchanged.
        if (this.monthItems.size() > 0) {
            Integer currentMonth = monthItems.get(0).getMonth();

            // The year comes from this agenda's date; if it falls in 2015, the title reads as the
            // type description followed by 2015.
            Agenda firstOfMonth = agendasByMonth.get(currentMonth).get(0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(firstOfMonth.getDate());

            year = calendar.get(Calendar.YEAR);

            String title = String.format(Locale.getDefault(),
                                          "%s %d", agendaType.getDescription(), year);

            android.support.v7.app.AppCompatActivity act = (android.support.v7.app.AppCompatActivity) getActivity();

            ActionBarHelper.setActionBarTitle(AgendaMonthFragment.this, title);

            getListView().setDivider(null);
        }
    }

    @Override
    public void onResume() {
        // Posted before super.onResume, so subscribers learn which fragment, agenda type and year
        // are showing.
        EventBusHolder.getBus().post(new AgendaFragmentHolder().setFragment(this).setAgendaType(agendaType).setNumber(year));

        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Position maps straight into monthItems because the adapter wraps that same list.
        Integer selectedMonth = monthItems.get(position).getMonth();
        Fragment agendaListFragment = AgendaListFragment.newInstance(agendaType, agendasByMonth.get(selectedMonth));
        String tag = App.getResourceString(R.string.fragment_agendaList);
        // Retrieve the fragment manager
        FragmentManager fragmentManager = getFragmentManager();
        assert fragmentManager != null;
        // Create the transaction and set the animations
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // Adding the transaction to the back stack under the tag means Back returns to this month
        // list.
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.replace(R.id.menu_container, agendaListFragment, tag);
        fragmentTransaction.commit();
    }
}
