// Stand-in for the MobileCore ad SDK: its network is not reachable here, so no ad unit ever
// becomes ready and every interstitial answers INTERSTITIAL_NOT_READY.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {
	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.d("MobileCore", "init " + logType);
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		Log.d("MobileCore", "showInterstitial: " + CallbackResponse.TYPE.INTERSTITIAL_NOT_READY);
		callback.onConfirmation(CallbackResponse.TYPE.INTERSTITIAL_NOT_READY);
	}

	public static void setAdUnitEventListener(AdUnitEventListener listener) {
		Log.d("MobileCore", "setAdUnitEventListener");
	}

	public static void showStickee(Activity activity) {
		Log.d("MobileCore", "showStickee");
	}

	public static void directToMarket(Activity activity) {
		Log.d("MobileCore", "directToMarket");
	}
}
