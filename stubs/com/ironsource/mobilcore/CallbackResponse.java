// Stand-in for MobileCore's CallbackResponse.
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE {
		INTERSTITIAL_NOT_READY, INTERSTITIAL_SHOW_ERROR
	}

	void onConfirmation(TYPE type);
}
