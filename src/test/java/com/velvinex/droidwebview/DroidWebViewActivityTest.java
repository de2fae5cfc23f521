/*
 * Robolectric tests drive DroidWebViewActivity through its WebView client, its key handling and
 * its lifecycle, and check loaded URLs, dialogs, toasts, started intents and the order of ads. The
 * ad classes on the test classpath only write a line under the "Ads" log tag, so ads() turns that
 * log into the sequence of ads shown. Picture downloads run against a local HTTP server, with
 * AsyncTask forced onto the calling thread. The interstitial counter is read by reflection, so the
 * expected pages follow from its value after setup.
 */
package com.velvinex.droidwebview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import com.velvinex.droidwebview.info.Info;

import eenjy.background.R;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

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
		// Each shown ad is one log message under the "Ads" tag, so the order of messages is the
		// order of ads.
		return ShadowLog.getLogsForTag("Ads").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void startLoadsTheSiteWithJavaScriptAndAds() {
		DroidWebViewActivity activity = launch();
		WebView web = webView(activity);
		assertEquals(Info.WebUrl, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getDomStorageEnabled());
		// Startup is expected to show the RevMob popup and then the AdFalcon interstitial, before
		// any page has finished.
		assertEquals(List.of("RevMob popup", "AdFalcon interstitial"), ads().subList(0, 2));
	}

	@Test
	public void offlineStartAlertsAndLoadsNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There are two offline cases: no active network at all (null) and a Wi-Fi network in the
		// DISCONNECTED state. isOnline rejects both, through its null check and through
		// isConnected().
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

	@Test
	public void marketLinksOpenAnIntentAndPageLinksStay() {
		DroidWebViewActivity activity = launch();
		WebView web = webView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=eenjy.background"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=eenjy.background", intent.getDataString());
		assertFalse(client.shouldOverrideUrlLoading(web, Info.WebUrl + "page.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Follows a picture link, asserts the prompt and clicks one of its buttons. */
	private static AlertDialog answer(DroidWebViewActivity activity, String url, int button) {
		WebView web = webView(activity);
		// Returning true means the activity handled the link itself instead of letting the WebView
		// navigate to it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("تحميل الصورة", shadowOf(prompt).getTitle());
		prompt.getButton(button).performClick();
		// Runs the callbacks that the button click posted to the main looper, so the effects of
		// the answer are visible when this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return prompt;
	}

	/** Answers "نعم" to a picture link; the download runs on this thread, and its wait dialog must be gone. */
	private static void save(DroidWebViewActivity activity, String url) {
		// AsyncTask bodies run synchronously on the posting thread, so the download and its
		// post-execute step have both finished once answer() returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		answer(activity, url, DialogInterface.BUTTON_POSITIVE);
		assertFalse(((ProgressDialog) ShadowAlertDialog.getLatestAlertDialog()).isShowing());
	}

	@Test
	public void savingAPictureWritesItOnlyFromA200AndInsidePictures() throws Exception {
		// Port 0 lets the OS pick a free port. The handler answers 404 for any path containing
		// "missing" and 200 with a fixed body otherwise.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "picture bytes".getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		pictures.mkdirs();
		String site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			DroidWebViewActivity activity = launch();
			save(activity, site + "sea%20view.jpg");
			// The "%20" in the URL must be decoded, so the file is saved as "sea view.jpg".
			assertEquals("picture bytes", Files.readString(new File(pictures, "sea view.jpg").toPath()));
			assertEquals("تم تحميل الصورة اذهب للاستوديو ", ShadowToast.getTextOfLatestToast());

			save(activity, site + "missing.png");
			assertFalse(new File(pictures, "missing.png").exists());

			// "%2F" decodes to "/", so the name would point to a parent-directory path; nothing
			// may be written outside Pictures.
			save(activity, site + "..%2Fescape.gif");
			assertFalse(new File(pictures.getParentFile(), "escape.gif").exists());
			// The only toast expected is the one from the first save; the 404 save and the
			// escaping save must add none.
			assertEquals("no success toast after a failed save", 1, ShadowToast.shownToastCount());

			AlertDialog prompt = answer(activity, site + "declined.jpeg", DialogInterface.BUTTON_NEGATIVE);
			// Declining opens no new dialog; the prompt is only dismissed.
			assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
			assertFalse(prompt.isShowing());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFinishedGalleryPageOffersThePictureInItsFragment() {
		DroidWebViewActivity activity = launch();
		WebView web = webView(activity);
		// The fragment after '#' is resolved against the site root, so "gallery.html#sea.jpg"
		// gives WebUrl + "sea.jpg" as the picture to offer.
		shadowOf(web).getWebViewClient().onPageFinished(web, Info.WebUrl + "gallery.html#sea.jpg");
		assertEquals("تحميل الصورة", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(Info.WebUrl + "sea.jpg", activity.downloadmeorginal);
	}

	@Test
	public void backKeyGoesBackInTheWebViewElseShowsAppBrain() {
		DroidWebViewActivity activity = launch();
		WebView web = webView(activity);
		shadowOf(web).pushEntryToHistory(Info.WebUrl);
		shadowOf(web).pushEntryToHistory(Info.WebUrl + "page.html");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With two history entries the WebView can go back, so the key is consumed by goBack() and
		// no ad is shown.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(ads().contains("AppBrain interstitial"));
		// After one goBack() there is no earlier entry, so the count stays at 1 and this press
		// shows the AppBrain interstitial instead.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(ads().contains("AppBrain interstitial"));
	}

	/** The first page after start that is a multiple of every. */
	private static int next(int start, int every) {
		// This is the first multiple strictly greater than start. For example, start 8 and every 4
		// give (2+1)*4 = 12, and start 3 gives 4.
		return (start / every + 1) * every;
	}

	@Test
	public void finishedPagesHideProgressAndCountTheInterstitials() throws Exception {
		ActivityController<DroidWebViewActivity> controller = Robolectric.buildActivity(DroidWebViewActivity.class).setup();
		WebView web = webView(controller.get());
		WebViewClient client = shadowOf(web).getWebViewClient();
		Field hitKeys = DroidWebViewActivity.class.getDeclaredField("HitKeys");
		hitKeys.setAccessible(true);
		// HitKeys is static, so it is read with a null target. Its value after setup is used as
		// the baseline instead of assuming zero.
		int start = hitKeys.getInt(null);
		View progress = controller.get().findViewById(R.id.progressBar12);
		assertEquals(View.VISIBLE, progress.getVisibility());
		ShadowLog.clear();
		Map<String, Integer> shownOn = new HashMap<>();
		// Over 20 finished pages each ad may appear at most once. shownOn records the page on
		// which it appeared.
		for (int page = start + 1; page <= start + 20; page++) {
			client.onPageFinished(web, "http://other.example/");
			for (String ad : ads()) {
				// put() returns the earlier page when the ad was already recorded, so a non-null
				// result means a second showing.
				assertNull(ad + " shown twice", shownOn.put(ad, page));
			}
			ShadowLog.clear();
		}
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(Integer.valueOf(next(start, 2)), shownOn.get("AdMob interstitial"));
		assertEquals(Integer.valueOf(next(start, 4)), shownOn.get("AppBrain interstitial"));
		assertEquals(Integer.valueOf(next(start, 5)), shownOn.get("AdFalcon interstitial"));
		// The popup is expected only when the counter reaches 1 in this window, which happens only
		// if it started at 0.
		assertEquals(start == 0 ? Integer.valueOf(1) : null, shownOn.get("RevMob popup"));

		// The loop finishes pages until the counter is a multiple of 7. A resume at that count
		// must show the RevMob popup, and after one more page a resume must show nothing.
		for (int count = start + 20; count % 7 != 0; count++) {
			client.onPageFinished(web, "http://other.example/");
		}
		ShadowLog.clear();
		controller.pause().resume();
		assertEquals(List.of("RevMob popup"), ads());
		client.onPageFinished(web, "http://other.example/");
		ShadowLog.clear();
		controller.pause().resume();
		assertEquals(List.of(), ads());
	}
}
