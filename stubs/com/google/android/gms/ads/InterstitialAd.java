// Stand-in for Google Mobile Ads' interstitial: no ad network is reachable here, so every load
// fails and isLoaded stays false.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private final AdLoad load = new AdLoad("InterstitialAd");

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		Log.d("AdMob", "setAdUnitId " + adUnitId);
	}

	public void setAdListener(AdListener listener) {
		load.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Loads with no ad unit ID set; the real loadAd throws.
		load.loadAd();
	}

	public boolean isLoaded() {
		Log.d("AdMob", "InterstitialAd isLoaded: false");
		return false;
	}

	public void show() {
		Log.d("AdMob", "InterstitialAd show");
	}
}
