package com.parse;

import android.Manifest;

import org.robolectric.Shadows;

import es.lanmelix.lockscreen.prank.LockerApplication;

/**
 * The app as a device installs it: the manifest's permissions are granted before
 * LockerApplication.onCreate runs. Parse keeps its state for the whole JVM, so the one from an
 * earlier run is undone first (Parse.destroy is package-private, hence this package).
 */
public class InstalledLockerApplication extends LockerApplication {

	@Override
	public void onCreate() {
		Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
		if (Parse.isInitialized()) {
			Parse.destroy();
		}
		// The permissions are granted and any earlier Parse state is destroyed before this call,
		// which initializes Parse again.
		super.onCreate();
	}
}
