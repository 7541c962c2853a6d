/*
 * Builds the settings screen from the preferences XML, removes the login-options entry when the
 * app config disables it, and keeps each preference's summary showing its current value. Summaries
 * are filled on every resume, and the PreferenceChangeListener registered in onCreate calls
 * updateSummary again for each changed key.
 */
package nl.telvevel.ibabsandroid.preferences;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.me.R;

public class SettingsFragment extends PreferenceFragment {
	private OnSharedPreferenceChangeListener changeListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		if(!App.getInstance().getAppConfig().isLoginOptionsEnabled()){
			PreferenceScreen preferenceScreen = getPreferenceScreen();
			Preference preference = getPreferenceManager().findPreference(getString(R.string.preference__show_login_options__key));
			preferenceScreen.removePreference(preference);
		}
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The listener is kept in a field because SharedPreferences holds registered listeners
		// only weakly, so a local reference alone could let it be collected.
		changeListener = new PreferenceChangeListener(this, sharedPreferences);
		sharedPreferences.registerOnSharedPreferenceChangeListener(changeListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Walks only one level: the groups inside a group are not descended into, and a group's
		// own summary is never set.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			Preference preference = getPreferenceScreen().getPreference(i);
			if (preference instanceof PreferenceGroup) {
				PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
				for (int j = 0; j < preferenceGroup.getPreferenceCount(); j++) {
					Preference singlePref = preferenceGroup.getPreference(j);
					updateSummary(singlePref, singlePref.getKey());
				}
			} else {
				updateSummary(preference, preference.getKey());
			}
		}
	}

	/**
	 * List preferences show the label of their chosen entry. A list with no matching entry, and
	 * any other non-checkbox preference, shows the stored string, or settings__value_default when
	 * the key is unset. Checkboxes are left unchanged, and a null pref, such as the removed
	 * login-options key, is ignored.
	 */
	final void updateSummary(Preference pref, String key) {
		if (pref == null) {
			return;
		}

		if (pref instanceof ListPreference && ((ListPreference) pref).getEntry() != null) {
			ListPreference listPref = (ListPreference) pref;
			listPref.setSummary(listPref.getEntry());
		} else {
			SharedPreferences shared = getPreferenceManager().getSharedPreferences();
			if (!(pref instanceof CheckBoxPreference)) {
				String summary = shared.getString(key, getActivity().getString(R.string.settings__value_default));
				pref.setSummary(summary);
			}
		}
	}
}
