// Stand-in for Facebook Audience Network com.facebook.ads.InterstitialAd:
// the network can't be reached here: every load answers error 1001 (no fill) on the main
// looper (1000, network error, without a connection), so there is never an ad to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final Context context;
    private final String placementId;
    private InterstitialAdListener adListener;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(InterstitialAd.this, AdError.forLoad(context));
                }
            }
        });
    }

    /**
     * Always false; Audience Network shows a loaded ad and returns true.
     */
    public boolean show() {
        Log.w("facebook ads", "Interstitial not loaded: " + placementId);
        return false;
    }
}
