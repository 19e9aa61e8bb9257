// Stand-in for Google Mobile Ads (AdMob) com.google.android.gms.ads.AdRequest: an ad request with its test devices.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.config.ShareUtils;

public final class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    /** AdMob's error code for "the request succeeded but no ad was returned" */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;

    private AdRequest(Builder builder) {
        testDevices = Collections.unmodifiableSet(new HashSet<>(builder.testDevices));
    }

    /** What a load answers here: without a connection a network error, else no fill (no ad server to reach) */
    static int errorFor(Context context) {
        return ShareUtils.isOnline(context) ? ERROR_CODE_NO_FILL : ERROR_CODE_NETWORK_ERROR;
    }

    public static final class Builder {

        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
