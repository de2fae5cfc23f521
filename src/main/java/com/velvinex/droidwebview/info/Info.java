package com.velvinex.droidwebview.info;

/**
 * The tests load and compare page URLs against WebUrl.
 */
public class Info {
	// the wallpaper site shown in the WebView
	public static final String WebUrl = "http://www.webgallery.example/";
	// ad unit ids of the app's AdFalcon and AdMob accounts
	public static final String ADFALCON_INTERSTITIAL = "adfalcon-interstitial-site-id";
	public static final String INTERSTITIAL_ID = "admob-interstitial-unit-id";
}
