// Stand-in for the AdMob SDK (Google Mobile Ads), which is not served here: only what the app calls.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
