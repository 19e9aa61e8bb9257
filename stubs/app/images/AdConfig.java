// Stand-in for the custom ad network SDK's app.images.AdConfig: the ad the network serves for a request. The network
// can't be reached here, so the constructor gets no ad: nothing to show on the web (webEnabled false), a well-formed
// answer (answerInvalid false) that holds no ad, no type, page or unit.
package app.images;

import android.content.Context;
import android.util.Log;

public class AdConfig {

    public static final int TYPE_BANNER = 0;
    public static final int TYPE_INTERSTITIAL = 1;

    public boolean webEnabled;
    public boolean answerInvalid;

    private final boolean logging;
    private int type = -1;
    private String adId;
    private String pageUrl;
    private String hitUrl;
    private String interstitialUnitId;
    private boolean closeButtonEnabled = true;
    private int durationSeconds = -1;

    /** Asks the network for an ad (blocking: call it off the main thread) */
    public AdConfig(Context context, AdSettings settings) {
        logging = settings.isDebug();
        webEnabled = false;
        answerInvalid = false;
        if (logging) {
            Log.i("AdConfig", "No ad served for " + settings.getApiKey());
        }
    }

    public String getAdId() {
        return adId;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getHitUrl() {
        return hitUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isLoggingEnabled() {
        return logging;
    }

    public boolean isCloseButtonEnabled() {
        return closeButtonEnabled;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
    }
}
