/*
 * Serves as a base Activity that puts every screen inside a splash layout and adds banner and
 * interstitial ads, in-app billing, a side-menu drawer, background music, a game helper and
 * recommendation and A4U downloads around the subclass's content. Two bit masks drive the gates:
 * featureMask, set by the subclass through startSplash or initActivity, says what the app wants,
 * while features, read from the "Feat" preference and reloaded on start and on a config-updated
 * broadcast, says what the remote config allows; splash, recom and promo checks need both.
 * initActivity must run first because it assigns contentRoot, config and splashHandler, which the
 * setContentView overrides, the splash steps and the delayed tasks depend on. Lifecycle callbacks
 * then pause and resume the banner, stop sound, connect and release billing and the game helper,
 * and a broadcast receiver turns alert actions into finish, purchase, rate or share calls.
 */
package com.rennenia.applib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.applib.a4u.A4UAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;

import lib.ads.network.BannerSize;
import lib.ads.network.BannerView;
import app.splash.SplashError;
import app.splash.SplashListener;
import app.splash.SplashScreen;
import lib.app.core.R;
import lib.app.core.billing.BillingHelper;
import lib.app.core.common.AppLibInit;
import lib.app.core.common.Product;
import lib.app.core.dialog.ExitDialog;
import lib.app.core.recom.RecomGenerator;
import lib.app.core.recom.RecomService;
import lib.app.core.sidemenu.SideMenuAdapter;
import lib.app.core.sidemenu.SideMenuHeaderModel;
import lib.app.core.sidemenu.SideMenuHeaderViews;
import lib.app.core.sidemenu.SideMenuItem;
import app.lormerio.FrontAppDialog;
import app.lormerio.FrontAppTask;
import app.config.AnalyticsTracker;
import app.config.AppConfig;
import app.config.BillingKeys;
import app.config.ShareUtils;
import lib.app.games.helper.GameHelper;
import lib.store.iap.sdk.core.helper.BillingService;
import lib.store.iap.sdk.core.listener.OnInventoryLoadedListener;
import lib.store.iap.sdk.core.listener.OnPurchaseFinishedListener;
import lib.store.iap.sdk.core.listener.OnSetupFinishedListener;
import lib.store.iap.sdk.core.vo.BillingResult;
import lib.store.iap.sdk.core.vo.ItemInfo;
import lib.store.iap.sdk.core.vo.PurchaseInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * This class contains features commonly used by our applications
 */
public class BaseActivity extends Activity {

    /**
     * Created in onStart only when analytics are enabled; onStop uses its presence to send one
     * event when tracking has since been turned off.
     */
    private AnalyticsTracker analytics;
    /**
     * Milliseconds an interstitial may take before it counts as failed. showInterstitial
     * overwrites it with its timeout argument, and the fallback ad descriptors in getBannerConfig
     * and getInterstitialConfig pass along whatever value it holds at that moment.
     */
    private long adTimeout = 10000L;
    /**
     * Wall-clock start of the latest interstitial request; every interstitial callback compares
     * now minus this value against adTimeout.
     */
    private long adRequestStart = 0L;
    /**
     * Cleared before leaving for share or store screens. onPause, onStop and onDestroy call
     * stopSound only while it is true, and onStart, onRestart and onResume set it back.
     */
    protected boolean soundActive = true;
    /**
     * False while the splash is running; onBackPressed ignores every press until one of the
     * initActivity branches or the delayed splash runnable sets it.
     */
    protected boolean contentReady = true;
    /**
     * Last focus value seen by onWindowFocusChanged; music is only started while the window has
     * focus.
     */
    protected boolean hasWindowFocus = true;
    /**
     * Set by initActivity when no splash animation will trigger the delayed tasks; onPostResume
     * consumes it once and calls scheduleDelayedTasks.
     */
    protected boolean pendingAdsLoad = false;
    /**
     * Interstitial outcome flag: true once an ad has loaded or reported an in-time failure, so the
     * timeout runnable in showInterstitial does not report a second failure.
     */
    protected boolean adLoadedFlag = false;
    /**
     * Fallback for the "Feat" preference when nothing is stored yet.
     */
    private int defaultFeatures;

    // Content Root
    protected View contentRoot;
    // Helpers
    private BillingHelper billingHelper;
    protected GameHelper gameHelper;
    // Ad Banner
    private AdListener adListener;
    /**
     * Cached by getBannerSize after its first computation.
     */
    private BannerSize bannerSize;
    private InterstitialAd interstitialAd;
    private ImageView adImage;
    // Splash
    private FrontAppDialog splashDialog = null;
    /**
     * Kept so onDestroy can dismiss a custom-network interstitial that is still showing.
     */
    private SplashScreen customInterstitial;

    // Billing
    private ProgressDialog progressDialog;
    private BillingService billingService = null;
    private SharedPreferences prefs;
    // Feature Flags
    protected boolean debugLog;
    /**
     * Remote bit mask read from the "Feat" preference. As used below, bit 1 allows recom, 2
     * interstitials, 4 any ads, 8 the splash and 64 promos.
     */
    private int features;
    /**
     * Banner outcome flag: true after the AdView reports a load, false after a failure;
     * getAdClickListener uses it to decide what a tap on the fallback image does.
     */
    private boolean adLoaded;
    protected boolean loadingDone = false;
    private long lastBackPress;
    /**
     * Developer bit mask tested by hasFeature. initActivity replaces this initial value with its
     * features argument, and addFeatureFlags can only add bits.
     */
    private int featureMask = 1;
    private DrawerLayout drawerLayout;
    // Config File
    private AppConfig config;
    // Loading Ui
    private Dialog loadingDialog;
    /**
     * Created in initActivity; every splash step and scheduleDelayedTasks posts to it, so those
     * paths need initActivity to have run.
     */
    private Handler splashHandler;
    // Receivers
    private ActionReceiver actionReceiver;
    /**
     * When true, refreshAds removes the banner the same way it does for premium users.
     */
    private boolean adSuppressed;
    // Side Menu
    private SideMenuHeaderViews sideMenuHeader;
    private SideMenuAdapter sideMenuAdapter;
    private View portalsView;
    protected int gameHelperType = 1;

    public BaseActivity() {
        // Runs at construction, before onCreate, so library setup is done before any lifecycle
        // callback.
        AppLibInit.init(this);
    }

    /**
     * Plus One Compatibility Method
     */
    protected class PlusOneRunnable implements Runnable {

        PlusOneButton button;

        /**
         * Holds the button until run() is executed on the UI thread by applyPlusOneButtons.
         */
        public PlusOneRunnable(PlusOneButton button) {
            this.button = button;
        }

        @Override
        public void run() {
            // The button is initialized with the link from getPlusLink; the click callback does
            // nothing.
            button.initialize(getPlusLink(), new PlusOneButton.OnPlusOneClickListener() {
                @Override
                public void onPlusOneClick(Intent intent) {
                }
            });
        }
    }

    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            int actionType = -1;// unknown actions are ignored

            // The filter registered in initGameHelperAndReceiver lists six actions, and each of
            // them maps to one action type here; anything else keeps -1 and falls through the
            // second switch.
            switch (action) {
                // finish app
                case "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST":
                    actionType = 0;
                    break;

                // Buy Premium
                case "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK":
                    actionType = 1;
                    break;

                // Rate us
                case "RATE_US_CLICKED":
                    actionType = 2;
                    break;

                // Share with friends
                case "SHARE_SELECTED":
                    actionType = 3;
                    break;

                // A4U closing
                case "com.rennenia.applib.activity.AlertActivity.A4UCLOSING":
                    actionType = 4;
                    break;

                // Config Updated
                case "a4u_config_updated":
                    actionType = 5;
                    break;
                default:
                    break;
            }

