/*
 * Shows a full-screen ad, either a web page in a WebView inside a dialog or a Mobile Ads
 * interstitial, and reports readiness or failure to a SplashListener. requestAd builds the
 * AdConfig on a worker thread (from AdSettings when the api-key constructor was used), then calls
 * loadAd. On the main looper, loadAd either loads an InterstitialAd or points the WebView at the
 * configured page URL. The WebViewClient reports onReady when the page finishes and schedules
 * loadAd again after retryDelay when it fails; offline checks reschedule in the same way. show is
 * meant to follow onReady: it fires a hit request and displays the interstitial or the dialog,
 * optionally closing it after the configured duration. dismiss closes the dialog and destroys the
 * WebView, after which the dialog cannot be shown again.
 */
package app.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.images.AdConfig;
import app.images.AdSettings;
import app.ads.sdk.AdSize;
import app.images.EmbeddedImages;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashScreen
{
	protected Context context;
	protected RelativeLayout container;
	protected WebView  webView;
	protected ImageButton closeButton;
	private InterstitialAd interstitialAd;
	private Dialog dialog;
	/**
	 * Set while a request is in flight, so requestAd ignores further calls; the page and
	 * interstitial callbacks and the error paths clear it.
	 */
	private boolean loading     = false;
	/**
	 * True only after the WebView finishes a page without an error; show refuses to open the
	 * dialog until then.
	 */
	private boolean pageLoaded  = false;
	/**
	 * Limits offline reporting in requestAd to one onError and one scheduled retry until a call
	 * finds the device online.
	 */
	private boolean offlineNotified = false;
	/**
	 * Set by onReceivedError so that the onPageFinished following a failed load does not report
	 * ready; onPageFinished clears it again.
	 */
	private boolean pageFailed = false;
	/**
	 * Set when the WebView is torn down, so the post-tap polling runnables stop touching it.
	 */
	private boolean destroyed = false;
	/**
	 * -1 means no override, so getDuration falls back to the config.
	 */
	private int durationOverride = -1;
	/**
	 * Milliseconds before every automatic retry; 30000 gives the 30 seconds shown in the logs.
	 */
	private int retryDelay = 30000;
	/**
	 * Only set by the api-key constructor; requestAd then rebuilds config from it on each request.
	 */
	private AdSettings settings;
	/**
	 * Given directly by the first constructor or created in requestAd; loadAd reads it without
	 * checking, so it must be set before loadAd runs.
	 */
	private AdConfig config;
	private SplashListener listener;
	private boolean debug;
	/**
	 * Uses the given config as is; requestAd never rebuilds it because settings stays null.
	 * dismiss, openOutside and show cast context to Activity, so context must be an Activity.
	 */
	public SplashScreen( Context context, AdConfig config, SplashListener listener, boolean debug )
	{
		this.context  = context;
		this.listener = listener;
		this.debug    = debug;
		this.config   = config;
		setUp();
	}

	/**
	 * Wraps the key and flags in AdSettings with a zero AdSize; config stays null until requestAd
	 * creates it.
	 */
	public SplashScreen(Context context, String apikey, SplashListener listener, boolean useTestMode, boolean useSandbox, boolean debug)
	{
		this.context  = context;
		this.listener = listener;
		this.settings = new AdSettings(apikey, new AdSize(0,0), useTestMode, useSandbox, debug, false);
		this.debug    = debug;
		setUp();
	}

	//---------------------------------------------------------------------------------------------- JS Bridge
	private class JsBridge
	{
		/**
		 * Called from page JavaScript with the ad element's style.display; "none" means the page
		 * hid the ad, so the splash is dismissed. Bridge calls arrive off the main thread, hence
		 * the post to the main looper before touching the dialog.
		 */
		@JavascriptInterface
		public void get(final String display)
		{
			if(display.equals("none"))
			{
				new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					@Override
					public  void run()
					{
						dismiss();
					}
				});
			}
		}
	}

	//---------------------------------------------------------------------------------------------- WebView

	private final void destroyWebView(WebView webView) {
		// Set first so that any polling runnable already queued skips its loadUrl on this view.
		destroyed = true;
		if(webView!=null)
		{
			webView.stopLoading();
			webView.clearView();
			webView.clearCache(true);
			webView.clearHistory();
			webView.loadUrl("about:blank");
			webView.freeMemory();
			// Detached before destroy so the container no longer holds a destroyed child.
			if(webView.getParent()!=null) {
				if(webView.getParent() instanceof ViewGroup)
					((ViewGroup)webView.getParent()).removeView(webView);
			}
			webView.destroy();
			// Only the field's own WebView is cleared, so loadAd and the back key see null
			// afterwards.
			if(webView!=null) {
				if(webView.equals(this.webView))
					this.webView = null;
			}
		}
	}

	/**
	 * Returns true only when a process named like this package reports foreground importance; a
	 * null process list counts as background. sendHit and the interstitial's onAdLoaded use it to
	 * skip work while the app is not visible.
	 */
	private boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (appProcesses == null) {
			return false;
		}

		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Builds the full-screen, non-cancelable dialog that holds the WebView, with a close button
	 * pinned top-right; runs once from each constructor.
	 */
	private void setUp()
	{
		dialog = new Dialog( context, android.R.style.Theme_NoTitleBar_Fullscreen );
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable( 0xffffff ) );
		dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Non-cancelable, so back presses are handled only by the key listener below.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Back, on release, walks the WebView history first and dismisses only when there
				// is nothing to go back to.
				if (keyCode==KeyEvent.KEYCODE_BACK&&keyEvent.getAction()==KeyEvent.ACTION_UP) {
					if(webView!=null&&webView.canGoBack()) {
						webView.goBack();
					} else {
						dismiss();
					}
				}
				return false;
			}
		});

		container = new RelativeLayout( context );
		container.setBackgroundColor( context.getResources().getColor( android.R.color.transparent) );

		closeButton = new ImageButton(context);
		setImageButtonBackground(closeButton, EmbeddedImages.createCloseButton());
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		webView = createWebView();

		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		container.addView( webView, webViewParams );

		// toPixels scales by density, e.g. 30 dp at density 2.0 gives a 60 px button.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams( toPixels( 30 ), toPixels( 30 ) );
		buttonParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		buttonParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		// Added after the WebView so the button is drawn above the page.
		container.addView( closeButton, buttonParams );

		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		dialog.setContentView( container, containerParams );
		if( debug )
			Log.i( "Vendimob Splash Screen", "Splash screen created" );
	}
	@SuppressLint("SetJavaScriptEnabled")
	private WebView createWebView()
	{
		final WebView created = new WebView( context );
		created.getSettings().setJavaScriptEnabled( true );
		created.getSettings().setBuiltInZoomControls( false );
		created.getSettings().setSupportZoom( false );
		created.getSettings().setLoadWithOverviewMode(true);
		created.getSettings().setUseWideViewPort(true);
		created.getSettings().setSupportMultipleWindows(false);
		created.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );
		// Registers the bridge that the polling script calls back into.
		created.addJavascriptInterface(new JsBridge(), "vendimobSDK");
		created.setWebViewClient( createWebViewClient() );
		// #BB000000 is black with alpha 0xBB, a translucent backdrop behind the page.
		created.setBackgroundColor(Color.parseColor("#BB000000"));
		created.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Each finger release starts a poll whose first run comes 100 ms later; the touch
				// arrives on the UI thread, so this Handler uses the main looper.
				if(motionEvent.getAction()== MotionEvent.ACTION_UP) {
					final Handler handler = new Handler();
					final long startTime = new Date().getTime();
					// Poll the ad element's display style for about a second after a tap
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// Polling stops once the view is destroyed or the config has
									// no ad id.
									if(!destroyed&&config.getAdId()!=null) {
										// The id is escaped before being spliced into the quoted
										// element id 'adrad<id>', so it cannot end the string
										// literal.
										created.loadUrl("javascript:window.vendimobSDK.get(document.getElementById('adrad"+escapeJsString(String.valueOf(config.getAdId()))+"').style.display);");
										// Reschedules only while under 1000 ms since the tap: a
										// run at 950 ms queues one more, a run at 1050 ms stops,
										// giving about ten polls.
										if((new Date()).getTime()-startTime<1000) {
											handler.postDelayed(this, 100);
										}
									}
								}
							});
						}
					}, 100);
				}
				// Returning false lets the WebView still handle the touch itself.
				return false;
			}
		});
		return created;

	}
	private static String escapeJsString(String value)
	{
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c))
				sb.append(c);
			else
				sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
		}
		return sb.toString();
	}
	private WebViewClient createWebViewClient()
	{
		return new WebViewClient()
		{
			@Override
			public void onPageFinished( WebView view, String url )
			{
				// A failed load still ends with onPageFinished; pageFailed suppresses onReady for
				// that one call and is then reset so the next load can report ready.
				if (!pageFailed) {
					pageLoaded = true;
					loading    = false;
					listener.onReady( SplashScreen.this );
				}
				pageFailed = false;
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Marks the page unusable, reports the error and reruns the whole loadAd after
				// retryDelay; this repeats for each failed load.
				pageLoaded = false;
				pageFailed = true;
				loading    = false;
				listener.onError( SplashScreen.this, SplashError.ERROR_CREATING_VISUAL_AD );
				if(config!=null&&config.isLoggingEnabled())
					Log.e("Vendimob Splash Screen", "Error: " + SplashError.ERROR_CREATING_VISUAL_AD + ". Scheduling re-download after " + (retryDelay/1000) +" seconds." );
				new Handler( Looper.getMainLooper() ).postDelayed(new Runnable() {
					@Override
					public void run() {
						loadAd();
					}
				}, retryDelay);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				if(debug)
					Log.i( "Vendimob Splash Screen", "Should override url: " + url );
				// handleUrl's return decides whether the WebView skips loading the URL itself.
				return handleUrl(view, url);
			}
		};
	}
	/**
	 * Reads the stored cookie string, or an empty string when none was saved.
	 */
	private String getCookie() {
		return context.getSharedPreferences("vendimobCookie", Context.MODE_PRIVATE).getString("cookie", "");
	}
	/**
	 * Sends a GET to the config's hit URL with the stored cookie on a new thread, only while the
	 * app is in the foreground; any failure, including a bad URI, is printed and dropped.
	 */
	private final void sendHit() {
		new Thread() {
			@Override
			public void run() {
				try {
					if(isAppInForeground(context)) {
						HttpClient httpclient = new DefaultHttpClient();
						HttpGet httpget = new HttpGet();
						httpget.addHeader("Cookie", getCookie());
						if(debug)
							Log.i("Vendimob", "Sending cookie");
						httpget.setURI(new URI(config.getHitUrl()));
						httpclient.execute(httpget);
						if(debug)
							Log.i("Vendimob", "Hit fired up");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Multiplies by display density and truncates, e.g. 30 dp at 1.5 gives 45; without a context
	 * dp is returned unchanged.
	 */
	protected int toPixels(int dp )
	{
		if( context!=null)
		{
			float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
			return (int) ( dp * scale );
		}
		else
			return dp;
	}
	/**
	 * Closes the dialog only while the activity is alive and not finishing, nulling dialog in that
	 * case so a later show does nothing; the WebView is destroyed regardless.
	 */
	public final void dismiss()
	{
		WeakReference<Activity> activityRef = new WeakReference<Activity>((Activity)this.context);
		if(dialog!=null) {


			if(activityRef.get()!=null&&!activityRef.get().isFinishing()) {
				try {
					// Any exception from dismissing is printed and does not stop the teardown
					// below.
					dialog.dismiss();
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					dialog = null;
				}
			}

		}
		destroyWebView(webView);
	}

	/**
	 * setBackground exists from API 16 (JELLY_BEAN); older versions fall back to
	 * setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	protected  void setButtonBackground( Button button, Drawable drawable )
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN  )
			button.setBackground( drawable );
		else
			button.setBackgroundDrawable( drawable );
	}
	/**
	 * Same version switch, used for the close button image.
	 */
	@SuppressLint("NewApi")
	protected  void setImageButtonBackground( ImageButton button, Drawable drawable )
	{
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN  )
			button.setBackground( drawable );
		else
			button.setBackgroundDrawable( drawable );
	}
	/**
	 * Returns true when the URL goes to the system instead: its host differs from the configured
	 * page's host, compared ignoring case, or either URL fails to parse. Same-host links, links
	 * without a host and all links when there is no page URL return false, so the WebView loads
	 * them.
	 */
	protected boolean handleUrl(WebView webView, String url)
	{
		if(this.config.getPageUrl()!=null) {
			try {
				URL pageUrl = new URL(this.config.getPageUrl());
				URL newUrl = new URL(url);
				String pageHost = pageUrl.getHost();
				String newHost = newUrl.getHost();
				if(this.debug)
					Log.i("Vendimob Splash Screen", "New page url " + url );
				if (pageHost != null && newHost != null && !pageHost.equalsIgnoreCase(newHost)) {
					if(this.debug)
						Log.i("Vendimob Splash Screen", "Open page url in browser." );
					return openOutside(url);
				} else {
					if(this.debug)
						Log.i("Vendimob Splash Screen", "Open page url inside." );
				}

			} catch (MalformedURLException e) {
				// not a web link (store, phone...): the web view can't load it, the system opens it
				return openOutside(url);
			}
		}
		return false;

	}
	/**
	 * Starts an ACTION_VIEW intent from the activity, then dismisses the splash; returning true
	 * stops the WebView from loading the URL.
	 */
	private boolean openOutside(String url)
	{
		((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 1111);
		dismiss();
		return true;
	}

	/**
	 * Seconds to keep the dialog up: the override unless it is -1, else the config's value, else
	 * -1, which means no auto-close.
	 */
	public final int getDuration()
	{
		if( this.durationOverride!=-1 )
			return this.durationOverride;
		else if (config!=null)
			return this.config.getDurationSeconds();
		else
			return -1;
	}
	/**
	 * A connecting network counts as online; no active network means offline.
	 */
	public final boolean isOnline()
	{

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}
	/**
	 * When online, posts the load to the main looper, where both InterstitialAd and WebView must
	 * be used; when offline, reports NO_INTERNET_CONNECTION and reschedules itself after
	 * retryDelay until the device is back.
	 */
	public final void loadAd() {
        if (isOnline()) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {


                // Interstitial configs go through the Mobile Ads SDK; every other type loads the
                // page URL in the WebView, whose client then reports ready or error.
                if (config.getType() == AdConfig.TYPE_INTERSTITIAL) {
                    if(config!=null&&config.isLoggingEnabled())
                        Log.i("Admob interstitial", "Loading ad");
                    interstitialAd = new InterstitialAd(context);
                    interstitialAd.setAdUnitId(config.getInterstitialUnitId());

                    AdRequest.Builder builder = new AdRequest.Builder();

                    // Test devices are added only when AdSettings was built in test mode.
                    if (settings != null && settings.isTestMode()) {
                        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                        builder.addTestDevice("6EBF40FE67575DF319A749EACE9EB081");
                        builder.addTestDevice("4478E2F44F4ADF56516DA9273D968091");
                    }
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
							if(config!=null&&config.isLoggingEnabled())
                            	Log.i("Admob interstitial", "Ad filed to load: " + errorCode);
                            // A failed interstitial reports the error and clears loading, with no
                            // retry scheduled.
                            listener.onError(SplashScreen.this, SplashError.ERROR_CREATING_VISUAL_AD);
                            loading = false;
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // onReady is sent only if the app is still in the foreground when the
                            // ad arrives; loading is cleared either way.
                            if (interstitialAd.isLoaded() && isAppInForeground(context)) {
								if(config!=null&&config.isLoggingEnabled())
                                	Log.i("Admob interstitial", "Ad lodded");
                                listener.onReady(SplashScreen.this);
                            }
                            loading = false;
                        }
                    });
                    AdRequest adRequest = builder.build();

                    interstitialAd.loadAd(adRequest);
                } else {
                    // Hides the close button when the config disables it, leaving the back key or
                    // the page's script to dismiss.
                    if (config != null && !config.isCloseButtonEnabled() && closeButton != null)
                        closeButton.setVisibility(View.GONE);


                    // webView is null after dismiss, so a retry posted earlier loads nothing then.
                    if (webView != null)
                        webView.loadUrl(config.getPageUrl());
                }
            }
        });
        } else {
            listener.onError(SplashScreen.this, SplashError.NO_INTERNET_CONNECTION);
            if( config!=null&&config.isLoggingEnabled() )
				Log.e("Vendimob Splash Screen", "Error: " + SplashError.NO_INTERNET_CONNECTION + ". Scheduling re-download after " + (retryDelay/1000) +" seconds." );
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, retryDelay);
        }

    }
    /**
     * Starts a new ad: ignores calls while a load is in flight, builds the config off the main
     * thread and routes to loadAd or to one of two errors.
     */
    public final void requestAd()
    {
    	if(debug)
    		Log.i("Admob interstitial", "Call requestAd");
        if (isOnline()) {
        	if(debug)
        		Log.i("Admob interstitial", "Device online");
            if (!loading) {
        		if(debug)
        			Log.i("Admob interstitial", "Start requesting ad");
                // Being online resets the offline guard, so a later offline spell is reported
                // again.
                offlineNotified = false;
                loading = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // With settings, the config is rebuilt on every request, here on the
                        // worker thread.
                        if (settings != null)
                            config = new AdConfig(context, settings);

                        // Only web-enabled configs with a live WebView reach loadAd; loading stays
                        // true until the page or interstitial callbacks clear it.
                        if (config!=null&&config.webEnabled&&webView!=null)
                            loadAd();
						else if (config!=null&&config.answerInvalid) {
							pageLoaded = false;
							loading = false;
							listener.onError(SplashScreen.this, SplashError.SERVER_ANSWER_IS_INCORRECT );
							if( config!=null&&config.isLoggingEnabled() )
								Log.e("Vendimob Splash Screen", "Error: " + SplashError.SERVER_ANSWER_IS_INCORRECT );
						}
                        else
                        {
                            pageLoaded = false;
                            loading = false;
							listener.onError(SplashScreen.this, SplashError.RECEIVED_DATA_IS_INCORRECT );

							if( config!=null&&config.isLoggingEnabled() )
								Log.e("Vendimob Splash Screen", "Error: " + SplashError.RECEIVED_DATA_IS_INCORRECT );
                        }
                        // Banner configs that are not web-enabled and produced no page schedule
                        // another requestAd after retryDelay; loading is cleared first so that
                        // call is not ignored.
                        if (!pageLoaded && !config.webEnabled &&
                                config.getType() == AdConfig.TYPE_BANNER) {
            				Log.i("Admob interstitial", "Ad not loaded requesting another");
            				loading = false;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestAd();
                                }
                            }, retryDelay);
                        }
                    }
                }).start();
            }
        } else {
        	if(debug)
        		Log.i("Admob interstitial", "Device offline");
            // Only the first offline call reports and schedules a retry; if the device is still
            // offline at that retry, the guard is still set and nothing further is scheduled.
            if (!offlineNotified) {
                offlineNotified = true;
                listener.onError(SplashScreen.this, SplashError.NO_INTERNET_CONNECTION);
                if( config!=null&&config.isLoggingEnabled() )
					Log.e("Vendimob Splash Screen", "Error: " + SplashError.NO_INTERNET_CONNECTION + ". Scheduling re-download after " + (retryDelay/1000) +" seconds." );
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAd();
                    }
                }, retryDelay);
            }
        }


    }
	/**
	 * Interstitial configs fire the hit and show the interstitial; otherwise the dialog opens only
	 * when the page loaded, the dialog still exists and is hidden, and the activity is not
	 * finishing.
	 */
	public final void show()
	{
		if(config!=null&&config.isLoggingEnabled())
			Log.i("SplashTest", "Show started");

		if(config!=null&&config.getType() == AdConfig.TYPE_INTERSTITIAL && context instanceof Activity) {
			sendHit();
			// interstitialAd is created by loadAd, so this path needs loadAd to have run first.
			interstitialAd.show();
		} else if(pageLoaded&&dialog!=null&&!dialog.isShowing()&&context instanceof Activity) {
			WeakReference<Activity> activityRef = new WeakReference<Activity>((Activity)this.context);
			if (activityRef.get()!=null&&!activityRef.get().isFinishing())
			{
				if(debug)
					Log.i( "Vendimob Splash Screen", "Show splash screen" );
				sendHit();
				dialog.show();
				// A duration of 5 gives a dismiss 5000 ms later; -1 leaves the dialog open until
				// the user or the page closes it.
				if( this.getDuration()!=-1 )
				{
					// new Handler() binds to the calling thread's looper, so show is expected on
					// the main thread.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							dismiss();
						}
					}, this.getDuration() * 1000);
				}
			}
		}
	}
}
