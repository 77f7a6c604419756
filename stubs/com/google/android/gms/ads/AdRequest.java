// Stand-in for Google Mobile Ads' AdRequest: no ad network is reachable here.
package com.google.android.gms.ads;

import android.util.Log;

public class AdRequest {

	public static class Builder {
		public Builder addTestDevice(String device) {
			// The device ID is only logged; the real builder stores it in the request.
			Log.d("AdMob", "addTestDevice " + device);
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
