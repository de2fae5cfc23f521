package com.velvinex.droidwebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.velvinex.droidwebview.info.Info;

import eenjy.background.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DroidWebViewActivityTest {
	private static DroidWebViewActivity launch() {
		return Robolectric.buildActivity(DroidWebViewActivity.class).setup().get();
	}

	private static WebView webView(DroidWebViewActivity activity) {
		return activity.findViewById(R.id.fbwebView);
	}

	/** The ads that the stand-ins were asked to show, in order. */
	private static List<String> ads() {
		return ShadowLog.getLogsForTag("Ads").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void startLoadsTheSiteWithJavaScriptAndAds() {
		DroidWebViewActivity activity = launch();
		WebView web = webView(activity);
		assertEquals(Info.WebUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
		assertEquals(List.of("RevMob popup", "AdFalcon interstitial"), ads().subList(0, 2));
	}

	@Test
	public void offlineStartAlertsAndLoadsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo offline : new NetworkInfo[] { null, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED) }) {
			shadowOf(cm).setActiveNetworkInfo(offline);
			DroidWebViewActivity activity = launch();
			assertEquals("No internet connection",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
		}
	}
}
