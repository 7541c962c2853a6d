package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue "Agendas", job 1: browsing agenda type, years and dates from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTypeListFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private final AgendaScreens screens = new AgendaScreens();

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        assertTrue(ServerSession.login());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Registered after setup and unregistered in tearDown before the activity is destroyed, so
        // no subscriber carries over to the next test.
        EventBusHolder.getBus().register(screens);
    }

    @After
    public void tearDown() {
        EventBusHolder.getBus().unregister(screens);
        controller.pause().stop().destroy();
        ServerSession.end();
    }


    @Test
    public void aTypeListsItsYearsThenTheDatesAndBackReturnsALevel() throws Exception {
        final AgendaTypeListFragment types = (AgendaTypeListFragment) AgendaScreens.menu(main);
        // The type list fills after loading; clicking before the row exists would pass -1.
        Waiting.until(() -> AgendaScreens.rowOf(types, "10") >= 0);

        // "Gemeenteraad" has agendas in two years: the years come first, newest on top.
        AgendaScreens.click(types, AgendaScreens.rowOf(types, "10"));
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaTypeFragment);
        AgendaTypeFragment years = (AgendaTypeFragment) AgendaScreens.menu(main);
        // Each year row is an Integer, newest first.
        assertEquals(Arrays.<Object>asList(2027, 2026), AgendaScreens.rows(years));
        assertEquals("10", screens.lastHolder().getAgendaType().getId());

        AgendaScreens.click(years, 0);
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaListFragment);
        assertEquals(1, AgendaScreens.rows((AgendaListFragment) AgendaScreens.menu(main)).size());
        // The holder posted for the dates level carries the chosen year.
        assertEquals(Integer.valueOf(2027), screens.lastHolder().getNumber());

        // Back as the platform does it (Robolectric's activity shadow only finishes): pop a level.
        main.getFragmentManager().popBackStackImmediate();
        // Each pop is followed by a wait for the menu container to show the level before it.
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaTypeFragment);
        main.getFragmentManager().popBackStackImmediate();
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaTypeListFragment);

        // "Commissie" has one year only: straight to its dates.
        AgendaTypeListFragment again = (AgendaTypeListFragment) AgendaScreens.menu(main);
        Waiting.until(() -> AgendaScreens.rowOf(again, "11") >= 0);
        AgendaScreens.click(again, AgendaScreens.rowOf(again, "11"));
        Waiting.until(() -> AgendaScreens.menu(main) instanceof AgendaListFragment);
        assertEquals("11", screens.lastHolder().getAgendaType().getId());

        // A date opens its agenda in the content, no longer covered by the menu pane.
        AgendaScreens.click((AgendaListFragment) AgendaScreens.menu(main), 0);
        Waiting.until(() -> AgendaScreens.content(main) instanceof AgendaFragment
                && ((AgendaFragment) AgendaScreens.content(main)).agenda != null);
        // drawerOpen moves the clock on, so a closing slide has finished before this asserts.
        assertFalse(AgendaScreens.drawerOpen(main));
        assertTrue(AgendaScreens.content(main).getView().isShown());
        // The home item opens the menu pane again over the agenda.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(AgendaScreens.drawerOpen(main));
    }
}
