/*
 * Checks how cross-promotion rows served by the local Parse server change what Locker shows: the
 * banner, the interstitial, the bang screen, the loading ad and the transparent overlay. Each test
 * seeds rows through PromoServer and launches Locker through Device. Because Parse answers on
 * other threads, it polls with waitFor and does not only advance the looper clock. It then taps
 * views and reads the intents Locker started. Rows outlive the JVM on the server, so every row a
 * test made is deleted after it.
 */
package es.lanmelix.lockscreen.prank;

import static es.lanmelix.lockscreen.prank.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
	/**
	 * JUnit makes a new instance for each test method, so this server's list holds only the rows
	 * of the running test.
	 */
	final PromoServer server = new PromoServer();

	/**
	 * Without this, the next test's query would also find these rows and could pick them instead
	 * of its own.
	 */
	@After
	public void clear() throws Exception {
		server.clear();
	}

	/**
	 * Looks only at the view's own visibility, not at its parents'.
	 */
	static boolean shown(Locker locker, int id) {
		return locker.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void banner_allRowIsDrawnAndOpensItsLink_aRowForTheDeviceCountryWins() throws Exception {
		// With no extra fields the row passes every gate: percent 100, connection and operator
		// ALL, and an uploaded image.
		server.promo("Banner", "ALL", "market://details?id=com.example.all", "");
		Locker locker = launch().get();
		// The banner appears only after Parse's query comes back, which can take real time.
		assertTrue(waitFor(() -> shown(locker, R.id.rl_abcads_banner)));
		assertNotNull(((ImageView) locker.findViewById(R.id.abcads_banner)).getDrawable());
		assertFalse(shown(locker, R.id.adView));

		// After the tap the ABCads banner hides and the regular adView comes back.
		tap(locker.findViewById(R.id.rl_abcads_banner));
		assertEquals("market://details?id=com.example.all", startedUri(locker));
		assertFalse(shown(locker, R.id.rl_abcads_banner));
		assertTrue(shown(locker, R.id.adView));

		// The ALL row is still on the server here, so the assertion below shows that a row for the
		// device's own country is chosen over it.
		server.promo("Banner", locker.getResources().getConfiguration().locale.getCountry(),
				"market://details?id=com.example.local", "");
		Locker local = launch().get();
		assertTrue(waitFor(() -> shown(local, R.id.rl_abcads_banner)));
		tap(local.findViewById(R.id.rl_abcads_banner));
		assertEquals("market://details?id=com.example.local", startedUri(local));
	}

	@Test
	public void eachGateStopsThePromo_andTheBackupBannerShows() throws Exception {
		Locker locker = launch().get();
		// A percent of 0 must fail on every roll, not just most of them.
		for (int roll = 0; roll < 1000; roll++) {
			assertFalse(locker.abcads.isPercentPassed(0));
		}
		// The launch's own query writes the first QUERY entry, so every crosspromo call below adds
		// one more.
		assertTrue(waitFor(() -> ShadowLog.getLogsForTag("QUERY").size() == 1));
		// Each string repeats one member that promo already sets and is appended after it. The
		// test expects that one gate alone to stop the row.
		String[] gates = { ", \"package\": \"es.lanmelix.lockscreen.prank\"", ", \"percent\": 0",
				", \"connection\": \"WIFI\"", ", \"operator\": \"Movistar\"" };
		for (int i = 0; i < gates.length; i++) {
			server.promo("Banner", "ALL", "market://details?id=com.example.all", gates[i]);
			// The adView is hidden first, so finding it visible afterwards proves the fallback
			// ran.
			locker.findViewById(R.id.adView).setVisibility(View.GONE);
			locker.abcads.crosspromo(ABCads.ABCADS.Banner, R.id.adView);
			// After gate i the log holds i + 2 entries: the launch's entry plus one per gate so
			// far.
			final int answers = i + 2;
			assertTrue(waitFor(() -> ShadowLog.getLogsForTag("QUERY").size() == answers));
			assertEquals("Load ads_interstitial", ShadowLog.getLogsForTag("QUERY").get(i + 1).msg);
			assertTrue(gates[i], shown(locker, R.id.adView));
			assertFalse(shown(locker, R.id.rl_abcads_banner));
			// The row is deleted at once, so each round's query sees only that round's row.
			server.clear();
		}
	}

	@Test
	public void interstitial_afterStart_showsClosesAndIsTheExitDialogsNewApp() throws Exception {
		server.promo("Interstitial", "ALL", "market://details?id=com.example.inter", "");
		Locker locker = launch().get();
		// The interstitial is asked for when start_bt is tapped, not at launch.
		tap(locker.start_bt);
		assertTrue(waitFor(() -> shown(locker, R.id.rl_abcads)));
		assertNotNull(((ImageView) locker.findViewById(R.id.abcads_interstitial)).getDrawable());
		tap(locker.findViewById(R.id.abcads_close));
		assertFalse(shown(locker, R.id.rl_abcads));

		// The exit dialog is due 150 ms later on the looper clock. Its neutral button opens the
		// link of the interstitial row already loaded.
		locker.abcads.showExitDialog(150);
		run(150);
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("market://details?id=com.example.inter", startedUri(locker));
	}

	/**
	 * Bang rows carry no image, unlike promo rows, and have a webview member instead of a link.
	 */
	void addBang(String webview) throws Exception {
		server.add("Bang", "\"country\": \"ALL\", \"package\": \"com.example.bang\", \"percent\": 100,"
				+ " \"connection\": \"ALL\", \"operator\": \"ALL\", \"webview\": \"" + webview + "\"", false);
	}

	@Test
	public void bang_withoutWebviewReplacesTheSplashWithAStoreButton_withAUrlLoadsIt() throws Exception {
		// The string NULL, not a URL, is the case in which Locker shows a store button over the
		// splash.
		addBang("NULL");
		Locker locker = launch().get();
		assertTrue(waitFor(() -> shown(locker, R.id.rl_abcbang)));
		assertFalse(shown(locker, R.id.rl_splash));
		tap(locker.findViewById(R.id.abcbang_button));
		assertEquals("market://details?id=com.example.bang", startedUri(locker));
		// Back on the bang screen must show no new dialog within 500 ms, so the latest dialog
		// stays the same object.
		AlertDialog before = dialog();
		locker.onBackPressed();
		run(500);
		assertSame(before, dialog());

		server.clear();
		addBang("http://localhost/bang");
		Locker web = launch().get();
		WebView webview = web.findViewById(R.id.abcbang_webview);
		assertTrue(waitFor(() -> webview.getVisibility() == View.VISIBLE));
		// The shadow records the URL handed to the WebView, so nothing has to load over the
		// network.
		assertEquals("http://localhost/bang", shadowOf(webview).getLastLoadedUrl());
	}

	@Test
	public void loadingAdAndTransparent_throughTheRunningLocker() throws Exception {
		server.promo("Loading_ad", "ALL", "market://details?id=com.example.loading", "");
		server.promo("Transparent", "ALL", "market://details?id=com.example.transparent", "");
		Locker locker = launch().get();
		// The Loading_ad promo is drawn in the banner slot. Its tap both opens the link and starts
		// a new Locker while this one finishes.
		locker.abcads.crosspromo(ABCads.ABCADS.Loading_ad, R.id.adView);
		assertTrue(waitFor(() -> shown(locker, R.id.rl_abcads_banner)));
		assertNotNull(((ImageView) locker.findViewById(R.id.abcads_banner)).getDrawable());
		tap(locker.findViewById(R.id.rl_abcads_banner));
		assertEquals("market://details?id=com.example.loading", startedUri(locker));
		// startedUri above already took the store intent off the queue, so this is the next one,
		// the restart.
		Intent restart = shadowOf(locker).getNextStartedActivity();
		assertEquals(Locker.class.getName(), restart.getComponent().getClassName());
		assertTrue(locker.isFinishing());

		Locker other = launch().get();
		// The Transparent promo takes 0 as its view id and shows the interstitial overlay at half
		// opacity; tapping the image opens the link and closes the overlay.
		other.abcads.crosspromo(ABCads.ABCADS.Transparent, 0);
		assertTrue(waitFor(() -> shown(other, R.id.rl_abcads)));
		assertEquals(0.5f, other.findViewById(R.id.rl_abcads).getAlpha(), 0.01);
		tap(other.findViewById(R.id.abcads_interstitial));
		assertEquals("market://details?id=com.example.transparent", startedUri(other));
		assertFalse(shown(other, R.id.rl_abcads));
	}
}
