// Part of the Google Mobile Ads stand-in: a load that fails after LOAD_MS, on the main thread,
// with a network error, telling the listener set by then.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class AdLoad {
	static final int ERROR_CODE_NETWORK_ERROR = 2, LOAD_MS = 500;
	final String name;
	AdListener listener;

	AdLoad(String name) {
		this.name = name;
	}

	void loadAd() {
		Log.d("AdMob", name + " loadAd");
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				Log.d("AdMob", name + " onAdFailedToLoad " + ERROR_CODE_NETWORK_ERROR);
				if (listener != null) {
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
				}
			}
		}, LOAD_MS);
	}
}
