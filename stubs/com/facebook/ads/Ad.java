// Stand-in for Facebook Audience Network com.facebook.ads.Ad: an ad unit.
package com.facebook.ads;

public interface Ad {
}
