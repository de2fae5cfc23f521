// Stand-in for the AdFalcon SDK, which is not served here: loading reports onLoadAd, showing only logs.
package com.noqoush.adfalcon.android.sdk;

import android.content.Context;
import android.util.Log;

public class ADFInterstitial implements ADFAd {
	private final ADFListener listener;

	public ADFInterstitial(Context context, String siteId, ADFListener listener) {
		this.listener = listener;
	}

	public void loadInterstitialAd() {
		listener.onLoadAd(this);
	}

	public void showInterstitialAd() {
		Log.i("Ads", "AdFalcon interstitial");
	}
}
