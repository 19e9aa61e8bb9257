// Stand-in for Facebook Audience Network com.facebook.ads.AdListener (obfuscated names as the app calls them):
// a loaded, b clicked, e logging impression, onError.
package com.facebook.ads;

public interface AdListener {

    void a(Ad ad);

    void b(Ad ad);

    void e(Ad ad);

    void onError(Ad ad, AdError adError);
}
