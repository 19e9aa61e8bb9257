// Stand-in for Facebook Audience Network com.facebook.ads.InterstitialAdListener (obfuscated names as the app calls
// them): c displayed, d dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void c(Ad ad);

    void d(Ad ad);
}
