/*
 * Sets up the Parse client once per process, before any activity of the app starts, using the
 * application id, client key and server address stored as string resources.
 */
package es.lanmelix.lockscreen.prank;

import android.app.Application;

import com.parse.Parse;

public class LockerApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// ABCads reads its promos from this Parse server.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server)).build());
	}
}
