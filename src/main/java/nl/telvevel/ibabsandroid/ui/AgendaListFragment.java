/*
 * Lists the agendas of one agenda type, taken from the arguments, and opens the one the user
 * picks. For the type with id "-1" it keeps one entry per run of equal dates, and a click shows or
 * updates a MeetingDayFragment for that date. For any other type, a click asks App to show the
 * agenda by id. The selected row is kept as a position in the AgendaDateAdapter, and the first
 * agenda's year sets the title and is posted on the event bus on each resume.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.util.EventBusHolder;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.AgendaFragmentHolder;
import nl.telvevel.ibabsandroid.ui.util.ActionBarHelper;
import nl.telvevel.ibabsandroid.ui.util.ListViewHelper;

/**
 * Shows a list of agendas for a given year and agendatype.
 */
public class AgendaListFragment extends ListFragment {

    /**
     * The adapter is built on this same list, so click positions index it directly.
     */
    private List<Agenda> agendas;
    private AgendaType agendaType;
    private AgendaDateAdapter adapter;
    private Integer year;

    public static AgendaListFragment newInstance(AgendaType agendaType, final ArrayList<Agenda> agendas) {
        AgendaListFragment fragment = new AgendaListFragment();
        Bundle args = new Bundle();
        args.putSerializable("agendatype", agendaType);
        args.putSerializable("agendalist", agendas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRetainInstance(true);
        // Without this key nothing is set up, and agendas and adapter stay null for the later
        // callbacks.
        if (getArguments().containsKey("agendatype")) {
            agendaType = (AgendaType) getArguments().get("agendatype");
            ArrayList<Agenda> agendas = (ArrayList<Agenda>) getArguments().get("agendalist");

            // Only consecutive duplicates are dropped: dates A, A, B, A become A, B, A, so each
            // day gets one row only when its equal dates are adjacent.
            if (agendaType.getId().equals("-1")) {
                this.agendas = new ArrayList<Agenda>();
                // Starting value for the comparison; the first agenda is kept unless its date
                // equals this one.
                Date previousDate = new Date(1900, 1, 1);
                for (Agenda agenda : agendas) {
                    if (!previousDate.equals(agenda.getDate())) {
                        this.agendas.add(agenda);
                        previousDate = agenda.getDate();
                    }
                }
            } else {
                this.agendas = agendas;
            }

            final Calendar calendar = Calendar.getInstance();
            // With no agendas the year stays null, and onResume posts it that way.
            if (this.agendas.size() > 0) {
                calendar.setTime(this.agendas.get(0).getDate());
                year = calendar.get(Calendar.YEAR);
            }


            adapter = new AgendaDateAdapter(getActivity(), R.layout.default_listitem, R.id.default_list_item_text, this.agendas);
            setListAdapter(adapter);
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

        // Only a restored state carries a selection, which is reapplied before scrolling to it.
        if (savedInstanceState != null) {
            adapter.setSelectedPosition(savedInstanceState.getInt("currentPosition"));
            final int position = adapter.getSelectedPosition();
            ListViewHelper.scrollListToPosition(AgendaListFragment.this, getListView(), position);
        }

        // Set top title
        if (agendas.size() > 0) {
            Agenda firstOfYear = agendas.get(0);

            // Date.getYear returns the year minus 1900, so the offset is added back for the title.
            ActionBarHelper.setActionBarTitle(AgendaListFragment.this,

                    String.format("%s %d",
                            agendaType.getDescription(),
                            firstOfYear.getDate().getYear() + 1900));
            getListView().setDivider(null);
        }
    }

    @Override
    public void onResume() {
        // Posted before super.onResume; the year is null when the list was empty.
        EventBusHolder.getBus().post(new AgendaFragmentHolder().setFragment(this).setAgendaType(agendaType).setNumber(year));

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (getListAdapter() != null) {
            // Stores -1 when nothing is selected.
            outState.putInt("currentPosition", adapter.getSelectedPosition());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Because the adapter shares this list, the position maps to the agenda that was shown.
        Agenda selectedAgenda = agendas.get(position);
        adapter.setSelectedPosition(position);

        adapter.notifyDataSetChanged();

        if (agendaType.getId().equals("-1")) {
            String tag = App.getResourceString(R.string.fragment_meetingDayView);
            FragmentManager fragmentManager = getFragmentManager();
            MeetingDayFragment meetingDayFragment = (MeetingDayFragment) fragmentManager
                    .findFragmentByTag(tag);
            // A new fragment goes onto the back stack only when none is attached under the tag; an
            // attached one just receives the new date, so repeated clicks don't stack fragments.
            if (meetingDayFragment == null || !meetingDayFragment.isAdded()) {
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                meetingDayFragment = MeetingDayFragment.newInstance(selectedAgenda.getDate());
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.replace(R.id.main_content_container,
                        meetingDayFragment, tag);
                fragmentTransaction.commit();
            } else {
                meetingDayFragment.setDate(selectedAgenda.getDate());
            }
            App.getInstance().closeDrawer(getActivity());
        } else {
            App.getInstance().showAgenda(getActivity(), selectedAgenda.getId());
        }

    }
}
