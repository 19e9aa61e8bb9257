// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdView: a banner view; the ad server can't be
// reached here, so every load answers "no fill" (onAdFailedToLoad(ERROR_CODE_NO_FILL), or ERROR_CODE_NETWORK_ERROR
// without a connection) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.errorFor(getContext()));
                }
            }
        });
    }

    /** No ad is shown, so there is no refresh to pause */
    public void pause() {
    }

    public void resume() {
    }
}
