// Stand-in for Facebook Audience Network com.facebook.ads.AdSize (obfuscated names as the app calls them):
// e = BANNER_HEIGHT_50, f = BANNER_HEIGHT_90 (width -1 = match parent).
package com.facebook.ads;

public class AdSize {

    public static final AdSize e = new AdSize(-1, 50);
    public static final AdSize f = new AdSize(-1, 90);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
