/*
 * Drives Locker's own screens with Device's gestures and checks the outcome: the chooser and its
 * saved choice, the fingerprint and slide unlock screens, settings read back on resume, the menu,
 * the back and exit dialog, the rate prompt and the cookies notice. No promo rows are seeded, so
 * every promo falls back to the AppBrain chain, which the tests count through its log. Unlocking
 * or confirming exit calls System.exit, which Device turns into an Exited exception that the tests
 * catch.
 */
package es.lanmelix.lockscreen.prank;

import static es.lanmelix.lockscreen.prank.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockerJobsTest {

	/**
	 * ShadowLog keeps entries for the whole test, so this count is cumulative from the test's
	 * start, not per call.
	 */
	static int appBrainInterstitials() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppBrain")) {
			n += item.msg.equals("showInterstitial") ? 1 : 0;
		}
		return n;
	}

	static String text(Locker locker, int id) {
		return ((TextView) locker.findViewById(id)).getText().toString();
	}

	/** Launches Locker and taps start_bt, then the chooser's button for that screen. */
	static Locker choose(String screen) {
		Locker locker = launch().get();
		tap(locker.start_bt);
		// The chooser's buttons are found by view tag, not by id.
		tap(locker.rl_configuration.findViewWithTag(screen));
		return locker;
	}

	@Test
	public void fingerprint_holdInWindowUnlocks_shorterLocks_everyFourthFailureAsksForInterstitial() {
		Locker locker = choose("fingerprint");
		// The Interstitial promo that start_bt asked for finds no row and falls back to the chain.
		assertTrue(waitFor(() -> appBrainInterstitials() == 1));

		// A one-second hold is too short to unlock. After 700 ms more the state text reads locked.
		hold(locker.fingerprintPanel, 1000);
		run(700);
		assertEquals("PHONE LOCKED", text(locker, R.id.tv_phoneState));
		// The second short hold adds no interstitial; only the third one raises the count from 1
		// to 2.
		hold(locker.fingerprintPanel, 1000);
		assertEquals(1, appBrainInterstitials());
		hold(locker.fingerprintPanel, 1000);
		assertEquals(2, appBrainInterstitials());

		// Only raw/unlock_sound of this package plays.
		assertNotEquals(0, locker.getResources().getIdentifier("unlock_sound", "raw", "es.lanmelix.lockscreen.prank"));
		// ShadowMediaPlayer can only prepare a data source that has MediaInfo registered, here 200
		// ms long, so the unlock sound would not reach STARTED without this.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(locker, Uri.parse(
				"android.resource://es.lanmelix.lockscreen.prank/raw/unlock_sound")), new ShadowMediaPlayer.MediaInfo(200, 0));
		// A 2800 ms hold falls inside the unlocking window.
		hold(locker.fingerprintPanel, 2800);
		assertEquals("PHONE UNLOCKED", text(locker, R.id.tv_phoneState));
		// The app must call System.exit within a second of unlocking; Device raises Exited from
		// that call.
		try {
			run(1000);
			fail("the app did not exit");
		} catch (Exited e) {
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(locker.mp).getState());
	}

	/**
	 * String.valueOf turns a missing title into "null", so comparisons never throw.
	 */
	static String title(AlertDialog d) {
		return String.valueOf(shadowOf(d).getTitle());
	}

	@Test
	public void chooser_savesTheChoice_showsItsScreen_instructions_rate_andSettings_thenStartGoesStraightThere() {
		Locker locker = launch().get();
		tap(locker.start_bt);
		assertEquals(View.VISIBLE, locker.rl_configuration.getVisibility());
		assertEquals(View.GONE, locker.rl_splash.getVisibility());

		tap(locker.rl_configuration.findViewWithTag("fingerprint"));
		// The choice is stored under the key locker_choosed in the default SharedPreferences,
		// which the second launch below reads.
		assertEquals("fingerprint", PreferenceManager.getDefaultSharedPreferences(locker).getString("locker_choosed", ""));
		assertEquals(View.GONE, locker.rl_configuration.getVisibility());
		assertEquals(View.VISIBLE, locker.rl_game_fingerprint.getVisibility());
		assertEquals(locker.getString(R.string.instruction_title), title(dialog()));
		// Choosing a screen for the first time also opens ConfigurationLocker.
		Intent settings = shadowOf(locker).getNextStartedActivity();
		assertEquals(ConfigurationLocker.class.getName(), settings.getComponent().getClassName());
		// The instruction dialog is still the latest at 250 ms, and at 500 ms the rate prompt has
		// been shown above it.
		run(250);
		assertEquals(locker.getString(R.string.instruction_title), title(dialog()));
		run(250);
		assertEquals(locker.getString(R.string.rate_message), String.valueOf(shadowOf(dialog()).getMessage()));

		// On a later launch start_bt goes straight to the saved screen and starts no settings
		// activity.
		Locker next = launch().get();
		tap(next.start_bt);
		assertEquals(View.GONE, next.rl_configuration.getVisibility());
		assertEquals(View.VISIBLE, next.rl_game_fingerprint.getVisibility());
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void slide_fullDragUnlocks_shorterSlidesBack_andTheTextSweepLightsTheLabelsInTurn() {
		Locker locker = choose("slide");
		assertEquals(View.VISIBLE, locker.rl_game_slide.getVisibility());
		// The slide screen shows no instruction dialog.
		assertNotEquals(locker.getString(R.string.instruction_title), title(dialog()));

		// The text sweep lights one label at a time: at 100 ms the first is EEEEEE and the second
		// AAAAAA; at 200 ms they swap, while the fourth stays 888888.
		run(100);
		assertEquals(0xFFEEEEEE, locker.tv_slide_unlock1.getCurrentTextColor());
		assertEquals(0xFFAAAAAA, locker.tv_slide_unlock2.getCurrentTextColor());
		run(100);
		assertEquals(0xFFAAAAAA, locker.tv_slide_unlock1.getCurrentTextColor());
		assertEquals(0xFFEEEEEE, locker.tv_slide_unlock2.getCurrentTextColor());
		assertEquals(0xFF888888, locker.tv_slide_unlock4.getCurrentTextColor());

		// A 50 px drag moves the button exactly 50 px. Within 400 ms it slides back to its start.
		float start = locker.slide_button.getX();
		drag(locker.slide_button, 50);
		assertEquals(start + 50, locker.slide_button.getX(), 0.5);
		run(400);
		assertEquals(start, locker.slide_button.getX(), 0.5);

		// Dragging a whole screen width stops the button at maxX_slide, and the app exits within
		// 200 ms.
		drag(locker.slide_button, locker.screen_width);
		assertEquals(locker.maxX_slide, locker.slide_button.getX(), 0.5);
		try {
			run(200);
			fail("the app did not exit");
		} catch (Exited e) {
		}
	}

	@Test
	public void settings_chosenOnConfigurationLocker_showInLockerOnResume() {
		// The controller is kept so Locker can be stopped while the settings activity covers it,
		// then restarted and resumed, which is when it reads the new values.
		ActivityController<Locker> controller = launch();
		Locker locker = controller.get();
		tap(locker.start_bt);
		tap(locker.rl_configuration.findViewWithTag("fingerprint"));
		controller.pause().stop();
		// Builds the settings activity from the very intent that Locker started.
		ConfigurationLocker settings = Robolectric.buildActivity(ConfigurationLocker.class,
				shadowOf(locker).getNextStartedActivity()).setup().get();
		((EditTextPreference) settings.findPreference("welcome")).setText("Hello prankster");
		((CheckBoxPreference) settings.findPreference("checkBox")).setChecked(false);
		((ListPreference) settings.findPreference("backgrounds")).setValue("Frog");
		controller.restart().resume();

		// The welcome text takes the clock's place, the Frog background maps to wall_frog, and
		// with checkBox off a hold does not vibrate.
		assertEquals("Hello prankster", text(locker, R.id.tv_dateClock));
		assertEquals(R.drawable.wall_frog, shadowOf(locker.rl_game_fingerprint.getBackground()).getCreatedFromResId());
		hold(locker.fingerprintPanel, 1000);
		assertFalse(shadowOf(locker.vibrator).isVibrating());
		assertEquals(0, shadowOf(locker.vibrator).getMilliseconds());
	}

	@Test
	public void menu_settingsBringsTheChooserBack_moreAppsOpensTheStoreSearch() {
		Locker locker = choose("slide");
		// Drops the settings intent from the queue, so startedUri below reads the store intent.
		shadowOf(locker).getNextStartedActivity();
		assertTrue(shadowOf(locker).clickMenuItem(Locker.CONFIGURATION));
		assertEquals(View.VISIBLE, locker.rl_configuration.getVisibility());

		assertTrue(shadowOf(locker).clickMenuItem(Locker.MOREAPPS));
		assertEquals("market://search?q=pub:Sample Studio", startedUri(locker));
	}

	@Test
	public void backOnTheSplash_runsTheInterstitialChain_thenTheExitDialog_newApp_no_yes() {
		Locker locker = launch().get();
		AlertDialog before = dialog();
		// Back on the splash asks for one interstitial at once, and the exit dialog appears at
		// exactly 150 ms, not at 149.
		locker.onBackPressed();
		assertEquals(1, appBrainInterstitials());
		run(149);
		assertSame(before, dialog());
		run(1);
		AlertDialog exit = dialog();
		assertEquals("Are you sure you want to exit?", String.valueOf(shadowOf(exit).getMessage()));
		answer(AlertDialog.BUTTON_NEUTRAL);
		// The neutral button opens a store search for a publisher.
		assertEquals("market://search?q=pub:Example Developer", startedUri(locker));

		locker.onBackPressed();
		run(150);
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());

		locker.onBackPressed();
		run(150);
		try {
			answer(AlertDialog.BUTTON_POSITIVE);
			fail("the app did not exit");
		} catch (Exited e) {
		}

		// Leaving before the exit dialog is due shows none on the dead window.
		ActivityController<Locker> left = launch();
		before = dialog();
		left.get().onBackPressed();
		// Destroyed before the 150 ms delay ends, so the delayed dialog must not appear.
		left.pause().stop().destroy();
		run(150);
		assertSame(before, dialog());
	}

	@Test
	public void ratePrompt_yesOpensTheStoreAndNeverAsksAgain_noAsksOnTheNextLaunch() {
		// The rate prompt comes 500 ms after start. No asks again on the next launch; yes opens
		// this package's store page and marks it rated.
		choose("slide");
		run(500);
		answer(AlertDialog.BUTTON_NEGATIVE);
		Locker locker = launch().get();
		tap(locker.start_bt);
		run(500);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=es.lanmelix.lockscreen.prank", startedUri(locker));

		locker = launch().get();
		tap(locker.start_bt);
		assertTrue(locker.abcads.isRated());
		run(1000);
		// The test takes a title of one space as the rate prompt's, so a different title shows
		// that it was not asked again.
		assertNotEquals(" ", title(dialog()));
	}

	@Test
	public void cookies_showOnTheFirstLaunchInTheList_notAfterOk_norOutsideTheList() {
		TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
		// A Spanish SIM puts the device in the list. OK (neutral) is remembered, so the second
		// launch shows no notice.
		shadowOf(tm).setSimCountryIso("es");
		launch();
		assertEquals("Cookies", title(dialog()));
		answer(AlertDialog.BUTTON_NEUTRAL);
		launch();
		assertNotEquals("Cookies", title(dialog()));

		// Clearing localPreferences forgets that OK was pressed. The SIM, network, phone type and
		// time zone then all point outside the list.
		context().getSharedPreferences("localPreferences", 0).edit().clear().commit();
		shadowOf(tm).setSimCountryIso("us");
		shadowOf(tm).setNetworkCountryIso("us");
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			launch();
			assertNotEquals("Cookies", title(dialog()));
		} finally {
			// The default time zone belongs to the whole JVM, so it is restored even if the
			// assertion fails.
			TimeZone.setDefault(zone);
		}
	}
}
