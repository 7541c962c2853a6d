/*
 * Refreshes a preference's summary whenever SettingsFragment's shared preferences change, and
 * starts or stops the app's cache data sync when the wifi-only sync setting changes.
 * SettingsFragment creates and registers it in onCreate, passing the same default
 * SharedPreferences it reads from.
 */
package nl.telvevel.ibabsandroid.preferences;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.Preference;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.gcm.NetworkUtils;
import nl.telvevel.ibabsandroid.me.R;

class PreferenceChangeListener implements OnSharedPreferenceChangeListener {
	final SharedPreferences sharedPreferences;
	final SettingsFragment fragment;

	PreferenceChangeListener(SettingsFragment fragment, SharedPreferences sharedPreferences) {
		this.fragment = fragment;
		this.sharedPreferences = sharedPreferences;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Changes that arrive while the fragment is detached are dropped, because findPreference
		// and getString need an attached fragment.
		if (fragment.isAdded()) {
			Preference updatePref = fragment.findPreference(key);
			fragment.updateSummary(updatePref, key);
			
			// An unset wifi-only value reads as true, so a fresh install without wifi stops
			// syncing; in every other case, such as switching the option off, sync is started.
			if(key.equals(fragment.getString(R.string.preference__only_sync_via_wifi__key))){
				// wifi-only sync without a wifi connection stops syncing
				if (this.sharedPreferences.getBoolean(fragment.getString(R.string.preference__only_sync_via_wifi__key), true)
						&& !NetworkUtils.isWifiConnected(fragment.getActivity())){
					App.getAppComponent().stopCacheDataSync();
				} else {
					App.getAppComponent().startCacheDataSync();
				}
			}
		}
	}
}
