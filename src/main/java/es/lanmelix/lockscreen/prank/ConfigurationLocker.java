package es.lanmelix.lockscreen.prank;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen that Locker starts after a choice; its values land in the default
 * SharedPreferences.
 */
public class ConfigurationLocker extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Writes the default SharedPreferences keys that Locker.refreshSettings reads.
		addPreferencesFromResource(R.xml.preferences);
	}
}
