// Stand-in for Facebook Audience Network com.facebook.ads.AdError:
// an error code and its message.
package com.facebook.ads;

import android.content.Context;

import app.config.ShareUtils;

public class AdError {

    public static final int NETWORK_ERROR_CODE = 1000;
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NETWORK_ERROR = new AdError(NETWORK_ERROR_CODE, "Network Error");
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    /** What a load answers here: without a connection a network error, else no fill (no ad server to reach) */
    static AdError forLoad(Context context) {
        return ShareUtils.isOnline(context) ? NO_FILL : NETWORK_ERROR;
    }
}