            switch (actionType) {
                // finish app
                case 0:
                    finish();
                    break;

                // Buy Premium
                case 1:
                    buyPremium();
                    break;

                // Rate us
                case 2:
                    onRateUsClicked();
                    break;

                // Share with friends
                case 3:
                    onShareSelected();
                    break;

                // The A4U-closing action ends the activity exactly like the finish request.
                case 4:
                    finish();
                    break;

                case 5:
                    // Re-reads the remote mask so later checks such as isInterstitialEnabled see
                    // the new config without restarting the activity.
                    features = getPrefs().getInt("Feat", defaultFeatures);
                    break;

            }

        }

    }

    @Override
    /**
     * SDK Method: Called after the activity is created
     * @param savedInstanceState
     */
	@SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The base setup passes featureMask 1, which enables only the banner, and game helper type
        // 1. Activity.onCreate is reached through initActivity, which is why the missing-super
        // lint check is suppressed here.
        startSplash(savedInstanceState, 1, 1);
    }

    @Override
    /**
     * SDK Method: When the user leaves the app
     */
    protected void onDestroy() {
        // Null when the activity is destroyed before initGameHelperAndReceiver ran, for example
        // during the splash delay; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        // stops the sound
        if (soundActive) {
            ShareUtils.stopSound();
        }

        // Closes a custom interstitial that is still on screen, so it is not left attached to a
        // destroyed activity.
        if (customInterstitial != null) {
        	customInterstitial.dismiss();
        }
        super.onDestroy();

    }

    @Override
    /**
     * SDK Method: Called by the activity every time the app is paused
     */
    protected void onPause() {
        // Banner pausing only happens when bit 1 of featureMask is set, matching the check in
        // onResume.
        if (hasFeature(1)) {
            pauseBannerInternal();
        }

        // stops the sound
        if (soundActive) {
            ShareUtils.stopSound();
            logDebug("onStop - Sound");
        }
        super.onPause();
    }

    @Override
    /**
     * SDK Method: Called after app resume
     */
    protected void onPostResume() {
        super.onPostResume();
        // Cleared before scheduling so a later resume does not schedule the tasks again.
        if (pendingAdsLoad) {
            pendingAdsLoad = false;
            scheduleDelayedTasks();
        }
    }

    @Override
    /**
     * SDK Method: Called when the activity is restarted after being stopped
     */
    protected void onRestart() {
        // Activate sound so we can stop it in on stop later
        soundActive = true;
        super.onRestart();
    }

    @Override
    /**
     * SDK Method: Called by the activity every time the app is opened as well after the onPause()
     */
    protected void onResume() {
        super.onResume();

        if (hasFeature(2)) {
            // Because run() is called directly, the Runnable executes on the calling thread, which
            // supplies the Looper the new Handler needs; the plus-one setup itself runs one second
            // later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // isPlusOneAvailable chooses between the online and the offline
                            // button; a false return means no layout with the helper id exists
                            // under the decor view.
                            if (!applyPlusOneButtons(getRootView(), ShareUtils.isPlusOneAvailable(BaseActivity.this))) {
                                AppConfig.logWarning("Google PlusOneButton not found in layout");
                            }
                        }
                    }, 1000);
                }
            }).run();
        }

        // ad banner resume
        if (hasFeature(1)) {
        	resumeBannerInternal();
        }

        // Music only starts for activities implementing BackgroundProvider, only with window focus
        // and only when nothing is already playing, so resuming does not start a second track.
        if (hasWindowFocus && !ShareUtils.isMusicPlaying(this) && this instanceof BackgroundProvider) {
            ShareUtils.startMusic(this, ((BackgroundProvider) this).getBackgroundRes());
        }

        // Re-armed on every resume so leaving the app later stops the sound again.
        soundActive = true;

    }

    @Override
    /**
     * SDK Method: Called when app view appears
     */
    protected void onStart() {
        // Bit 4 of featureMask gates all billing work, here and in onStop.
        if (hasFeature(4)) {
            checkPurchases();
        }

        // connect Game Helper
        if (gameHelper != null) {
            // gameHelper stays null unless getGameHelper created it, which only happens for
            // activities implementing GameHelperListener.
            gameHelper.connect(this);
        }
        // activate sound so we can deactivate it once we stop the app
        soundActive = true;

        if (ShareUtils.isAnalyticsEnabled(this, true)) {
            analytics = AnalyticsTracker.getInstance(this);
            analytics.trackActivity(this);
        }
        super.onStart();

        // Reloaded on every start, so a value stored while the activity was stopped takes effect.
        features = getPrefs().getInt("Feat", defaultFeatures);

        // add check for recom generation
        if (isRecomEnabled() && isOnline()) {
            // RecomGenerator runs on each start when both masks allow recom and the device is
            // online; the time-limited RecomService path lives in scheduleDelayedTasks.
            RecomGenerator generator = new RecomGenerator(this);
            generator.generate();
        }
    }

    @Override
    /**
     * SDK Method: Called when the app is closed
     */
    protected void onStop() {
        // Release Billing
        if (hasFeature(4)) {
	        releaseBilling();
        }

        // stops the sound
        if (soundActive) {
            ShareUtils.stopSound();
            logDebug("onStop - Sound");
        }
        // Game Helper
        if (gameHelper != null) {
            // The login state is saved before disconnecting so initGameHelperAndReceiver can
            // restore it into a new helper on the next launch.
            SharedPreferences prefs = getSharedPreferences("APPLIB_PREFS", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("GooglePlusLoggedIN", gameHelper.isGooglePlusLoggedIn());
            edit.apply();
            gameHelper.disconnect();
        }

        // analytics exists only if tracking was on at onStart, so this fires when the user turned
        // tracking off while the activity was running.
        if (analytics != null && !ShareUtils.isAnalyticsEnabled(this, true)) {
            analytics.sendEvent("ui_action", "AnalyticsOFF", "TurnedOFF", 0l);
        }

        super.onStop();
    }

    @Override
    /**
     * SDK Method: Called when the window gains or loses focus
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // Saved for onResume, which also checks it before starting music.
        hasWindowFocus = hasFocus;

        if (hasWindowFocus && !ShareUtils.isMusicPlaying(this) && this instanceof BackgroundProvider) {
            ShareUtils.startMusic(getApplicationContext(), ((BackgroundProvider) this).getBackgroundRes());
        }

        super.onWindowFocusChanged(hasFocus);

    }

    // OVERRIDE AREA

    /**
     * @return the billing keys of the app configuration
     */
    public BillingKeys getBillingKeys() {
        // Reads config without a fallback, so it must not be called before initActivity has loaded
        // the configuration; the getters below fall back to defaults instead.
        return config.getBillingKeys();
    }

    /**
     * @return the Google Play link, default is nolink
     */
    protected String getGooglePlayLink() {
        return config == null ? "nolink" : config.getGooglePlayLink();
    }

    /**
     * @return the plusLink, default is the exa g+ link
     */
    protected String getPlusLink() {
        return config == null ? getString(R.string.applib_exa_gplink) : config.getGooglePlusLink();
    }

    /**
     * @return the default exa g+ link
     */
    protected String getGplusLink() {
        return getString(R.string.applib_exa_gplink);
    }

    /**
     * @return the App Store link, default is nolink
     */
    protected String getAppStoreLink() {
        return config == null ? "nolink" : config.getAppStoreLink();
    }

    /**
     * @return the Windows Phone link, default is nolink
     */
    protected String getWindowsPhoneLink() {
        return config == null ? "nolink" : config.getWindowsPhoneLink();
    }


    /**
     * @return the Samsung Apps link, default is nolink
     */
    protected String getSamsungAppsLink() {
        return config == null ? "nolink" : config.getSamsungAppsLink();
    }

    /**
     * @return the PREMIUM item SKU
     */
    protected String getItemId() {
        // With no config this is empty, and purchaseWithBillingService then skips the payment.
        return config == null ? "" : config.getSamsungAdblockItemId();
    }

    /**
     * @return the PREMIUM item group id
     */
    protected String getGroupId() {
        return config == null ? "" : config.getSamsungAdblockGroupId();
    }


    /**
     * @return return true if we need to hide the banner
     */
    protected boolean isBannerHidden() {
        return false;
    }

    // Advertisements

    /**
     * @return the helpEmail, default is the global help address
     */
    protected String getHelpEmail() {
        return config == null ? "help@mail.example" : config.getDeveloperEmail();
    }

    /**
     * Called with the result of the recom alert activities
     */
    protected void onAlertAction(int type, boolean confirmed) {

    }

    /**
     * Hides the loader dialog
     */
    protected void dismissLoader() {
        // The reference is cleared even when dismissing fails, so the next showLoader builds a
        // fresh dialog; dismiss can throw if the dialog's window is already gone, hence the catch.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    // do nothing
                }
            }
            loadingDialog = null;
        }
    }

    /**
     * Refreshes the adBanner
     */
    protected void refreshAds() {
        // Without bit 1 nothing banner-related is touched, including the fallback image.
        if (!hasFeature(1)) {
            return;
        }
        RelativeLayout layout = findViewById(R.id.ad_view_layout);
        adImage = findViewById(R.id.ad_image_exa);

        if (adImage != null) {
            // The fallback image is prepared first; later load callbacks show or hide it.
            adImage.setImageResource(getBannerImageRes());
        }

        // Premium or suppressed: remove any banner and hide the fallback image.
        if (isPremium() || adSuppressed) {
            if (layout != null && layout.getChildCount() > 0) {
                layout.removeAllViews();
            }
            if (adImage != null) {
                adImage.setVisibility(View.GONE);
            }
        } else {
            A4UAd config = getBannerConfig();

            if (layout != null) {
                // Network "VM" uses the custom BannerView and any other value an AdView. An
                // existing child is replaced only when it is of the other kind: an AdView present
                // while config says "VM" is removed and a BannerView added, while a BannerView
                // already present is left untouched.
                if (config.network.equals("VM")) {
                    if (layout.getChildCount() > 0) {
                        if (layout.getChildAt(0) instanceof AdView) {
                            layout.removeAllViews();
                            addCustomBanner(layout, config.unitId);
                        }
                    } else {
                        addCustomBanner(layout, config.unitId);
                    }
                } else {
                    if (layout.getChildCount() > 0) {
                        if (layout.getChildAt(0) instanceof BannerView) {
                            layout.removeAllViews();
                            loadBanner(layout, config.unitId);
                        }
                    } else {
                        loadBanner(layout, config.unitId);

                    }
                }
            }

            if (adImage != null) {
                // Taps on the fallback image go to getAdClickListener, whose action depends on
                // adLoaded and connectivity.
                adImage.setOnClickListener(getAdClickListener());
            }

        }

        // Applied last so a subclass that hides the banner overrides the visibility set above.
        if (isBannerHidden() && adImage != null) {
            adImage.setVisibility(View.GONE);
        }

    }

    /**
     * Adds an {@link AdView} to the layout whose {@link AdListener} acts as a
     * proxy to {@link #adListener}
     */
    private void loadBanner(RelativeLayout layout, String adId) {

        // A new AdView is built on each call; refreshAds removes any previous child first, so the
        // layout holds one banner at a time.
        AdView adView = new AdView(this);

        adView.setAdUnitId(adId);

        // SMART_BANNER lets the ad library fit the banner to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);

        // Proxies every event to adListener so a subclass can observe the banner while this class
        // keeps adLoaded and the fallback image in step.
        AdListener listener = new AdListener() {


            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                super.onAdClosed();
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failure leaves adLoaded false, so taps on the fallback image open the
                // cross-promo link.
                adLoaded = false;
                logWarning("FAILED TO LOAD ADS: " + errorCode);
                // Show default Ad Image
                if (adImage != null) {
                    // The fallback image is only revealed when the subclass has not hidden the
                    // banner.
                    if (!isBannerHidden()) {
                        adImage.setVisibility(View.VISIBLE);
                    }
                }
                super.onAdFailedToLoad(errorCode);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }


            @Override
            public void onAdLeftApplication() {
                if (adListener != null) {
                    adListener.onAdLeftApplication();
                }
                super.onAdLeftApplication();
            }


            @Override
            public void onAdLoaded() {
                // A loaded banner hides the fallback image and switches its tap action.
                adLoaded = true;
                if (adImage != null) {
                    adImage.setVisibility(View.GONE);
                }
                super.onAdLoaded();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }


            @Override
            public void onAdOpened() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
                super.onAdOpened();
            }

        };
        adView.setAdListener(listener);
        layout.addView(adView);
        // Exceptions from loadAd are swallowed; the fallback image keeps its current visibility.
        try {
            adView.loadAd(buildAdRequest());
        } catch (Exception e) {

        }
    }

    /**
     * Adds the custom network banner to the layout
     */
    private void addCustomBanner(RelativeLayout layout, String adId) {
        // The custom banner gets no load listener, so adLoaded and the fallback image are not
        // updated on this path.
        layout.addView(new BannerView(this, adId, getBannerSize()));
    }

    /**
     * @return the size of the custom banner, 90dp high in portrait and 90dp wide in landscape
     */
    private BannerSize getBannerSize() {
        // Computed once per instance and then reused. Example: density 2.0 in portrait on a 1080
        // px wide screen gives 1080 x 180.
        if (bannerSize == null) {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);
            BannerSize size;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The cast truncates the pixel count: density 1.5 gives 135 px.
                int bannerWidth = (int) (getResources().getDisplayMetrics().density * 90.0F);
                size = new BannerSize(bannerWidth, metrics.heightPixels);
            } else {
                int bannerHeight = (int) (getResources().getDisplayMetrics().density * 90.0F);
                size = new BannerSize(metrics.widthPixels, bannerHeight);
            }
            bannerSize = size;
        }
        return bannerSize;
    }

    /**
     * Loads an AdMob interstitial and shows it if it arrives before the timeout
     */
    private void loadInterstitial(String adId, final AdListener listener) {
        // A new InterstitialAd per request; the field holds the latest one so onAdLoaded can show
        // it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adId);
        // Built through buildInterstitialRequest so a subclass can customise interstitial requests
        // apart from banners.
        AdRequest request = buildInterstitialRequest();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                logWarning("Interstitial Closed");
                if (listener != null) {
                    listener.onAdClosed();
                }
                dismissLoader();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures arriving after the timeout are ignored, because the timeout runnable in
                // showInterstitial has already dismissed the loader and reported failure.
                if (System.currentTimeMillis() - adRequestStart < adTimeout) {
                    adLoadedFlag = true;
                    logWarning("Interstitial Failed To Load ErrocCode:" + errorCode);
                    if (listener != null) {
                        listener.onAdFailedToLoad(errorCode);
                    }
                    dismissLoader();
                }
            }

            @Override
            public void onAdLeftApplication() {
                logWarning("Interstitial Left Application");
                if (listener != null) {
                    listener.onAdLeftApplication();
                }
                dismissLoader();
            }

            @Override
            public void onAdLoaded() {
                // Set before the time check so the timeout runnable never reports failure for an
                // ad that did arrive.
                adLoadedFlag = true;
                if (System.currentTimeMillis() - adRequestStart < adTimeout) {
                    // Example: timeout 5000 ms, request at t=0: a load at t=3200 is shown, a load
                    // at t=5400 takes the else branch.
                    interstitialAd.show();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else {
                    Log.w("Ads Failed", "timeout: " + adTimeout);
                    // A late ad is routed through the failure callback with the timeout code; the
                    // same time check fails there, so no further callback is made.
                    onAdFailedToLoad(7864);
                }
            }
        });
        interstitialAd.loadAd(request);
    }

    /**
     * Loads the custom network interstitial and shows it if it arrives before the timeout
     */
    private void loadCustomInterstitial(String adId, final AdListener listener) {
        // Unlike the ad library path, a late ready event still reports failure with the timeout
        // code, and the loader is dismissed in both branches.
        customInterstitial = new SplashScreen(this, adId, new SplashListener() {
            @Override
            public void onReady(SplashScreen splashScreen) {
                adLoadedFlag = true;
                if (System.currentTimeMillis() - adRequestStart < adTimeout) {
                    splashScreen.show();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else {
                    Log.w("Ads Failed", "timeout: " + adTimeout);
                    if (listener != null) {
                        listener.onAdFailedToLoad(7864);
                    }
                }
                dismissLoader();
            }

            @Override
            public void onError(SplashScreen splashScreen, SplashError error) {
                if (System.currentTimeMillis() - adRequestStart < adTimeout) {
                    adLoadedFlag = true;
                    logWarning("Interstitial Failed To Load ErrocCode:" + error.name());
                    if (listener != null) {
                        listener.onAdFailedToLoad(5555);
                    }
                    dismissLoader();
                }
            }
        }, false, false, false);
        // The request starts after the field is assigned, so onDestroy can dismiss this instance.
        customInterstitial.requestAd();
    }

    /**
     * Requests an interstitial unless the user is premium or offline
     *
     * @param showLoader true to show the loader dialog while waiting
     * @param listener   receives the interstitial events
     * @param timeout    time in ms after which the ad is considered failed
     * @return true if the request was started
     */
    protected boolean showInterstitial(boolean showLoader, final AdListener listener, long timeout) {
        // Premium users and offline devices get nothing, and the false return tells the caller no
        // listener callback will follow.
        if (!ShareUtils.isPremium(getApplicationContext()) && isOnline()) {
            this.adTimeout = timeout;
            // Timeout safety net: after timeout ms the loader is dismissed and, unless a load or
            // in-time failure was seen, the listener gets a failure. It runs later on the same
            // thread, after the flag reset below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoader();
                    if (listener != null && !adLoadedFlag) {
                        listener.onAdFailedToLoad(7864);
                    }
                }
            }, timeout);
            if (showLoader) {
                showLoader();
            }
            // Start time and flag are reset for this request before the load is posted.
            adRequestStart = System.currentTimeMillis();
            adLoadedFlag = false;
            // Posted, so the ad load begins after this method has returned and the loader has been
            // shown.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    A4UAd adConfig = getInterstitialConfig();
                    // Same network split as the banner: "VM" goes to the custom SplashScreen,
                    // anything else to the ad library.
                    if (adConfig.network.equals("VM")) {
                        loadCustomInterstitial(adConfig.unitId, listener);
                    } else {
                        loadInterstitial(adConfig.unitId, listener);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * @return the request used for the banner
     */
    protected AdRequest buildAdRequest() {
        // Banner hook; by default identical to the interstitial request.
        return createAdRequest();
    }

    /**
     * @return the request used for the interstitial
     */
    protected AdRequest buildInterstitialRequest() {
        return createAdRequest();
    }

    /**
     * Override this in order to add test devices
     * <pre> addTestDevice(AdRequest.TEST_EMULATOR)</pre>
     *
     * @return The default creation of AdRequest
     */
    protected AdRequest createAdRequest() {
        // Plain request with no targeting.
        return new AdRequest.Builder().build();
    }

    /**
     * Standard way of creating the side menu header model Can be overwrite to
     * provide a more tailed model having interface access to a param builder
     */
    protected SideMenuHeaderModel createSideMenuHeaderModel() {
        SideMenuHeaderModel.Builder headerModelBuilder = new SideMenuHeaderModel.Builder(this, R.drawable.ic_launcher,
                R.string.applib_sample);
        return headerModelBuilder.build();
    }

    /**
     * Standard way of creating the side menu items Can be overwrite to add more
     * items
     */
    protected SparseArray<SideMenuItem> createSideMenuItems() {
        SparseArray<SideMenuItem> sparseArray = new SparseArray<>();
        // Keys are the ids handed back to onSideMenuItemClicked; settings is the only item built
        // highlighted.
        sparseArray.put(1000, createSideMenuItem(R.drawable.applib_ic_settings,
                R.string.applib_sidemenu_settings_button, true));

        // The remove-ads entry appears only with billing enabled and while the user is not
        // premium.
        if (hasFeature(4)) {
            if (!ShareUtils.isPremium(this)) {
                sparseArray.put(1100, createSideMenuItem(R.drawable.applib_ic_shop,
                        R.string.applib_sidemenu_remove_ads_button));
            }
        }
        sparseArray.put(1200, createSideMenuItem(R.drawable.applib_ic_other_apps,
                R.string.applib_sidemenu_otherapps_button));
        sparseArray.put(1300, createSideMenuItem(R.drawable.applib_ic_share_menu,
                R.string.applib_sidemenu_share_button));
        sparseArray.put(1400, createSideMenuItem(R.drawable.applib_ic_about_us,
                R.string.applib_sidemenu_about_us_button));
        return sparseArray;
    }

    protected SideMenuItem createSideMenuItem(int icon, int title) {
        // Items created through this overload are not highlighted.
        return createSideMenuItem(icon, title, false);
    }

    protected SideMenuItem createSideMenuItem(int icon, int title, boolean isHighlight) {
    	SideMenuItem.Builder menuItemBuilder = new SideMenuItem.Builder(this, icon, title);
        menuItemBuilder.setHighlight(isHighlight);
        return menuItemBuilder.build();
    }

    /**
     * Override this method to receive callback once an item has been selected
     * from the side menu
     *
     * @param id the side menu item id
     */
    protected void onSideMenuItemClicked(int id) {
        // Only share, other apps and remove-ads have default actions; ids 1000 and 1400 only close
        // the drawer unless a subclass handles them.
        switch (id) {
            case 1300:
                shareApp();
                break;

            case 1200:
                openOtherApps();
                break;

            case 1100:
                buyPremium();
                break;

        }
        // Runs for every id, including unhandled ones.
        closeDrawer();
    }

    /**
     * Initialize the side menu and the items
     */
    protected void setupSideMenu() {
        // The layout must contain the drawer; without bit 1024 it is locked closed and the list is
        // not set up.
        drawerLayout = findViewById(R.id.applib_drawer_layout);
        if (hasFeature(1024)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ListView sideMenuListView = findViewById(R.id.applib_sidemenu_list);

            // Look if a portal view is defined in the activity
            portalsView = findViewById(R.id.applib_listview_portals);

            // If is null generate the portals view
            if (portalsView == null) {
                // A layout may provide its own portals view; otherwise one is inflated and added
                // as a footer of the menu list.
                portalsView = getLayoutInflater().inflate(R.layout.applib_portals_layout, sideMenuListView, false);
                sideMenuListView.addFooterView(portalsView);
            }

            // Activate the Facebook button
            if (portalsView != null) {
                // The portal button is looked up in the activity and wired to openFacebook only if
                // present.
                View facebookButton = findViewById(R.id.button_facebook);
                if (facebookButton != null) {
                    facebookButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFacebook();
                        }
                    });
                }
            }

            // Header views are built once per instance; a repeated setupSideMenu reuses them.
            if (sideMenuHeader == null) {
                View sideMenuHeaderContainer = getLayoutInflater().inflate(R.layout.applib_title_element,
                        sideMenuListView, false);
                if (sideMenuHeaderContainer != null) {
                    sideMenuHeader = new SideMenuHeaderViews();
                    sideMenuHeader.container = sideMenuHeaderContainer
                            .findViewById(R.id.applib_sidemenu_header_container);
                    sideMenuHeader.text = sideMenuHeaderContainer
                            .findViewById(R.id.applib_sidemenu_header_text);
                    sideMenuHeader.image = sideMenuHeaderContainer
                            .findViewById(R.id.applib_sidemenu_header_img);
                }
                // Added only when the list has no header yet, so repeated setup does not stack
                // headers.
                if (sideMenuListView.getHeaderViewsCount() == 0) {
                    sideMenuListView.addHeaderView(sideMenuHeaderContainer);
                }
            }

            // A subclass may return null to keep the header as inflated.
            SideMenuHeaderModel headerModel = createSideMenuHeaderModel();

            if (headerModel != null) {
                applySideMenuHeader(headerModel);
            }

            // Clicks reach the adapter's own handling first and then onSideMenuItemClicked.
            sideMenuAdapter = new SideMenuAdapter(this, createSideMenuItems()) {
                @Override
                public void onItemClicked(int id) {
                    super.onItemClicked(id);
                    onSideMenuItemClicked(id);
                }
            };

            sideMenuListView.setAdapter(sideMenuAdapter);

        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Convenience Method to apply a side menu header model to the default
     * views @see {@ref SideMenuHeaderModel} & {@ref SideMenuHeaderViews}
     */
    private void applySideMenuHeader(SideMenuHeaderModel headerModel) {
        // Needs sideMenuHeader to be filled, which setupSideMenu does before calling this.
        sideMenuHeader.container.setBackgroundColor(headerModel.getBackgroundColor());
        sideMenuHeader.text.setText(headerModel.getTitle());
        sideMenuHeader.text.setTextColor(headerModel.getTextColor());
        sideMenuHeader.image.setImageDrawable(headerModel.getIcon());

        // -1 means the model sets no size; any other value is applied in raw pixels.
        if (headerModel.getTextSize() != -1) {
            sideMenuHeader.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerModel.getTextSize());
        }

    }

    protected void addFeatureFlags(int featureFlags) {
        // Bits are only added, never cleared. Example: mask 1 with flags 4|32 becomes 37.
        featureMask = featureFlags | featureMask;
    }

    /**
     * @param featureFlag
     * @return true if the feature is found in the flag bit mask false otherwise
     */
    protected boolean hasFeature(int featureFlag) {
        // Every bit of the argument must be set. Example: mask 5 (1|4): hasFeature(4) is true,
        // hasFeature(6) is false because 5 & 6 = 4.
        return (featureMask & featureFlag) == featureFlag;
    }
    
    protected void startSplash(Bundle savedInstanceState, int features){
    	// Game helper type 1 unless a caller picks another.
    	startSplash(savedInstanceState, features, 1);
    }
    
    protected void startSplash(Bundle savedInstanceState, int features, int gameHelperClient){
    	// Passes the defaultFeatures field, which only initActivity assigns, so the first call
    	// passes 0.
    	initActivity(savedInstanceState, features, gameHelperClient, defaultFeatures);
    }
    
    protected void initActivity(Bundle savedInstanceState, int features, int gameHelperClient, int defaultFeatures) {
        // Activity.onCreate is called here instead of in onCreate, so every start path goes
        // through this method.
        super.onCreate(savedInstanceState);

        // Back presses are ignored until a branch below sets contentReady.
        contentReady = false;
        this.featureMask = features;
        this.defaultFeatures = defaultFeatures;
        splashHandler = new Handler();
        
        // Remote features are read now so the splash checks below see them.
        this.features = getPrefs().getInt("Feat", defaultFeatures);

        setGameHelperType(gameHelperClient);
        
        // Load app configs
        config = AppConfig.getInstance(getApplicationContext());

        // The splash layout becomes the real content view; subclass layouts are later inflated
        // into contentRoot by the setContentView overrides.
        super.setContentView(R.layout.splash_exa);
        contentRoot = findViewById(R.id.applib_activity_content);

        // React differently according if we are launching a the launcher main
        // activity or an auxiliary activity
        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {

            // Show splash and recom loaded later
            if (isSplashEnabled()) {

            	// Timeline with a splash ad: the image fades in over 300 ms, at 600 ms the splash
            	// ad loads and helpers, receiver and billing start, at 3000 ms finishSplash shows
            	// the ad dialog if one arrived, and at 3700 ms the content appears.
            	if (shouldShowSplashAd()) {
	
	                AlphaAnimation imageAlpha = new AlphaAnimation(0.0f, 1.0f);
	                imageAlpha.setDuration(300);
	                imageAlpha.setFillAfter(true);
	                findViewById(R.id.splash_image).startAnimation(imageAlpha);
	
	                splashHandler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        loadSplashAd(false);
	                        initGameHelperAndReceiver();
	                        checkPurchases();
	                    }
	                }, 600);
	
	                splashHandler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                        finishSplash();
	                    }
	                }, 3000);
	
            	} else {
            		// Without a splash ad the delayed tasks start when the animation ends, and
            		// helpers and purchases start after 300 ms.
            		AnimationSet splashAnimation = (AnimationSet) AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.splash_animation);
                    splashAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scheduleDelayedTasks();
                        }
                    });

                    findViewById(R.id.splash_image).startAnimation(splashAnimation);
            		
            		// Initialize Game Helper
            		splashHandler.postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                    	initGameHelperAndReceiver();
	                        checkPurchases();
	                    }
	                }, 300);

            	}

                // Shared by both splash branches: content shows and back presses work from 3700
                // ms.
                splashHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentRoot.setVisibility(View.VISIBLE);
                        contentReady = true;
                    }
                }, 3700);
            } else {
                if (shouldShowSplashAd()) {
                    // With dialog set to true, the FrontAppTask callback calls finishSplash as
                    // soon as it hands back a dialog.
                    loadSplashAd(true);
                } else {
                    // delayed tasks are scheduled in onPostResume
                    pendingAdsLoad = true;
                }
                
                contentRoot.setVisibility(View.VISIBLE);
                initGameHelperAndReceiver();

                contentReady = true;
            }
        } else {
            // If we are NOT starting the main launcher activity we want to show
            // the content immediately
            contentRoot.setVisibility(View.VISIBLE);
            initGameHelperAndReceiver();

            contentReady = true;

            // delayed tasks are scheduled in onPostResume
            pendingAdsLoad = true;
        }

        // Bit 2048 gates the premium analytics events, here and after purchases.
        if (hasFeature(2048)) {
            AnalyticsTracker t = AnalyticsTracker.getInstance(this);
            t.sendEvent("Premium", "Enter", "Entered", 1L);
        }
        
    }
    
	private void initGameHelperAndReceiver(){
		
		// The music resource is registered before soundActive is set, so onResume and focus
		// changes can start it.
		if (this instanceof BackgroundProvider) {
            ShareUtils.setBackgroundMusic(((BackgroundProvider) this).getBackgroundRes());
        }

        soundActive = true;
        
        // Init Game Helper
        if (this instanceof GameHelper.GameHelperListener) {
        	// The helper is created lazily and then gets the login state that onStop saved.
        	if (gameHelper == null) {
        		getGameHelper();
        	}
        	SharedPreferences prefs = getSharedPreferences("APPLIB_PREFS", MODE_PRIVATE);
        	gameHelper.setGooglePlusLoggedIn(prefs.getBoolean("GooglePlusLoggedIN", false));
        	gameHelper.setListener((GameHelper.GameHelperListener) this);
        }
        
        // Billing is initialised here, before checkPurchases runs on the splash paths, so the
        // clients exist when purchases are checked.
        if (hasFeature(4)) {
            initBilling();
        }

        // The same action strings that ActionReceiver maps to action types.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        intentFilter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
        intentFilter.addAction("SHARE_SELECTED");
        intentFilter.addAction("RATE_US_CLICKED");
        intentFilter.addAction("a4u_config_updated");
                

        actionReceiver = new ActionReceiver();

        // Registered as not exported, so broadcasts from other apps are not delivered to it;
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(this, actionReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        // Setup Sidemenu, locks the drawer if the feature is not enabled
        setupSideMenu();
        
	}

	/**
	 * Creates the billing client matching the store type
	 */
	protected void initBilling() {
		// 0 uses BillingHelper and 1 BillingService; any other store type leaves both null, so
		// later billing calls do nothing.
		switch (getStoreType()) {
			case 0:
				initBillingHelper();
				break;
			case 1:
				initBillingService();
				break;
		}
	}

	private void initBillingHelper() {
		billingHelper = new BillingHelper(this, getBillingKeys(), new BillingHelper.BillingListener() {
			@Override
			public void onConnecting() {
				// Shown while connecting and dismissed in onConnectionFinished.
				progressDialog = new ProgressDialog(BaseActivity.this);
				progressDialog.setMessage(getString(R.string.applib_alert_connecting_title));
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// Offline, the dialog is cancelled at once and the store page opens instead of
				// connecting.
				if (isOnline()) {
					billingHelper.connect();
				} else {
					progressDialog.cancel();
					openStorePage();
				}
			}

			@Override
			public void onProductLoaded(Product product) {
				// Each loaded product is routed by SKU to its hook; unknown SKUs are ignored.
				if (product.getProductId().equals(getBillingKeys().getAdblockId())) {
					onSubProduct(product);
				} else if (product.getProductId().equals(getBillingKeys().getPremiumId())) {
					onPaidProduct(product);
				} else if (product.getProductId().equals(getBillingKeys().getPremiumPromoId())) {
					onPromoProduct(product);
				}
			}

			@Override
			public void onPurchaseResult(String sku, boolean purchased) {
				// Each SKU sets its own stored flag and refreshes the banner, so a purchase
				// removes ads at once.
				if (sku.equals(getBillingKeys().getAdblockId())) {
					ShareUtils.setPremium(getApplicationContext(), purchased);
					refreshAds();
					if (purchased) {
						refreshShopItem();
					}
				} else if (sku.equals(getBillingKeys().getPremiumId())) {
					ShareUtils.setPaid(getApplicationContext(), purchased);
					refreshAds();
					if (purchased) {
						onPaidPurchased();
						if (hasFeature(2048)) {
							AnalyticsTracker.getInstance(BaseActivity.this).sendEvent("Premium", "PAID", "purchased", 1L);
						}
					}
				} else if (sku.equals(getBillingKeys().getPremiumPromoId())) {
					ShareUtils.setPaidPromo(getApplicationContext(), purchased);
					refreshAds();
					if (purchased) {
						onPaidPromoPurchased();
						if (hasFeature(2048)) {
							AnalyticsTracker.getInstance(BaseActivity.this).sendEvent("Premium", "PAID_PROMO", "purchased", 1L);
						}
					}
				}
			}

			@Override
			public void onConnectionFinished(boolean connected) {
				// The dialog only exists if onConnecting ran before.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void initBillingService() {
		billingService = BillingService.getInstance(this, 0);
	}
	
	private void connectBillingHelper(){
		if (billingHelper != null) {
            billingHelper.connect();
        }
	}
	
	private void startBillingServiceSetup(){
		if (billingService != null) {
        	billingService.startSetup(new OnSetupFinishedListener() {
				@Override
				public void onSetupFinished(int responseCode) {
					
					// load the purchased items
        	        if (!ShareUtils.isInventoryLoaded(getApplicationContext())) {
        	            String groupId = getGroupId();

        	            Date date = new Date();
        	            // Today is formatted as yyyyMMdd, the same form as the fixed start date of
        	            // the query window.
        	            String today_date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);

        	            billingService.queryInventory(groupId, 1, 15, "20130101", today_date,
        	                    new OnInventoryLoadedListener() {
        	                        @Override
        	                        public void onInventoryLoaded(BillingResult billingResult, ArrayList<ItemInfo> products) {
        	                            String itemId = getItemId();
        	                            if (billingResult.getResponseCode() == 0) {
        	                                for (ItemInfo info : products) {
        	                                    // Any owned item whose SKU equals getItemId marks
        	                                    // the user premium and removes the banner.
        	                                    if (info.getSku().equals(itemId)) {
        	                                        ShareUtils.setPremium(getApplicationContext(), true);
        	                                        refreshAds();
        	                                    }
        	                                }
        	                                ShareUtils.setInventoryLoaded(getApplicationContext(), true);
        	                            }
        	                        }
        	                    });

        	        }
				}
			});
        }
	}
		
	/**
	 * @return true if the splash ad feature is set and ads are enabled
	 */
	private boolean shouldShowSplashAd(){
		// Needs bit 512 of featureMask plus remote ads allowed and a non-premium user.
		return hasFeature(512) && isAdFeatureEnabled();
	}
	
	/**
	 * @return true if we need to load any sort of advertisement
	 */
	private boolean isAdFeatureEnabled(){
		// Remote bit 4 must be set and the user must not be premium.
		return (features & 4) == 4 && !isPremium();
	}
	
	private void scheduleDelayedTasks() {
    	// Runs 500 ms later on splashHandler.
    	splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if (hasFeature(64)) {
            		// Only store types 0 and 1 download the A4U config.
            		if (getStoreType() < 2) {
	                    // check for A4U config
	                    long a4uUpTime = ShareUtils.getPrefs(BaseActivity.this).getLong("a4uUptime", 0);
	                    long prefsUpDelay = getPrefs().getLong("UpdateDelay", 8640000L);
	                    // Due once UpdateDelay ms have passed since the last download; the default
	                    // 8640000 ms is 2.4 hours, and a missing timestamp of 0 makes it due at
	                    // once.
	                    boolean a4uReady = (System.currentTimeMillis() - a4uUpTime) > prefsUpDelay;
	
	                    if (a4uReady && isOnline()) {
	                        startA4UDownload();
	                        // The timestamp is written whenever a download was attempted online,
	                        // even if one was already running, so the next attempt waits a full
	                        // delay.
	                        SharedPreferences.Editor prefs = ShareUtils.getPrefs(BaseActivity.this).edit();
	                        prefs.putLong("a4uUptime", System.currentTimeMillis());
	                        prefs.apply();
	                    }
            		}
                }
    	    	
    	        // Recom is requested only when both masks allow it, the device is online and the
    	        // timeout has passed.
    	        if (isRecomEnabled()) {
    	        	if (isOnline() && shouldGenerateRecom()) {
    	        		startRecomService();
    	        	}
    	        }
            }
        }, 500);
	}
	
	/**
	 * @return true if it's the time to generate a new recommendation list
	 */
	private boolean shouldGenerateRecom(){
    	// Example with the default 86400000 ms timeout: a generation recorded 25 hours ago is due,
    	// one 23 hours ago is not.
    	return isRecomEnabled() && ((System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0)) > getRecomTimeout());
    }
	
	private void startRecomService(){
		SharedPreferences prefs = getPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously before the service starts, so an immediate second check
		// already sees the new time.
		editor.putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
	
		Intent intent = new Intent(BaseActivity.this, RecomService.class);
		startService(intent);
	}
	
	/**
	 * @return The value to use before a new recommendation list is going to be generated
	 */
	private long getRecomTimeout(){
		return getPrefs().getLong("AutoRecomTimeout", 86400000L);
	}

    /**
     * Convenience method to finish the splash and show the splash dialog
     */
    private void finishSplash() {
    	// With an ad dialog and a non-premium user the content stays under the dialog and the
    	// delayed tasks wait for its dismissal; otherwise the content shows and the tasks are
    	// scheduled at once.
    	if (splashDialog != null && !isPremium()) {
	        splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	        	@Override
	        	public void onDismiss(DialogInterface dialog) {
	        		View splashImage = findViewById(R.id.splash_image);
                    if (splashImage != null) {
                    	splashImage.clearAnimation();
                    	splashImage.setVisibility(View.GONE);

                    	scheduleDelayedTasks();
                    }
	        	}
			});

	        // Skipped while the activity is finishing; the reference is cleared only once shown,
	        // so the dialog is shown at most once.
	        if (!isFinishing()) {
	            splashDialog.show();
	            splashDialog = null;
	        }

	        View splashImage = findViewById(R.id.splash_image);
	        if (splashImage != null) {
	            splashImage.clearAnimation();
	        	((ImageView) splashImage).setImageDrawable(null);
	        }
    	} else {
    		contentRoot.setVisibility(View.VISIBLE);
    		
            View splashImage = findViewById(R.id.splash_image);
            if (splashImage != null) {
            	splashImage.clearAnimation();
            	splashImage.setVisibility(View.GONE);
            }
            
            scheduleDelayedTasks();
    	}
    }

    private void loadSplashAd(boolean dialog) {
        // Offline or premium clears any earlier dialog, so finishSplash takes the no-ad branch.
        if (!isOnline() || isPremium()) {
            splashDialog = null;
            return;
        }
        new FrontAppTask(this, dialog) {
            @Override
            public void showAppDialog(FrontAppDialog splashDialog, boolean dialog) {
            	// Stores the dialog for finishSplash; with dialog true it is shown now, otherwise
            	// it waits for the 3000 ms finishSplash call.
            	BaseActivity.this.splashDialog = splashDialog;
                if (dialog) {
                	finishSplash();
                }
            }
        }.execute();
    }

    protected void setGameHelperType(int gameType){
    	gameHelperType = gameType;
    }
    
    /**
     * A simple activity replacement of static {@link Log#w(String, String)}
     */
    protected static void logWarning(String warning) {
        Log.w("Applib BaseActivity ", "AppLib Warning: " + warning);
    }

    /**
     * @return the moreLink
     */
    protected String getMarketLink() {
        return config == null ? getString(R.string.applib_exa_marketlink) : config.getMarketLink();
    }

    /**
     * @return the cross promo link value
     */
    protected String getCrossPromoLink() {
        return config == null ? getString(R.string.applib_exa_marketlink) : config
                .getCrossPromoLink();
    }

    /**
     * @return the shared preferences of the library
     */
    protected SharedPreferences getPrefs() {
        // Cached after the first lookup through the application context.
        if (prefs == null) {
            prefs = ShareUtils.getPrefs(getApplicationContext());
        }
        return prefs;
    }

    /**
     * @return true if a second back press within 2 seconds is needed to leave
     */
    protected boolean isDoubleBackExitEnabled() {
        // Subclasses return true to require a second back press within 2000 ms.
        return false;
    }

    @Override
    public void setContentView(int resLayoutId) {
        // contentRoot is set in initActivity, so these overrides only work after it; inflating
        // into it keeps the surrounding splash layout.
        ViewGroup contentGroup = (ViewGroup) contentRoot;
        contentGroup.removeAllViewsInLayout();

        LayoutInflater inflater = this.getLayoutInflater();
        inflater.inflate(resLayoutId, contentGroup, true);

        // Banner setup runs after every layout change because the ad views belong to the new
        // layout.
        setupAdBanner();
    }


    @Override
    public void setContentView(View view) {
        ViewGroup contentGroup = (ViewGroup) contentRoot;
        contentGroup.removeAllViews();
        contentGroup.addView(view);

        setupAdBanner();

    }


    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup contentGroup = (ViewGroup) contentRoot;
        contentGroup.removeAllViews();
        contentGroup.addView(view, params);

        setupAdBanner();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs library setup with the new configuration.
        AppLibInit.init(getApplication(), newConfig);
    }


    protected void setupAdBanner() {

        if (!hasFeature(1)) {
            return;
        }

        // Online goes through refreshAds; offline the listener gets a failure with a fixed code
        // and only the fallback image is configured.
        if (isOnline()) {
            refreshAds();
        } else {
            if (adListener != null) {
                adListener.onAdFailedToLoad(8960);
            }


            adImage = findViewById(R.id.ad_image_exa);
            if (adImage != null) {
                adImage.setImageResource(getBannerImageRes());
                if (isPremium()) {
                    adImage.setVisibility(View.GONE);
                } else {
                    if (isBannerHidden()) {
                        adImage.setVisibility(View.GONE);
                    }
                }
                adImage.setOnClickListener(getAdClickListener());
            }
        }

    }

    private void pauseBannerInternal() {
        try {
            RelativeLayout layout = findViewById(R.id.ad_view_layout);
            // BannerView has only update, used for both pause and resume; AdView is paused.
            // Exceptions, such as a missing ad layout, are printed and ignored.
            if (layout.getChildCount() > 0) {
                if (layout.getChildAt(0) instanceof BannerView) {
                    ((BannerView) layout.getChildAt(0)).update();
                } else if (layout.getChildAt(0) instanceof AdView) {
                    ((AdView) layout.getChildAt(0)).pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumeBannerInternal() {
        try {
            RelativeLayout layout = findViewById(R.id.ad_view_layout);
            // Mirrors pauseBannerInternal, resuming an AdView instead of pausing it.
            if (layout.getChildCount() > 0) {
                if (layout.getChildAt(0) instanceof BannerView) {
                    ((BannerView) layout.getChildAt(0)).update();
                } else if (layout.getChildAt(0) instanceof AdView) {
                    ((AdView) layout.getChildAt(0)).resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************
     * CALLBACK METHODS
     */

    /**
     * Called when the user clicks on Share with Friends
     */
    protected void shareApp() {
        // Clearing soundActive makes onPause and onStop skip stopSound while the share screen is
        // open.
        soundActive = false;
        ShareUtils.showShareScreen(this, getAppName(), getGooglePlayLink(),
                getSamsungAppsLink(), getAppStoreLink(), getWindowsPhoneLink());
    }


    /**
     * Open Amazon / GooglePlay Shop
     */
    protected void openStorePage() {
        // Same sound handling as shareApp before the store opens.
        soundActive = false;
        ShareUtils.launchStore(this);
    }

    protected void onFacebookOpened() {
    }


    protected void buyPremium() {
        // Offline opens the store page, an existing premium user gets an info alert, otherwise the
        // purchase goes through the billing client of the store type; any other store type does
        // nothing.
        if (!isOnline()) {
            // Store Page
            openStorePage();
        } else if (ShareUtils.isPremium(getApplicationContext())) {

            AlertDialog alertPremium = new AlertDialog.Builder(this).create();
            alertPremium.setTitle(R.string.applib_billing_already_purchased_title);
            alertPremium.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
            alertPremium.show();

        } else {

            switch (getStoreType()) {
                case 1:
                    purchaseWithBillingService();
                    return;
                case 0:
                    purchaseWithBillingHelper();
            }
        }
    }

    private void purchaseWithBillingService() {
        if (billingService != null) {
            String groupId = getGroupId();
            String itemId = getItemId();
            Log.d("DUMP", "buying: \n groupID:" + groupId + " \nItemID:" + itemId);
            // Both ids must be non-empty before a payment starts.
            if (!groupId.equals("") && !itemId.equals("")) {
                billingService.startPayment(groupId, itemId, true, new OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(BillingResult billingResult, PurchaseInfo purchaseInfo) {
                        // Only response code 0 marks the user premium and removes the banner.
                        if (billingResult.getResponseCode() == 0) {
                            ShareUtils.setPremium(getApplicationContext(), true);
                            refreshAds();
                        }
                    }
                });
            }
        }
    }

    private void purchaseWithBillingHelper() {
        if (billingHelper != null) {
            billingHelper.purchase();
            // The helper is refreshed right after the purchase call.
            billingHelper.refresh();
        }
    }


    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Convenience method triggered in onStop()
     */
    protected void releaseBilling() {
        // Releases whichever client initBilling created for this store type.
        switch (getStoreType()) {
            case 1:
                disposeBillingService();
                return;
            case 0:
                releaseBillingHelper();
        }
    }

    private void releaseBillingHelper() {
        if (billingHelper != null) {
            billingHelper.release();
        }
    }

    private void disposeBillingService() {
        if (billingService != null) {
            billingService.dispose();
        }
    }


    protected String getAppName() {
        return config == null ? "Sample Studio" : config.getAppName();
    }

    // SIDE MENU AREA

    /**
     * Launches the A4U downloader if online and not already running
     *
     * @return If the downloader was started
     */
    protected boolean startA4UDownload() {
        // Skipped when offline or while a download is already running; the return value tells the
        // caller which.
        if (ShareUtils.isOnline(this) && !A4UDownloader.isRunning()) {
            new A4UDownloader(getStoreType()).execute(this);
            return true;
        }
        return false;
    }

    /**
     * @return if the exit dialog can be shown
     */
    private boolean canShowExitAd(){
    	// The exit dialog needs bit 32 and interstitials allowed for a non-premium user.
    	return hasFeature(32) && isInterstitialEnabled();
    }
    
    protected final boolean isPromoEnabled(){
    	// Needs bit 16 of featureMask and remote bit 64.
    	return hasFeature(16) && (features & 64) == 64;
    }

    /**
     * @return true: if the splash is enabled by developer and config
     */
	protected final boolean isSplashEnabled() {
		// Needs bit 256 of featureMask and remote bit 8.
		return hasFeature(256) && (features & 8) == 8;
	}

    /**
     * @return true: if recom is enabled by developer and config
     */
    protected final boolean isRecomEnabled(){
    	// Needs bit 128 of featureMask and remote bit 1.
    	return hasFeature(128) && (features & 1) == 1;
    }
    
    /**
     * @return true: if the interstitial is enabled by config and the user is not premium
     */
    protected final boolean isInterstitialEnabled() {
    	// Depends only on remote bit 2 and premium state, not on featureMask.
    	return (features & 2) == 2 && !isPremium();
    }
    
    protected boolean isOnline() {
        return ShareUtils.isOnline(getApplicationContext());
    }

    protected boolean isPremium() {
        return ShareUtils.isPremium(getApplicationContext());
    }

    /**
     * Logs the message if debug logging is enabled
     */
    protected void logDebug(String msg) {
        if (debugLog) {
            Log.d("Applib BaseActivity ", msg);
        }
    }

    /**
     * Forwards the result to the alert action callback, the game helper and the billing helper
     *
     * @param requestCode default request code
     * @param resultCode  result code
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 986:
            case 987:
                // Request codes 986 and 987 are passed on as the type, with RESULT_OK meaning
                // confirmed.
                onAlertAction(requestCode, resultCode == Activity.RESULT_OK);
                break;
        }

        // Every result also reaches the game helper, whatever its request code.
        if (gameHelper != null) {
            gameHelper.onActivityResult(requestCode, resultCode, data);
        }

        // Only the store type 0 helper gets results, and only when data is present.
        if (getStoreType() == 0) {
            if (billingHelper != null && data != null) {
                billingHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Closes the drawer, shows the exit dialog or asks for a second back press
     * before leaving
     */
    @Override
    public void onBackPressed() {
        // Order: close an open drawer, else offer the exit dialog, else leave at once or ask for a
        // second press. Example with double exit on: a press at t=0 shows the toast, one at t=1500
        // leaves, one at t=2500 shows the toast again.
        if (contentReady) {
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                closeDrawer();
            } else if (canShowExitAd()) {
                new ExitDialog(this) {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                }.show();
            } else if (!isDoubleBackExitEnabled() || System.currentTimeMillis() - lastBackPress < 2000) {
                super.onBackPressed();
            } else {
                lastBackPress = System.currentTimeMillis();
                // The time of this press starts the 2000 ms window for the next one.
                showToast(getString(R.string.back_press_again), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * create a Toast
     *
     * @param text     the text
     * @param duration the duration
     */
    protected void showToast(String text, int duration) {
        Toast.makeText(this, text, duration).show();
    }

    /**
     * Refreshes the remove ads side menu item
     */
    protected void refreshShopItem() {
        // 1100 is the remove-ads item id used in createSideMenuItems.
        refreshSideMenuItem(1100);
    }

    protected void onPaidProduct(Product product) {

    }

    protected void onSubProduct(Product product) {

    }


    protected void onPromoProduct(Product product) {

    }

    /**
     * Action taken after the paid version has been purchased. You can override
     * this in your app to attempt to disable ads etc
     */
    protected void onPaidPurchased() {

    }


    protected void onPaidPromoPurchased() {

    }

    /**
     * Callback for the Facebook button
     */
    protected void openFacebook() {
        if (isOnline()) {
            // Offline, the store page opens instead and soundActive is cleared.
            Intent launchFBIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.applib_exa_fblink)));
            startActivity(launchFBIntent);
            onFacebookOpened();
        } else {
            soundActive = false;
            openStorePage();
        }

    }

    protected void onRateUsClicked() {

    }

    protected void onShareSelected() {

    }


    /**
     * Shows the rate us screen
     */
    protected void showRateUsDialog() {
        // Uses getAppLabel, the manifest label, rather than getAppName from the config.
        ShareUtils.showRateUs(this, getAppLabel(), getMarketLink(),
                getGooglePlayLink(), getHelpEmail());
    }

    /**
     * Sets up the plus one buttons found in the view hierarchy
     *
     * @param view   the root of the hierarchy
     * @param online true to use the online PlusOneButton, false for the offline button
     * @return true if a plus one layout was found
     */
    protected boolean applyPlusOneButtons(View view, boolean online) {
        // Depth-first search: a matching RelativeLayout is handled and not searched further; any
        // other ViewGroup reports true if any child matched.
        if (view.getId() == R.id.googleplusonehelperlayout && view instanceof RelativeLayout) {
            RelativeLayout layout = (RelativeLayout) view;
            if (online) {
                PlusOneButton plusOneButton;
                // Reuses a PlusOneButton already at child index 1, otherwise creates and adds one;
                // a failure leaves it null or unattached.
                if (layout.getChildCount() > 1 && layout.getChildAt(1) instanceof PlusOneButton) {
                    plusOneButton = (PlusOneButton) layout.getChildAt(1);
                } else {
                    try {
                        plusOneButton = new PlusOneButton(this);
                    } catch (Exception e) {
                        plusOneButton = null;
                    }
                    if (plusOneButton != null) {
                        try {
                            layout.addView(plusOneButton);
                        } catch (Exception e) {
                        }
                    }
                }
                if (plusOneButton != null) {
                    // Initialisation is posted to the UI thread through PlusOneRunnable.
                    runOnUiThread(new PlusOneRunnable(plusOneButton));
                }
            } else {
                Button offlineButton = view.findViewById(R.id.plusOne);
                offlineButton.setVisibility(View.VISIBLE);
                // online is the caller's choice of button, while the background follows the
                // current connectivity.
                offlineButton.setBackgroundResource(isOnline() ? R.drawable.plus_one_normal : R.drawable.plus_one_gray);
                offlineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOnline()) {
                            Intent launchGooglePlusIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getGplusLink()));
                            startActivity(launchGooglePlusIntent);
                        } else {
                            openStorePage();
                        }
                    }
                });
            }
            return true;
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int childCount = group.getChildCount();
            boolean found = false;
            // Every child is visited even after a match, so all plus-one layouts in the tree are
            // set up.
            for (int i = 0; i < childCount; i++) {
                if (applyPlusOneButtons(group.getChildAt(i), online)) {
                    found = true;
                }
            }
            return found;
        }
        return false;
    }

    /**
     * Open / launch the "otherApps" page of Amazon or Google Play
     */
    protected void openOtherApps() {
    	if (ShareUtils.isOnline(getApplicationContext())) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getCrossPromoLink()));
            try {
                startActivity(browserIntent);
            } catch (Exception ex) {
                // Concatenating with an empty string turns a null message into text, so contains
                // does not throw; substrings of the message pick one of three failure texts.
                String toCheck = "" + ex.getMessage();
                AlertDialog.Builder aboutDialog = new AlertDialog.Builder(this);
                String message = getString((toCheck).contains("samsungapps") ? R.string.other_apps_failed_samsung : (toCheck.contains("amzn://") ? R.string.other_apps_failed_amazon : R.string.other_apps_failed_gplay));
                aboutDialog.setMessage(message);
                aboutDialog.setTitle(R.string.other_apps_failed_title);
                aboutDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                aboutDialog.setCancelable(false);
                aboutDialog.show();
            }
        } else {
            // Offline goes straight to the store launch.
            ShareUtils.launchStore(this);
        }

    }

    /**
     * RefreshItem if Adapter has not been initialized just ignore wont be set
     */
    protected void refreshSideMenuItem(int sideMenuItemId) {
        if (sideMenuAdapter != null) {
            sideMenuAdapter.refreshItem(sideMenuItemId);
        }
    }

    /**
     * Shows the fullscreen loader dialog unless it is already showing
     */
    protected void showLoader() {
        // Only one loader is shown at a time; a second call while it is showing does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The transparent background leaves only the loader layout visible over the screen.
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so it stays until dismissLoader runs from an ad callback or the timeout.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.loader_layout);
        loadingDialog.show();
    }

    /**
     * Checks the purchases with the billing client matching the store type
     */
    protected void checkPurchases() {
        if (isOnline()) {
            // Store type 0 connects the helper, 1 runs the service setup and inventory query;
            // other types do nothing.
            switch (getStoreType()) {
                case 0:
                    connectBillingHelper();
                    break;
                case 1:
                    startBillingServiceSetup();
                    break;
            }
        }
    }


    /**
     * @return the app label, or the non localized label if no label resource is set
     */
    public String getAppLabel() {
        ApplicationInfo appInfo = getApplicationInfo();
        int stringId = appInfo.labelRes;
        // labelRes 0 means the manifest holds a literal label instead of a string resource.
        return stringId == 0 ? appInfo.nonLocalizedLabel.toString() : getString(stringId);
    }

    /**
     * Convenience override to provide special types of adClickListener in case
     * of needed extra
     */
    protected View.OnClickListener getAdClickListener() {

        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // No banner loaded: online opens the cross-promo link, offline launches the store.
                // Banner loaded: online does nothing, offline clears soundActive and launches the
                // store.
                if (!adLoaded) {
                    if (ShareUtils.isOnline(getApplicationContext())) {

                        Intent launchStoreIntent = new Intent();
                        launchStoreIntent.setAction(Intent.ACTION_VIEW);
                        launchStoreIntent.setData(Uri.parse(getCrossPromoLink()));
                        startActivity(launchStoreIntent);
                        return;
                    }
                    // redirect the user to the Amazon/GooglePlay store page of the
                    // app
                    ShareUtils.launchStore(BaseActivity.this);
                } else {
                    if(ShareUtils.isOnline(getApplicationContext())) {
                        return;
                    }

                    soundActive = false;
                    // redirect the user to the Amazon/GooglePlay store page of the
                    // app
                    ShareUtils.launchStore(BaseActivity.this);
                }

            }

        };

    }

    public GameHelper getGameHelper() {
    	// The helper is created lazily and only for activities implementing GameHelperListener,
    	// with this class's debug setting.
    	if (this instanceof GameHelper.GameHelperListener) {
    		if (gameHelper == null) {
    			gameHelper = new GameHelper(this, gameHelperType);
    			gameHelper.setDebugLog(debugLog);
            }
            return gameHelper;
    	} else {
    		// Callers must handle the null returned here.
    		logWarning("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
    	}
        return null;
    }
    
    /**
     * @return AdConfig object that grants provisions for external banner
     */
    protected A4UAd getBannerConfig() {
        // Without config, a default descriptor is built from fixed strings and the current
        // adTimeout.
        return config == null ? new A4UAd("AM", "BN", "0", adTimeout) : config.getBannerAd();
    }

    /**
     * @return The image to show instead of the banner
     */
    protected int getBannerImageRes() {
        // The drawable shown in place of the banner; with no config the bundled banner image.
        return config == null ? R.drawable.banner : config.getBannerLayout();
    }

    /**
     * @return AdConfig object that grants provisions for external interstitial
     */
    protected A4UAd getInterstitialConfig() {
        // Without config, a default descriptor is built the same way as for the banner.
        return config == null ? new A4UAd("AM", "IN", "0", adTimeout) : config.getInterstitialAd();
    }

    /**
     * @return the store type, 0 by default
     */
    protected byte getStoreType() {
        // 0 without config, which selects BillingHelper and allows the A4U download.
        return config == null ? (byte) 0 : config.getStoreType();
    }

    /**
     * @return the decor view of the window
     */
    protected View getRootView() {
        // The decor view is the root that applyPlusOneButtons searches.
        return getWindow().getDecorView();
    }
}
