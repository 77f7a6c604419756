/*
 * Checks Locker right after launch and again 500 ms later on the looper clock, with no promo rows
 * served. At first the splash shows today's date, an initializing progress dialog is up and the
 * AppBrain banner is hidden. Later the dialog is gone and the banner shows.
 */
package es.lanmelix.lockscreen.prank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockerLaunchTest {

	@Test
	public void launch_showsSplash_dismissesInitializing_andFallsBackToAppBrainBanner() {
		Locker locker = Device.launch().get();

		assertEquals(View.VISIBLE, locker.findViewById(R.id.rl_splash).getVisibility());
		// Ten E letters give the weekday's full name, for example Monday, Jan 6, 2025.
		assertEquals(new SimpleDateFormat("EEEEEEEEEE, MMM d, yyyy").format(new Date()),
				((TextView) locker.findViewById(R.id.tv_dateClock)).getText().toString());
		// Keeps the last ProgressDialog shown; if there is none, the next line throws
		// NullPointerException.
		ProgressDialog initializing = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog) {
				initializing = (ProgressDialog) d;
			}
		}
		assertTrue(initializing.isShowing());
		assertEquals(View.GONE, locker.findViewById(R.id.adView_appbrain).getVisibility());

		Device.run(500);

		assertFalse(initializing.isShowing());
		assertEquals(View.VISIBLE, locker.findViewById(R.id.adView_appbrain).getVisibility());
	}
}
