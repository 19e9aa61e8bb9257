// Stand-in for the custom ad network SDK's app.ads.sdk.AdSize: the requested ad size (0, 0 = any).
package app.ads.sdk;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
