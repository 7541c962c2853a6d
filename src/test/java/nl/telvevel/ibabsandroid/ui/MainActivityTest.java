package nl.telvevel.ibabsandroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.ui.model.LogoutReasonHolder;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void menuListsTheAgendaTypesOfTheServer() throws Exception {
        ListFragment menu = (ListFragment) main.getFragmentManager().findFragmentById(R.id.menu_container);
        Waiting.until(() -> menu.getListAdapter().getCount() > 1);

        List<String> entries = new ArrayList<>();
        ListAdapter adapter = menu.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            entries.add(((AgendaType) adapter.getItem(i)).getDescription());
        }
        assertTrue(entries.toString(), entries.contains("Gemeenteraad") && entries.contains("Commissie"));
        assertTrue(entries.contains(main.getString(R.string.nav_header_agenda_types)));
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
    }

    @Test
    public void searchShowsTheResultsInTheContentPane() throws Exception {
        EditText search = (EditText) main.findViewById(R.id.search_query);
        search.setText("Begroting");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        String tag = main.getString(R.string.fragment_searchResults);
        Waiting.until(() -> main.getFragmentManager().findFragmentByTag(tag) != null);
        SearchResultsFragment results = (SearchResultsFragment) main.getFragmentManager().findFragmentByTag(tag);
        assertEquals(1, results.getListAdapter().getCount());
    }

    @Test
    public void logoutFromTheMenuShowsTheLoginScreen() {
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(ApplicationController.isInitialized());
    }

    @Test
    public void failedTokenRefreshLogsOutWithTheReason() {
        EventBusHolder.getBus().post(new LogoutReasonHolder(LoginActivity.logoutReason.LOGOUT_REASON_TOKEN_REFRESH_FAILED));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.logout__token_refresh_failed),
                ((TextView) login.findViewById(R.id.login_message)).getText().toString());
        assertFalse(ApplicationController.isInitialized());
    }
}
