// Stand-in for the AppBrain SDK, which is not served here: the interstitial only logs.
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {
	public static AppBrain getAds() {
		return new AppBrain();
	}

	public void maybeShowInterstitial(Context context) {
		Log.i("Ads", "AppBrain interstitial");
	}
}
