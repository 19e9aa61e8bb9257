/*
 * Sends screen views and events to Google Analytics through trackers that are created lazily and
 * held by one shared instance. The constructor reads the tracker ids from string resources looked
 * up by name, and falls back to a bundled global id. It also builds a version string from the
 * package versionName plus a library version integer. getTracker creates each tracker on first
 * request and caches it in the map. trackScreen and sendEvent send the same hit to both the app
 * and global trackers, while sendRecommendationEvent uses only the recommendation tracker.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.IntegerRes;
import app.StringRes;

import java.util.HashMap;

public class AnalyticsTracker {

    /**
     * Keys of the tracker cache; getTracker builds no tracker for ECOMMERCE_TRACKER.
     */
    public static enum TrackerType {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
        RECOM_TRACKER;
    };

    private Context context;
    /**
     * Filled only by getTracker; a key may map to null, which callers see as "no tracker".
     */
    HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    private String appTrackerId;
    private String recomTrackerId = "UA-XXXXXXXX-XX";
    private String globalTrackerId;
    /**
     * Kept if the package lookup fails, and still gets the library suffix, giving e.g.
     * "unknown.5".
     */
    private String appVersion = "unknown";

    private static AnalyticsTracker instance;


    /**
     * The context from the first call is kept for the life of the instance; contexts passed later
     * are ignored.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    public static void reportMissingString(String name, String description) {
        logError(description + " not found. Please add <string name=\"" + name + "\">YOUR VALUE<string> into \"analytics.xml\" in your resources or override method");
    }

    public static void logError(String msg) {
        Log.e("Analytics Tracker", "AppLib Error: " + msg);
    }

    /**
     * getIdentifier returns 0 for a missing name, and getString(0) then throws NotFoundException,
     * which is caught here and turned into "". reportError=false suppresses the log for optional
     * entries.
     */
    private String getConfigString(Context context, String name, String description, boolean reportError) {
        try {
            return context
                    .getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            if (reportError) {
                reportMissingString(name, description);
            }
            return "";
        }
    }

    public AnalyticsTracker(Context context) {
        this.appTrackerId = getConfigString(context, "ga_trackingId", "analytics tracking identificator", true);
        this.globalTrackerId = getConfigString(context, "applib_global_tracker", "global tracker not overwriten - using default", false);
        // An empty or one-character value counts as unset, so the bundled global id is used.
        if (globalTrackerId.length() < 2) {
            globalTrackerId = context.getString(StringRes.global_tracker);
        }
        this.context = context;
        try {
            appVersion = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: versionName "2.1" and applib_version 5 give "2.1.5".
        appVersion = appVersion + "."+ this.context.getResources().getInteger(IntegerRes.applib_version);
    }

    /**
     * Synchronized so that concurrent callers cannot both miss the cache and create two trackers
     * of one type.
     */
    synchronized Tracker getTracker(TrackerType trackerType) {
        if (context == null) {
            return null;
        }
        // Once a type is cached, even as null, it is returned as is and never rebuilt.
        if (!trackers.containsKey(trackerType)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t = null;
            switch (trackerType) {
                case APP_TRACKER:
                    t = analytics.newTracker(appTrackerId);
                    t.setAppVersion(appVersion);
                    // Advertising id collection is enabled for the app and global trackers but not
                    // for the recommendation tracker.
                    t.enableAdvertisingIdCollection(true);
                    break;
                case GLOBAL_TRACKER:
                    t = analytics.newTracker(globalTrackerId);
                    t.setAppVersion(appVersion);
                    t.enableAdvertisingIdCollection(true);
                    break;
                case RECOM_TRACKER:
                    t = analytics.newTracker(recomTrackerId);
                    t.setAppVersion(appVersion);
                    break;
                // Leaves t null, so null is cached and every later request for this type returns
                // null.
                case ECOMMERCE_TRACKER:
                    break;
            }
            trackers.put(trackerType, t);

        }
        return trackers.get(trackerType);
    }

    public void trackActivity(Activity activity) {

        // The screen name is the simple class name, e.g. "MainActivity".
        trackScreen(activity.getClass().getSimpleName());

    }

    public void trackScreen(String screen) {
        Tracker t = getTracker(TrackerType.APP_TRACKER);
        Tracker gt = getTracker(TrackerType.GLOBAL_TRACKER);
        if (t != null) {
            t.setScreenName(screen);
            t.send(new HitBuilders.AppViewBuilder().build());
            // The screen name set on a tracker persists, so it is cleared here to keep later hits
            // from this tracker from carrying it.
            t.setScreenName(null);


        }
        if (gt != null) {
            gt.setScreenName(screen);
            gt.send(new HitBuilders.AppViewBuilder().build());
            gt.setScreenName(null);
        }
    }

    public void sendRecommendationEvent(int method, String action, String label, long value) {

        Tracker t = getTracker(TrackerType.RECOM_TRACKER);
        if (t != null) {
            HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();
            // Example: method 3 gives the category "Method 3".
            eb.setCategory("Method " + method).setAction(action).setLabel(label).setValue(value);
            t.send(eb.build());
        }

    }

    public void sendEvent(String eventCategory, String eventAction, String eventLabel, long eventValue) {
        Tracker t = getTracker(TrackerType.APP_TRACKER);
        Tracker gt = getTracker(TrackerType.GLOBAL_TRACKER);
        if (t != null) {
            // Each tracker gets its own builder and hit; only trackers that exist receive the
            // event.
            HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();
            eb.setCategory(eventCategory).setAction(eventAction).setLabel(eventLabel).setValue(eventValue);

            t.send(eb.build());
        }
        if (gt != null) {
            HitBuilders.EventBuilder eb = new HitBuilders.EventBuilder();
            eb.setCategory(eventCategory).setAction(eventAction).setLabel(eventLabel).setValue(eventValue);
            gt.send(eb.build());
        }

    }
}
