// Stand-in for Google Mobile Ads' banner view: a plain placeholder whose every load fails,
// since no ad network is reachable here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final AdLoad load = new AdLoad("AdView");

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Loads with no ad size or unit ID; the real AdView throws.
		load.loadAd();
	}

	public void setAdListener(AdListener listener) {
		load.listener = listener;
	}
}
