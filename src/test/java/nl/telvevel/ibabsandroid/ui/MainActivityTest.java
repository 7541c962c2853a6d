package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.telvevel.ibabsandroid.application.ApplicationController;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.testsupport.BehindKeyCheck;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Robolectric tests of the main screen after a successful login: the agenda-type menu pane,
 * search, logout and a failed token refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ServerSession.begin();
        // The main screen is built only after the login to the test server succeeded.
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
    public void menuListsTheAgendaTypesOfTheServer() throws Exception {
        ListFragment menu = (ListFragment) main.getFragmentManager().findFragmentById(R.id.menu_container);
        // The header row counts as an entry (see the check below), so a count above 1 means the
        // server's types have arrived.
        Waiting.until(() -> menu.getListAdapter().getCount() > 1);

        List<String> entries = new ArrayList<>();
        ListAdapter adapter = menu.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add(((AgendaType) adapter.getItem(i)).getDescription());
        }
        // The list is the failure message, so a mismatch shows what the menu held.
        assertTrue(entries.toString(), entries.contains("Gemeenteraad") && entries.contains("Commissie"));
        assertTrue(entries.contains(main.getString(R.string.nav_header_agenda_types)));
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        assertTrue(AgendaScreens.drawerOpen(main));

        // Back from an agenda, the content is empty: the menu pane opens and the title is the menu's again.
        AgendaScreens.showAgenda(main, "a2", null);
        assertFalse(AgendaScreens.drawerOpen(main));
        // popBackStackImmediate applies the pop at once, so the checks that follow see the new
        // state.
        main.getFragmentManager().popBackStackImmediate();
        assertTrue(AgendaScreens.drawerOpen(main));
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
    }

    @Test
    public void searchShowsTheResultsInTheContentPane() throws Exception {
        // Another agenda is open when the user searches.
        AgendaScreens.showAgenda(main, "a2", null);
        assertFalse(AgendaScreens.drawerOpen(main));
        // Home opens the menu pane again, which holds the search field.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(AgendaScreens.drawerOpen(main));
        EditText search = (EditText) main.findViewById(R.id.search_query);
        String tag = main.getString(R.string.fragment_searchResults);
        // A field name of the agendas, in none of their values, finds none.
        search.setText("toelichting");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Waiting.until(() -> main.getFragmentManager().findFragmentByTag(tag) != null);
        SearchResultsFragment none = (SearchResultsFragment) main.getFragmentManager().findFragmentByTag(tag);
        assertEquals(0, none.getListAdapter().getCount());

        // A new search while the results are shown updates that list.
        search.setText("Begroting");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait is on the same fragment instance: a new search refills the shown results list
        // instead of adding another one.
        Waiting.until(() -> none.getListAdapter().getCount() > 0);
        SearchResultsFragment results = none;
        // The results list is still the content pane's fragment.
        assertSame(results, AgendaScreens.content(main));
        assertEquals(1, results.getListAdapter().getCount());
        assertEquals("Gemeenteraad", ((Agenda) results.getListAdapter().getItem(0)).getAgendatype().getName());
        assertFalse(AgendaScreens.drawerOpen(main));

        // The result opens its agenda in the content.
        AgendaScreens.click(results, 0);
        Waiting.until(() -> AgendaScreens.content(main) instanceof AgendaFragment
                && ((AgendaFragment) AgendaScreens.content(main)).agenda != null
                && ((AgendaFragment) AgendaScreens.content(main)).agenda.getId().equals("a1"));
        // Without the site's managed configuration the agenda offers no "Mail notes".
        RoboMenu menu = new RoboMenu(main);
        // The fragment fills a fresh RoboMenu, so its items can be inspected without a real action
        // bar.
        AgendaScreens.content(main).onCreateOptionsMenu(menu, main.getMenuInflater());
        assertFalse(menu.findItem(R.id.mail_notes).isVisible());

        // Back goes through the results and the first agenda to the empty content with the menu pane open.
        main.getFragmentManager().popBackStackImmediate();
        assertSame(results, AgendaScreens.content(main));
        main.getFragmentManager().popBackStackImmediate();
        main.getFragmentManager().popBackStackImmediate();
        assertNull(AgendaScreens.content(main));
        assertTrue(AgendaScreens.drawerOpen(main));
    }

    @Test
    public void logoutFromTheMenuShowsTheLoginScreen() {
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(ApplicationController.isInitialized());
    }

    @Test
    public void failedTokenRefreshLogsOutWithTheReason() throws Exception {
        // Signed in through the site's sign-on; the token has run out and the server no longer
        // knows the refresh token.
        controller.pause().stop().destroy();
        BehindKeyCheck.hostConfig("defaultDiscoveryUrl", ServerSession.server.getDiscoveryUrl());
        ServerSession.restart();
        // This is set before the login, so the token issued at login gets the 30-second lifetime.
        ServerSession.server.setTokenLifetimeSeconds(30);
        assertTrue(ServerSession.login("demo-sso", "anna@example.org", "secret", ""));
        // With the refresh tokens revoked after login, the next refresh is refused.
        ServerSession.server.revokeRefreshTokens();

        // The main screen's first request needs a new token, which the server refuses.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The refused refresh ends the main screen on its own; the test only waits for it.
        Waiting.until(() -> main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        // The login screen is built from the intent the main screen started, so the reason it
        // shows travels in that intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.logout__refresh_token_expired),
                ((TextView) login.findViewById(R.id.login_message)).getText().toString());
        assertFalse(ApplicationController.isInitialized());
    }
}
