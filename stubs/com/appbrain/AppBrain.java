// Stand-in for the AppBrain ad SDK: its network is not reachable here, so it shows nothing.
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppBrain {

	public static class Ads {
		public void showInterstitial(Activity activity) {
			Log.d("AppBrain", "showInterstitial");
		}
	}

	public static void init(Context context) {
		Log.d("AppBrain", "init");
	}

	public static Ads getAds() {
		return new Ads();
	}
}
