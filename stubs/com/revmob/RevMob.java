// Stand-in for the RevMob SDK, which is not served here: the popup only logs.
package com.revmob;

import android.app.Activity;
import android.util.Log;

public class RevMob {
	public static RevMob start(Activity activity) {
		return new RevMob();
	}

	public void showPopup(Activity activity) {
		Log.i("Ads", "RevMob popup");
	}
}
