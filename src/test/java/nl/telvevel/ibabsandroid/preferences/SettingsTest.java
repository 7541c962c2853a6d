package nl.telvevel.ibabsandroid.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;

import nl.telvevel.ibabsandroid.me.R;
import nl.telvevel.ibabsandroid.services.CacheDataService;
import nl.telvevel.ibabsandroid.ui.MainActivity;
import nl.telvevel.ibabsandroid.application.ServerSession;
import nl.telvevel.ibabsandroid.ui.Waiting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Opening the settings from the main menu, and the wifi-only preference deciding whether the cache
 * sync starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in, and a failed login stops it here.
        ServerSession.begin();
        assertTrue(ServerSession.login());
    }

    @After
    public void tearDown() {
        ServerSession.end();
    }

    @Test
    public void settingsFromTheMenuStartAndStopTheSyncWithTheWifiPreference() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shadowOf(main.get()).clickMenuItem(R.id.action_settings));
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        SettingsFragment fragment = (SettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.settings_fragment);

        // The screen holds exactly two preferences, so adding one changes this count.
        assertEquals(2, fragment.getPreferenceScreen().getPreferenceCount());
        CheckBoxPreference wifiOnly = (CheckBoxPreference) fragment.findPreference(fragment.getString(R.string.preference__only_sync_via_wifi__key));
        assertTrue(wifiOnly.isChecked());

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile connection, not wifi: sync may start only once wifi-only is turned off.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Drain every service queued so far, so the checks below see only what the checkbox change
        // starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // services started by the login
        }
        wifiOnly.setChecked(false);
        // Unchecking starts CacheDataService at once over the mobile connection.
        assertEquals(CacheDataService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        wifiOnly.setChecked(true);
        // Checking it again must start nothing more.
        assertNull(shadowOf(app).getNextStartedService());

        // Tear down in reverse order of opening: settings first, then main.
        settings.pause().stop().destroy();
        main.pause().stop().destroy();
    }
}
