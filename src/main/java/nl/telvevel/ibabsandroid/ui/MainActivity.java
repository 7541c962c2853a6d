package nl.telvevel.ibabsandroid.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;

import org.greenrobot.eventbus.Subscribe;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.AgendaType;
import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.preferences.SettingsActivity;
import nl.telvevel.ibabsandroid.remote.AgendaSearch;
import nl.telvevel.ibabsandroid.ui.model.AgendaFragmentHolder;
import nl.telvevel.ibabsandroid.ui.model.AgendaListHolder;
import nl.telvevel.ibabsandroid.ui.model.NamedNumberHolder;
import nl.telvevel.ibabsandroid.ui.util.HtmlHelper;
import nl.telvevel.ibabsandroid.ui.util.KeyboardHelper;
import nl.telvevel.ibabsandroid.util.EventBusHolder;

/**
 * The launcher and main screen: the menu pane (agenda types, meetings, personal documents, item
 * signing, lists) on the left, the content on the right. The menu fragments report the agenda
 * type and year they show (AgendaFragmentHolder); a search covers that type and year and its
 * results (AgendaListHolder) open in the content pane.
 */
public class MainActivity extends SecureActivity {

    /**
     * Runs the searches posted on the bus; one for the process.
     */
    private static AgendaSearch agendaSearch;

    /**
     * Set once the screen is built, so the resumes that follow onCreate do not build it again.
     */
    private boolean contentCreated;

    /**
     * The state the activity was created with, kept for a create deferred to a later resume.
     */
    private Bundle createdState;

    /**
     * What the menu pane shows now: the scope of a search.
     */
    private AgendaFragmentHolder currentMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createContent may return early here when there is no valid key; the state is kept so a
        // later resume builds with it.
        createdState = savedInstanceState;
        createContent(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but builds the screen only when onCreate could not.
        createContent(createdState);
    }

    /**
     * Builds the screen once the key gate and the session gate have let the activity in (in
     * onCreate, or on the first resume after a deferred create).
     */
    private void createContent(Bundle savedInstanceState) {
        // Nothing is built while finishing or without a valid key; the next resume tries again.
        if (contentCreated || isFinishing() || !LockSmithWrapper.hasValidKey()) {
            return;
        }
        contentCreated = true;
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);

        findViewById(R.id.overlayBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.getInstance().toggleDrawer(MainActivity.this, R.id.menu_pane);
            }
        });

        EditText searchField = (EditText) findViewById(R.id.search_query);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        // One search object for the process; a recreated activity reuses the one already made.
        if (agendaSearch == null) {
            agendaSearch = new AgendaSearch();
        }

        // After a recreate the fragment manager restores the menu fragment itself; adding one here
        // would stack a second.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.menu_container, new AgendaTypeListFragment())
                    .commit();
        }
        // Popping the last content fragment empties the content pane, which reopens the menu pane.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                showMenuWhenNoContent();
            }
        });
        // The listener only fires on later back stack changes, so the first state is checked here.
        showMenuWhenNoContent();
    }

    /**
     * With nothing in the content pane the menu pane is open and the title names what it shows.
     */
    private void showMenuWhenNoContent() {
        if (getFragmentManager().findFragmentById(R.id.main_content_container) == null) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
            updateTitle();
        }
    }

    /**
     * The title names what the menu pane shows: the agenda type and year, or the app.
     */
    public void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        // Null until createContent has set the toolbar.
        if (actionBar == null) {
            return;
        }
        AgendaType type = currentMenu != null ? currentMenu.getAgendaType() : null;
        if (type == null) {
            actionBar.setTitle(R.string.app_name);
        } else if (currentMenu.getNumber() != null) {
            // The number follows the description, e.g. "Commissie" and 7 give "Commissie 7".
            actionBar.setTitle(type.getDescription() + " " + currentMenu.getNumber());
        } else {
            actionBar.setTitle(type.getDescription());
        }
    }

    @Subscribe
    public void onMenuShown(AgendaFragmentHolder holder) {
        // A search takes its scope from the menu fragment reported last.
        currentMenu = holder;
        updateTitle();
    }

    /**
     * Searches the agendas of the agenda type and year the menu shows (all when none).
     */
    void search(String query) {
        // An empty query posts nothing and leaves the keyboard open.
        if (HtmlHelper.isEmpty(query)) {
            return;
        }
        KeyboardHelper.hideKeyboard(this);
        AgendaType type = currentMenu != null ? currentMenu.getAgendaType() : null;
        // The request goes on the bus and the results come back as an AgendaListHolder. Name is
        // the query, description the agenda type id and number the year; null fields set no limit.
        EventBusHolder.getBus().post(new NamedNumberHolder()
                .setName(query)
                .setDescription(type != null ? type.getId() : null)
                .setNumber(currentMenu != null ? currentMenu.getNumber() : null));
    }

    @Subscribe
    public void onSearchResults(AgendaListHolder results) {
        // Null agendas mark a failed search; an empty list still opens the results.
        if (results.getAgendas() == null) {
            Toast.makeText(this, R.string.main__search_failed, Toast.LENGTH_LONG).show();
            return;
        }
        String tag = getString(R.string.fragment_searchResults);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment shown = fragmentManager.findFragmentById(R.id.main_content_container);
        // Results already on screen are refilled in place, so repeated searches do not pile up on
        // the back stack.
        if (shown instanceof SearchResultsFragment) {
            ((SearchResultsFragment) shown).updateResults(results.getAgendas(), results.getTitle());
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Back returns to the previous content, or to an empty pane, which reopens the menu.
            transaction.addToBackStack(tag);
            transaction.replace(R.id.main_content_container,
                    SearchResultsFragment.newInstance(results.getAgendas(), results.getTitle()), tag);
            // Results can arrive after the state is saved, when a plain commit would throw; this
            // commit may be lost on restore.
            transaction.commitAllowingStateLoss();
        }
        App.getInstance().closeDrawer(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home is the menu icon set in createContent, so it toggles the menu pane.
        if (id == android.R.id.home) {
            App.getInstance().toggleDrawer(this, R.id.menu_pane);
            return true;
        } else if (id == R.id.action_settings) {
            LockSmithWrapper.startActivityWrapped(this, new FPIntent(this, SettingsActivity.class));
            return true;
        } else if (id == R.id.action_logout) {
            LoginActivity.logout(this, LoginActivity.logoutReason.LOGOUT_REASON_USER);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
