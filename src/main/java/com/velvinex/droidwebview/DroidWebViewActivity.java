/*
 * Shows one web page in a full-screen WebView and runs ad SDKs (RevMob, AdMob, AppBrain, AdFalcon)
 * around page loads. The activity builds the WebView and loads the start URL, and
 * HelloWebViewClient then takes each navigation. It sends Play Store links to an Intent and offers
 * to save image links, and on each finished page it bumps a static page counter that decides which
 * interstitial to show. ImageDownloader fetches an accepted image off the UI thread and writes it
 * under the external Pictures folder. AdFalcon load callbacks come back through the ADFListener
 * methods.
 */
package com.velvinex.droidwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.noqoush.adfalcon.android.sdk.ADFAd;
import com.noqoush.adfalcon.android.sdk.ADFInterstitial;
import com.noqoush.adfalcon.android.sdk.ADFListener;
import com.noqoush.adfalcon.android.sdk.constant.ADFErrorCode;
import com.velvinex.droidwebview.info.Info;
import com.revmob.RevMob;

import eenjy.background.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DroidWebViewActivity extends Activity implements ADFListener{
	private WebView webView;
	ProgressBar progressBar;
	private WebSettings webSettings;
	public String downloadme;
	public String downloadmeorginal;

	private ProgressDialog simpleWaitDialog;
	 private InterstitialAd interstitial;
	 private AdRequest interstitialAdRequest;
		private ADFInterstitial adfInterstitial;
		RevMob revmob;
		
		private ADFInterstitial loadADFInterstitial;
		/**
		 * Counts finished page loads and is static, so it lives for the whole process, not one
		 * activity instance; its value modulo 2, 4, 5 and 7 picks which ad to show.
		 */
		private static int HitKeys = 0;
		/**
		 * Each flag makes its ad show at most once: after a flag is set, later matching counts
		 * skip that ad.
		 */
		private boolean isAdmobShowed= false;
		private boolean  isAdFalconShowed= false;
		private boolean  isAppBrainShowed= false;;
		private boolean  isChartBoostShowd= false;;
		Context con;
		private ImageView downloadedImg;
		 String url = Info.WebUrl;;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		//RevMob popup on start
		revmob = RevMob.start(this);
	revmob.showPopup(this);
		///Add AdMob Banner
		 AdView mAdView = findViewById(R.id.ad);
		 AdRequest bannerAdRequest = new AdRequest.Builder().build();
	        mAdView.loadAd(bannerAdRequest);
	        //AdFalcon Interstitial
	        adfInterstitial = new ADFInterstitial(this, Info.ADFALCON_INTERSTITIAL, this);
	        adfInterstitial.loadInterstitialAd();
		con=this;
				// If offline, the message is shown and the method returns, so no page is loaded
				// and the AdMob interstitial below is never created.
				try {
					boolean network = SharedPreferencesHelper.isOnline(con);
					if (!network) {
						AlertMessage.showMessage(con, "",
								"No internet connection");
						return;
					}
					updateWebView(url);
				} catch (Exception e) {
				}
				//Show AdMob fullscreen
			interstitial = new InterstitialAd(this); 
				interstitial.setAdUnitId(Info.INTERSTITIAL_ID); 
				interstitialAdRequest = new AdRequest.Builder().build(); 
				 interstitial.loadAd(interstitialAdRequest);
				 
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // 0 % 7 is 0, so a resume before any page has finished shows the popup too. After that
	        // it shows when the count is 7, 14 and so on.
	        if(HitKeys % 7 == 0){
				revmob.showPopup(this);

				
			}
	    
	    }
	 public void displayInterstitial() {
		  // The flag is set only when an ad was loaded, so a miss is retried on the next even page
		  // count.
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		    isAdmobShowed = true;
		  }
		}
		public void showAppBrainInterstitial(){
			AppBrain.getAds().maybeShowInterstitial(this);
			// Marked as shown even if maybeShowInterstitial decided not to display anything.
			isAppBrainShowed = true;
		}
		
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			 // Back walks the WebView history while there is any. At the first page, and for every
			 // other key, an AppBrain interstitial may appear before default handling, which for
			 // back closes the activity.
			 if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			        	webView.goBack();
			            return true;
			 }
			 AppBrain.getAds().maybeShowInterstitial(this);
			 return super.onKeyDown(keyCode, event);
			
		}

	

	/**
	 * Loads the WebView with the main URL.
	 * 
	 * @param url
	 *            the URL to be loaded
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void updateWebView(String url) {
		// JavaScript and DOM storage are enabled so script-driven pages work, and NARROW_COLUMNS
		// fits text to the screen width.
		progressBar = findViewById(R.id.progressBar12);
		webView = findViewById(R.id.fbwebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);    
        webSettings.setBuiltInZoomControls(false);
		
       
		webView.loadUrl(url);
		webView.setWebViewClient(new HelloWebViewClient());
		
	}
	
	/**
	 * A class that extends WebViewClient, mainly to override shouldOverrideUrlLoading.
	 */
	
	private  class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true means the WebView does not load the URL itself. Only the fallthrough
			// case sets false.
			boolean tmp = true;
			try {
				downloadmeorginal = url;
			// Decoding lets suffix checks match escaped names, e.g. "a%20b.jpg" becomes "a b.jpg".
			// The undecoded form is kept in downloadmeorginal for the HTTP request. If decoding
			// fails, both fields hold the raw URL.
			url = URLDecoder.decode(url, "UTF-8");
			downloadme = url;
			
			} 
			catch (UnsupportedEncodingException e) {
				downloadme=url;
				downloadmeorginal = url;
			}
					if (url != null && url.startsWith("market://")) {
				        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				        view.getContext().startActivity(intent);
				 }
					else if (downloadme.trim().endsWith(".jpg")
							 || downloadme.trim().endsWith(".png") 
							 || downloadme.trim().endsWith(".gif")	
							 || downloadme.trim().endsWith(".jpeg") ) {
						
						try {
							 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DroidWebViewActivity.this);
							 
						        // set title
							 alertDialogBuilder.setTitle("تحميل الصورة");
						 
						        // set dialog message
						        alertDialogBuilder
						                .setMessage("هل تريد تحميل الصورة ؟")
						                .setCancelable(true)
						                .setPositiveButton("نعم",new DialogInterface.OnClickListener() {
						                            public void onClick(DialogInterface dialog, int id) {
						                            	Log.v("", downloadmeorginal);
						                            	
								        				// The raw URL is used because downloadBitmap decodes
								        				// the file name itself.
								        				new ImageDownloader().execute(downloadmeorginal);
								        				
						                            }
						                          })
						                .setNegativeButton("لا شكراً",new DialogInterface.OnClickListener() {
						                            public void onClick(DialogInterface dialog,int id) {
						                                dialog.cancel();
						                            }
						                        });
						        AlertDialog alertDialog = alertDialogBuilder.create();
						 
						        // show it
						        alertDialog.show();
						}catch (Exception e) {
							Toast.makeText(getApplicationContext(), e .getMessage(), Toast.LENGTH_LONG).show();
						}
							}
					else {
						tmp = false;
					}
				return tmp; 
			}

		
	
		@Override
		public void onPageFinished(WebView view, String url) {
			
			if(url.contains("webgallery.example")){
				// Takes the text after the last '#', e.g. "page#pic.jpg" gives "pic.jpg", and
				// passes a rebuilt URL through shouldOverrideUrlLoading so the save dialog can
				// appear. With no '#', lastIndexOf is -1 and the whole URL is appended.
				String Newurl = url.substring(url.lastIndexOf('#') + 1,url.length());
				shouldOverrideUrlLoading(webView, "http://www.webgallery.example/"+Newurl.replace("#", "").trim());
			
			}
			HitKeys++;
			//Show AdMob every 2 pages
			if(HitKeys % 2 ==0){
				// With the counter: 2 tries AdMob, 4 AppBrain, 5 AdFalcon, 10 both AdMob and
				// AdFalcon, each only while its flag is unset.
				if(!isAdmobShowed){
					displayInterstitial();
				}
				
			}
		//Show AppBrain every 4 pages
		if(HitKeys % 4 ==0){
			if(!isAppBrainShowed){
				showAppBrainInterstitial();
			}
			
		}
		//show Adfalcon
	if(HitKeys % 5 ==0){
		if(!isAdFalconShowed){
			// Stays null until onLoadAd receives an AdFalcon interstitial.
			if(loadADFInterstitial!=null){
				loadADFInterstitial.showInterstitialAd();
				isAdFalconShowed = true;
			}
			
		
		}
	}

			super.onPageFinished(view, url);
			// The popup shows only after the first finished page in the process, since HitKeys is
			// static.
			if(HitKeys==1){
				
					     revmob.showPopup(DroidWebViewActivity.this);
			
			}
			progressBar.setVisibility(View.GONE);
		
		}

	}
	 /**
	  * Runs downloadBitmap on a background thread while a modal progress dialog is up. The result
	  * string is "error" on failure and "done" otherwise.
	  */
	 private class ImageDownloader extends AsyncTask<String, Void,String> {
		
		@Override
		protected String doInBackground( String... param ) {
			return downloadBitmap(param[0]);
		}

	@Override
	protected void onPreExecute() {
		Log.i("Async", "onPreExecute Called");
		simpleWaitDialog = ProgressDialog.show(DroidWebViewActivity.this, 
				"الرجاء الإنتظار", "جاري تحميل الصورة إلى الاستوديو");
		

	}

	@Override
	protected void onPostExecute( String result ) {
		simpleWaitDialog.dismiss();
		// Any result other than "error" counts as success, including "done" from a response with
		// no entity.
		if(!result.equals("error"))
		 Toast.makeText(getApplicationContext(), "تم تحميل الصورة اذهب للاستوديو ", Toast.LENGTH_LONG).show();
	}

	protected void onPostExecute( Bitmap result ) {
		Log.i("Async", "onPostExecute Called"); 
        downloadedImg.setImageBitmap(result);
		simpleWaitDialog.dismiss();
		

	}
	/**
	 * Returns "error" for a non-200 status or any exception, and "done" otherwise.
	 */
	private String downloadBitmap(String url) {
		// initialize the default HTTP client object
		final DefaultHttpClient client = new DefaultHttpClient();
		// forming a HttpGet request 
		final HttpGet getRequest = new HttpGet(url);
		try {
		HttpResponse response = client.execute(getRequest);
		// check 200 OK for success
		final int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			Log.w("ImageDownloader", "Error " + statusCode + " error " + url);
			 return "error";
}
		final HttpEntity entity = response.getEntity();
		 // With a null entity nothing is written, yet the method still returns "done".
		 if (entity != null) {
		InputStream inputStream = null;
		try {
			// getting contents from the stream
			inputStream = entity.getContent();
			// file name from the last path segment
			 String fileName = url.substring(url.lastIndexOf('/') + 1,url.length());
			 // The file name is the text after the last '/', e.g. ".../img/cat%20one.jpg" gives
			 // "cat%20one.jpg", and is decoded below to "cat one.jpg".
			 File SDCardRoot = Environment.getExternalStorageDirectory();
			String filepath = SDCardRoot+ "/Pictures";
			// url now holds the decoded file name, so the error log in the catch shows that name
			// when a later step fails.
			url = URLDecoder.decode(fileName, "UTF-8");

			// Output stream
			File file = new File(filepath, url);
			// Canonical paths resolve "..": a name such as "../x.jpg" leaves the Pictures folder,
			// fails startsWith and throws, and the catch turns this into "error".
			String basePath = new File(filepath).getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid file name: " + url);
			}
			FileOutputStream fileOutput = new FileOutputStream(file);
			// 1 KB buffer
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			int bufferLength = 0;
			// reads till the end of the stream
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				
			}
			fileOutput.close();
		} finally {
		if (inputStream != null) {
		inputStream.close();
		}
		entity.consumeContent();
		}
		}
		} catch ( Exception e ) {
		
		// stop the downloading
		getRequest.abort();
		Log.e("ImageDownloader", "error while retrieving bitmap from " + url+e.toString());
		return "error";
		}
		return "done";
		}
}
		

	@Override
	public void onLeaveApplication() {

	}
	@Override
	public void onPresentAdScreen(ADFAd arg0) {
		
	}
	@Override
	public void onError(ADFAd arg0, ADFErrorCode arg1, String arg2) {
	}
	@Override
	public void onLoadAd(ADFAd adfAd) {
		
		// An interstitial is shown as soon as it loads, and it is also kept so onPageFinished can
		// show it again on a count divisible by 5.
		if (adfAd instanceof ADFInterstitial){
		  loadADFInterstitial = (ADFInterstitial) adfAd;
		  loadADFInterstitial.showInterstitialAd();
		}
		
	}
	
	@Override
	public void onDismissAdScreen(ADFAd arg0) {
		
	}
};
