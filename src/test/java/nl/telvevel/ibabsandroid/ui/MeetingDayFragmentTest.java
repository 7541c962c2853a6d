/*
 * Drives the agenda menu of MainActivity under Robolectric after a test server session is opened
 * and logged in. The path runs from the agenda types list through the years and months of the
 * server's meetings to a list of dates and then the meetings of one day. Each screen is reached by
 * clicking a row through AgendaScreens and waiting until the menu or content slot holds the
 * expected fragment. A second test recreates the activity and checks that the kept list fragments
 * build their adapters on the new instance.
 */
package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.me.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue "Agendas", job 2: the server's meetings (type -1) by year, month and date, then the meetings of a day. */
@RunWith(RobolectricTestRunner.class)
public class MeetingDayFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
        // setup() takes the activity through create, start and resume, so the menu is showing
        // before the test clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        // The activity is taken down before the session ends.
        controller.pause().stop().destroy();
        ServerSession.end();
    }

    @Test
    public void aDateOfTheMeetingsShowsTheMeetingsOfThatDayAndOpensOne() throws Exception {
        // The server's meetings (type -1): two on 2027-02-10, one in 2026.
        assertEquals(Arrays.<Object>asList(2027, 2026), AgendaScreens.rows(openMeetingYears()));

        // Row 0 of the years is 2027; its months list has one row, because both 2027 meetings fall
        // in February.
        AgendaScreens.click((AgendaTypeFragment) AgendaScreens.menu(main), 0);
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaMonthFragment);
        AgendaMonthFragment months = (AgendaMonthFragment) AgendaScreens.menu(main);
        assertEquals(1, AgendaScreens.rows(months).size());

        // Both meetings on 2027-02-10 collapse into a single date row.
        AgendaScreens.click(months, 0);
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaListFragment);
        AgendaListFragment dates = (AgendaListFragment) AgendaScreens.menu(main);
        // Two meetings on one date: the date is listed once.
        assertEquals(1, AgendaScreens.rows(dates).size());

        MeetingDayFragment day = showDay(dates);
        // Row 0 is built directly from the adapter, and its subject, time span and location are
        // checked.
        View row = day.getListAdapter().getView(0, null, day.getListView());
        assertEquals("Planning raadsjaar", ((TextView) row.findViewById(R.id.meeting_subject)).getText().toString());
        assertEquals("09:00 - 10:00", ((TextView) row.findViewById(R.id.meeting_time)).getText().toString());
        assertEquals("Kamer 1", ((TextView) row.findViewById(R.id.meeting_location)).getText().toString());

        AgendaScreens.click(day, 0);
        // Waits for the fragment and also for its agenda field to be non-null before reading the
        // agenda's id.
        Waiting.until(() -> AgendaScreens.content(main) instanceof AgendaFragment
                && ((AgendaFragment) AgendaScreens.content(main)).agenda != null);
        assertEquals("m1", ((AgendaFragment) AgendaScreens.content(main)).agenda.getId());

        // The date again: its meetings show, not in the day screen left on the back stack.
        showDay(dates);
    }

    /** Opens the server's meetings (type -1) from the menu: the list of their years. */
    private AgendaTypeFragment openMeetingYears() throws Exception {
        final AgendaTypeListFragment types = (AgendaTypeListFragment) AgendaScreens.menu(main);
        // The row with id -1 may not be listed yet, so the test waits until rowOf finds it and
        // only then clicks it.
        Waiting.until(() -> AgendaScreens.rowOf(types, "-1") >= 0);
        AgendaScreens.click(types, AgendaScreens.rowOf(types, "-1"));
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaTypeFragment);
        return (AgendaTypeFragment) AgendaScreens.menu(main);
    }

    /** Turning the device makes a new screen: the kept year and month lists then draw for that one. */
    @Test
    public void afterTurningTheDeviceTheYearAndMonthListsBelongToTheNewScreen() throws Exception {
        openMeetingYears();
        // recreate() builds a new MainActivity, and main is reassigned so the checks and waits
        // that follow use the new instance.
        main = controller.recreate().get();
        AgendaTypeFragment years = (AgendaTypeFragment) AgendaScreens.menu(main);
        assertSame(main, ((ArrayAdapter<?>) years.getListAdapter()).getContext());

        // The same check one level down: open the months for 2027, turn again, and the months list
        // must have the new activity as its context and still one row.
        AgendaScreens.click(years, 0);
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaMonthFragment);
        main = controller.recreate().get();
        AgendaMonthFragment months = (AgendaMonthFragment) AgendaScreens.menu(main);
        assertSame(main, ((ArrayAdapter<?>) months.getListAdapter()).getContext());
        assertEquals(1, AgendaScreens.rows(months).size());
    }

    private MeetingDayFragment showDay(AgendaListFragment dates) throws Exception {
        AgendaScreens.click(dates, 0);
        // Waiting for two rows, not just for the fragment type, makes sure the day's meetings are
        // loaded before the caller reads them.
        Waiting.until(() -> AgendaScreens.content(main) instanceof MeetingDayFragment
                && ((MeetingDayFragment) AgendaScreens.content(main)).getListAdapter().getCount() == 2);
        return (MeetingDayFragment) AgendaScreens.content(main);
    }

}
