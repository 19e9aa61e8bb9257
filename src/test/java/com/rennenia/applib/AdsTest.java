/*
 * Drives ResultActivity and MainActivity under Robolectric to check how banners, interstitials,
 * the custom ad network's splash screen and Google Analytics hits respond to premium state, lost
 * connectivity and ad failures. Each test builds a fresh activity, then drains the main looper
 * with idle so that posted callbacks run before the asserts read view visibility, child counts,
 * the next started activity or tracker hits. Premium state and connectivity are set before the
 * activity is built, because the tests expect them to take effect during setup. Two ResultActivity
 * subclasses each override one hook to steer the banner path or the interstitial path.
 */
package com.rennenia.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.quatavan.giveakiss.R;
import com.quatavan.giveakiss.activity.MainActivity;
import com.quatavan.giveakiss.activity.ResultActivity;
import com.rennenia.applib.a4u.A4UAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ads.sdk.AdSize;
import app.images.AdConfig;
import app.images.AdSettings;
import app.splash.SplashError;
import app.splash.SplashListener;
import app.splash.SplashScreen;

import app.config.ShareUtils;

/** J18 banners and interstitials through the ad stand-ins (no fill), the custom network's splash, J19 analytics hits. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Robolectric's application; every helper uses it for system services, preferences and tracker
     * lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The result screen with its banner the other way round: the fallback image may show */
    public static class ShownBannerResult extends ResultActivity {
        /**
         * Returning false lets the no-fill test expect the fallback image VISIBLE here, where the
         * plain ResultActivity keeps it GONE.
         */
        @Override
        protected boolean isBannerHidden() {
            return false;
        }
    }

    /** The result screen with a stored "VM" interstitial: the custom network through SplashScreen */
    public static class CustomNetworkResult extends ResultActivity {
        /**
         * The last argument, 10000, is the span that customNetworkInterstitialFailureOpensNextTest
         * later advances the looper by, to show that no second start follows.
         */
        @Override
        protected A4UAd getInterstitialConfig() {
            return new A4UAd("VM", "IN", "vm-publisher-key", 10000);
        }
    }

    /** The custom network's splash screen with its web view at hand */
    static class Splash extends SplashScreen {
        /**
         * Builds from a ready AdConfig rather than from the publisher key that the public
         * constructor in customNetworkSplashScreenFailures takes.
         */
        Splash(Context context, AdConfig config, SplashListener listener) {
            super(context, config, listener, false);
        }

        /**
         * Hands out the webView field that SplashScreen gives subclasses, so the test can reach
         * its WebViewClient through the Robolectric shadow.
         */
        WebView web() {
            return webView;
        }
    }

    /**
     * Runs every task already queued on the paused main looper; Robolectric does not run posted
     * callbacks by itself, so asserts that follow a setup or a click need this call first.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * With no active network info, ConnectivityManager reports no connection to activities built
     * afterwards; Robolectric resets this between tests.
     */
    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Starts the result screen as a single test (COUPLE_TEST false) with the three values 40, 50
     * and 60, runs create, start and resume through setup, then drains the looper so that ad
     * callbacks posted during setup have run.
     */
    private <T extends ResultActivity> T result(Class<T> type) {
        Intent intent = new Intent(app, type).putExtra("COUPLE_TEST", false).putExtra("RESULT", new int[]{40, 50, 60});
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static int visibility(ResultActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static ViewGroup group(ResultActivity a, int id) {
        return (ViewGroup) a.findViewById(id);
    }

    /**
     * Takes the next activity started by a, or null if there is none; each call consumes one,
     * which lets the interstitial test expect null after it has read the first start.
     */
    private static Intent next(ResultActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The next-test path is recognised by an intent to MainActivity with NEXT_TEST true; an intent
     * with no component throws NullPointerException here and fails the test.
     */
    private static void assertNextTest(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("NEXT_TEST", false));
    }

    @Test
    public void facebookNoFillHidesItsBannerAndAdMobFailureLeavesTheFallbackImage() {
        ResultActivity r = result(ResultActivity.class);
        // With no fill the first banner's container is left INVISIBLE and AdMob is tried next,
        // which adds exactly one AdView to ad_view_layout.
        assertEquals(View.INVISIBLE, visibility(r, R.id.banner_container));
        ViewGroup adMob = group(r, R.id.ad_view_layout);
        assertEquals(1, adMob.getChildCount());
        assertTrue(adMob.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // the result screen hides the fallback image, a screen that doesn't shows it once AdMob fails
        assertEquals(View.GONE, visibility(r, R.id.ad_image_exa));
        assertEquals(View.VISIBLE, visibility(result(ShownBannerResult.class), R.id.ad_image_exa));
    }

    @Test
    public void bannerBranchesPremiumAndOffline() {
        // Premium is stored before the screen is built, so no banner is added at all: both
        // containers stay empty and the fallback image is GONE.
        ShareUtils.setPremium(app, true);
        ResultActivity premium = result(ResultActivity.class);
        assertEquals(View.INVISIBLE, visibility(premium, R.id.banner_container));
        assertEquals(0, group(premium, R.id.banner_container).getChildCount());
        assertEquals(0, group(premium, R.id.ad_view_layout).getChildCount());
        assertEquals(View.GONE, visibility(premium, R.id.ad_image_exa));

        // offline Facebook answers a network error, not 1001: its banner stays and AdMob is not tried
        ShareUtils.setPremium(app, false);
        goOffline();
        ResultActivity offline = result(ResultActivity.class);
        assertEquals(View.VISIBLE, visibility(offline, R.id.banner_container));
        assertEquals(1, group(offline, R.id.banner_container).getChildCount());
        assertEquals(0, group(offline, R.id.ad_view_layout).getChildCount());
    }

    @Test
    public void customNetworkInterstitialFailureOpensNextTest() throws InterruptedException {
        // The stored custom-network interstitial sends the next-test button through that network,
        // and the loader view must show while it waits for the answer.
        ResultActivity r = result(CustomNetworkResult.class);
        r.findViewById(R.id.layout_result_nextTestButton).performClick();
        assertEquals(View.VISIBLE, visibility(r, R.id.loader_view));
        // the custom network is asked, and answers, on its own thread
        for (int i = 0; i < 500 && !r.isFinishing(); i++) {
            // Up to 500 rounds of 10 ms, about five seconds: the sleep gives the network's thread
            // time to post its answer, idle then runs it on the main looper, and the loop stops as
            // soon as the activity is finishing.
            Thread.sleep(10);
            idle();
        }
        assertTrue(r.isFinishing());
        assertNextTest(next(r));
        // the ad timeout passes: the failure was reported once, no second start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertNull(next(r));
    }

    @Test
    public void customNetworkSplashScreenFailures() throws InterruptedException {
        // A bare Activity is enough as the context that hosts the splash screen.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The polling loops below never idle the main looper, so errors reach the listener from
        // another thread; copy-on-write lists let the test thread read them while they are
        // appended, without ConcurrentModificationException.
        List<SplashError> errors = new CopyOnWriteArrayList<>();
        List<SplashScreen> ready = new CopyOnWriteArrayList<>();
        SplashListener listener = new SplashListener() {
            @Override
            public void onReady(SplashScreen splashScreen) {
                ready.add(splashScreen);
            }

            @Override
            public void onError(SplashScreen splashScreen, SplashError error) {
                errors.add(error);
            }
        };
        // nothing to show before the network answered
        new SplashScreen(a, "vm-publisher-key", listener, false, false, false).show();

        // a given config is kept, and an answer without an ad lets the next request through
        Splash splash = new Splash(a, new AdConfig(a, new AdSettings("vm-publisher-key", new AdSize(0, 0),
                false, false, false, false)), listener);
        // Round n waits up to five seconds for the n-th error, then requires that exactly one new
        // error, RECEIVED_DATA_IS_INCORRECT, has arrived; for n = 2, subList(1, size) must hold
        // that one element, so an extra error or a different one fails the test.
        for (int n = 1; n <= 2; n++) {
            splash.requestAd();
            for (int i = 0; i < 500 && errors.size() < n; i++) {
                Thread.sleep(10);
            }
            assertEquals(List.of(SplashError.RECEIVED_DATA_IS_INCORRECT), errors.subList(n - 1, errors.size()));
        }

        // a page that fails to load is not ready; its retry after the splash is closed does nothing
        WebViewClient client = shadowOf(splash.web()).getWebViewClient();
        // The error is reported before onPageFinished, so the finish is seen for a page already
        // marked as failed, and ready must then stay empty.
        client.onReceivedError(splash.web(), WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://ads.example/");
        client.onPageFinished(splash.web(), "https://ads.example/");
        assertTrue(ready.isEmpty());
        splash.dismiss();
        // Runs 30 seconds of delayed main-looper work after dismiss so that a pending retry fires
        // against the closed splash; the test passes when that raises nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    }

    @Test
    public void nextTestSkipsTheInterstitialWhenPremiumOrOffline() {
        // Premium skips the interstitial: the loader stays GONE and MainActivity with NEXT_TEST is
        // started at once, with no idle needed after the click.
        ShareUtils.setPremium(app, true);
        ResultActivity premium = result(ResultActivity.class);
        premium.findViewById(R.id.layout_result_nextTestButton).performClick();
        assertEquals(View.GONE, visibility(premium, R.id.loader_view));
        assertNextTest(next(premium));

        ShareUtils.setPremium(app, false);
        goOffline();
        ResultActivity offline = result(ResultActivity.class);
        offline.findViewById(R.id.layout_result_nextTestButton).performClick();
        assertEquals(View.GONE, visibility(offline, R.id.loader_view));
        assertNextTest(next(offline));
    }

    /**
     * Collects, from every tracker of the shared GoogleAnalytics instance, the hits whose &tid
     * parameter equals trackingId, in the order the trackers and their getHits lists give them, so
     * the two app trackers can be checked separately.
     */
    private List<Map<String, String>> hits(String trackingId) {
        List<Map<String, String>> hits = new ArrayList<>();
        for (Tracker t : GoogleAnalytics.getInstance(app).getTrackers()) {
            for (Map<String, String> hit : t.getHits()) {
                if (trackingId.equals(hit.get("&tid"))) {
                    hits.add(hit);
                }
            }
        }
        return hits;
    }

    private static Map<String, String> last(List<Map<String, String>> hits) {
        // Throws IndexOutOfBoundsException on an empty list, which fails the test when a tracker
        // sent nothing.
        return hits.get(hits.size() - 1);
    }

    @Test
    public void mainActivityStartSendsItsScreenToBothTrackers() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity.class);
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // The expected app version joins versionName and the applib_version integer with a dot;
        // for example, 1.2 and 7 give 1.2.7.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName
                + "." + app.getResources().getInteger(R.integer.applib_version);
        // Both tracking IDs must have, as their latest hit, a screenview named MainActivity that
        // carries that version.
        for (int tracker : new int[]{R.string.ga_trackingId, R.string.global_tracker}) {
            Map<String, String> hit = last(hits(app.getString(tracker)));
            assertEquals("screenview", hit.get("&t"));
            assertEquals("MainActivity", hit.get("&cd"));
            assertEquals(version, hit.get("&av"));
        }
    }

    @Test
    public void turningAnalyticsOffSendsAnEventWithItsFields() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The preference is switched off before pause and stop, and the asserts then read the OFF
        // event as the latest hit of each of the two trackers.
        ShareUtils.saveBoolean(app, "ANALYTICS_ENABLED", false);
        main.pause().stop();
        for (int tracker : new int[]{R.string.ga_trackingId, R.string.global_tracker}) {
            Map<String, String> event = last(hits(app.getString(tracker)));
            assertEquals("event", event.get("&t"));
            assertEquals("ui_action", event.get("&ec"));
            assertEquals("AnalyticsOFF", event.get("&ea"));
            assertEquals("TurnedOFF", event.get("&el"));
            assertEquals("0", event.get("&ev"));
        }
    }
}
