/*
 * Lists the integer keys of a key-to-agendas map for one AgendaType and, on a tap, puts a fragment
 * for that key's agendas into R.id.menu_container. The type and the map travel in one serializable
 * BundleParameters argument. onCreate reads them back and sorts the keys in descending order;
 * onActivityCreated binds the keys to an ArrayAdapter and sets the action bar title; onResume
 * posts an AgendaFragmentHolder on the event bus. For the type with id "-1", the agendas of the
 * tapped key are first grouped by month into an AgendaMonthFragment; for any other type they go
 * straight to an AgendaListFragment.
 */
package nl.telvevel.ibabsandroid.ui;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.AgendaFragmentHolder;
import nl.telvevel.ibabsandroid.ui.util.ActionBarHelper;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/**
 * Shows the group keys of the agendas of one AgendaType, highest first
 */
public class AgendaTypeFragment extends ListFragment {
    /**
     * Kept in display order, so a list position indexes this list directly.
     */
    private List<Integer> keys;
    private Map<Integer, ArrayList<Agenda>> agendaMap;
    private AgendaType agendaType;

    public static AgendaTypeFragment newInstance(AgendaType agendaType, Map<Integer, ArrayList<Agenda>> map) {
        AgendaTypeFragment f = new AgendaTypeFragment();
        Bundle bundle = new Bundle();
        BundleParameters parameters = new BundleParameters();
        parameters.agendaType = agendaType;
        parameters.agendaMap = map;
        bundle.putSerializable("parameters", parameters);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps keys and agendaMap across configuration changes, and
        // onCreate runs only once.
        setRetainInstance(true);
        // Needs the arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        BundleParameters parameters = (BundleParameters) getArguments().getSerializable("parameters");
        agendaType = parameters.agendaType;
        agendaMap = parameters.agendaMap;

        keys = new ArrayList<Integer>();
        // For example, keys {3, 1, 2} become [3, 2, 1] after sort and reverse.
        for (Integer k : agendaMap.keySet()) {
            keys.add(k);
        }

        Collections.sort(keys);
        Collections.reverse(keys);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview_with_search, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built for each activity the retained fragment is attached to, so rows are inflated with
        // the current one and no destroyed activity is kept.
        setListAdapter(new ArrayAdapter<Integer>(getActivity(), R.layout.default_listitem,
                R.id.default_list_item_text, keys));
        // With an empty map the list is empty and keeps the default title and divider. Otherwise
        // the title comes from the type of the first agenda under the highest key.
        if (keys.size() > 0) {
            ActionBarHelper.setActionBarTitle(this,
                    agendaMap.get(keys.get(0)).get(0).getAgendatype().getDescription());
            getListView().setDivider(null);
        }
    }

    @Override
    public void onResume() {
        // Runs on every resume, announcing this fragment and its type with no number set.
        EventBusHolder.getBus().post(new AgendaFragmentHolder().setFragment(this).setAgendaType(agendaType).setNumber(null));
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Integer key = keys.get(position);
        ArrayList<Agenda> agendas = agendaMap.get(key);

        // agendas of the type with id "-1" are split up further by month
        ListFragment f;
        String title;
        // The type is read from the first agenda of the highest key, not from the agendaType
        // field.
        if (agendaMap.get(keys.get(0)).get(0).getAgendatype().getId().equals("-1")) {
            title = App.getResourceString(R.string.fragment_agendaList);
            f = createMonthFragment(agendas);
        } else {
            title = App.getResourceString(R.string.fragment_agendaList);
            f = createAgendaListFragment(agendas);
        }

        FragmentManager fm = getFragmentManager();
        assert fm != null;
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        // The same title is the back-stack name and the tag, so Back returns to this list.
        ft.addToBackStack(title);
        ft.replace(R.id.menu_container, f, title);
        ft.commit();
    }

    private ListFragment createAgendaListFragment(ArrayList<Agenda> agendas) {
        ListFragment f;
        f = AgendaListFragment.newInstance(agendaType, agendas);
        return f;
    }

    private ListFragment createMonthFragment(ArrayList<Agenda> agendas) {
        ListFragment f;
        Map<Integer, ArrayList<Agenda>> map = new HashMap<Integer, ArrayList<Agenda>>();
        for (Agenda l : agendas) {
            // Agendas with equal getMonth() values share one list and keep their input order; for
            // example, values 4, 4 and 5 give two keys, with lists of two agendas and one.
            int key = l.getDate().getMonth();
            if (!map.containsKey(key)) {
                map.put(key, new ArrayList<Agenda>());
            }
            map.get(key).add(l);
        }
        f = AgendaMonthFragment.newInstance(agendaType, map);
        return f;
    }

}
