// Stand-in for the custom ad network SDK's lib.ads.network.BannerSize: a banner's width and height in pixels.
package lib.ads.network;

public class BannerSize {

    private final int width;
    private final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
