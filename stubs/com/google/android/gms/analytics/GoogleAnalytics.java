// Stand-in for Google Analytics (com.google.android.gms.analytics.GoogleAnalytics): there is no analytics service here;
// it hands out Trackers that keep (and log) the hits they are sent, and remembers them so their hits can be read back.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** The trackers made so far, oldest first */
    public synchronized List<Tracker> getTrackers() {
        return new ArrayList<>(trackers);
    }
}
