// Stand-in for Facebook Audience Network com.facebook.ads.Ad (obfuscated names as the app calls them): an ad unit.
package com.facebook.ads;

public interface Ad {
}
