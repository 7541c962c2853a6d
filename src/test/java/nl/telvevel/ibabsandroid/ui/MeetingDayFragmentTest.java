package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.me.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue "Agendas", job 2: meetings (type -1) by year, month and date, then the meetings of a day. */
@RunWith(RobolectricTestRunner.class)
public class MeetingDayFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ServerSession.end();
    }

    @Test
    public void aDateOfTheMeetingsShowsTheMeetingsOfThatDayAndOpensOne() throws Exception {
        AgendaType meetings = new AgendaType("-1", "Vergaderingen");
        Agenda a1 = new Agenda("a1", AgendaScreens.day("2027-01-15"));
        Agenda a3 = new Agenda("a3", AgendaScreens.day("2027-01-15"));
        a1.setAgendatype(meetings);
        a3.setAgendatype(meetings);
        Map<Integer, ArrayList<Agenda>> years = new HashMap<Integer, ArrayList<Agenda>>();
        years.put(2027, new ArrayList<Agenda>(Arrays.asList(a1, a3)));
        main.getFragmentManager().beginTransaction()
                .replace(R.id.menu_container, AgendaTypeFragment.newInstance(meetings, years)).commit();
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaTypeFragment);

        AgendaScreens.click((AgendaTypeFragment) AgendaScreens.menu(main), 0);
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaMonthFragment);
        AgendaMonthFragment months = (AgendaMonthFragment) AgendaScreens.menu(main);
        assertEquals(1, AgendaScreens.rows(months).size());

        AgendaScreens.click(months, 0);
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaListFragment);
        AgendaListFragment dates = (AgendaListFragment) AgendaScreens.menu(main);
        // Two meetings on one date: the date is listed once.
        assertEquals(1, AgendaScreens.rows(dates).size());

        AgendaScreens.click(dates, 0);
        Waiting.until(() -> AgendaScreens.content(main) instanceof MeetingDayFragment
                && ((MeetingDayFragment) AgendaScreens.content(main)).getListAdapter().getCount() == 2);
        MeetingDayFragment day = (MeetingDayFragment) AgendaScreens.content(main);
        View row = day.getListAdapter().getView(0, null, day.getListView());
        assertEquals("19:30 - 22:00", ((TextView) row.findViewById(R.id.meeting_time)).getText().toString());
        assertEquals("Raadzaal", ((TextView) row.findViewById(R.id.meeting_location)).getText().toString());

        AgendaScreens.click(day, 0);
        Waiting.until(() -> AgendaScreens.content(main) instanceof AgendaFragment
                && ((AgendaFragment) AgendaScreens.content(main)).agenda != null);
        assertEquals("a1", ((AgendaFragment) AgendaScreens.content(main)).agenda.getId());
    }
}
