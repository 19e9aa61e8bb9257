// Stand-in for the custom ad network SDK's lib.ads.network.BannerView: a banner view of the given size. The network
// can't be reached here, so no ad is ever served and the view stays empty.
package lib.ads.network;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class BannerView extends View {

    private final String adId;
    private final BannerSize size;

    public BannerView(Context context, String adId, BannerSize size) {
        super(context);
        this.adId = adId;
        this.size = size;
        update();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size.getWidth(), widthMeasureSpec),
                resolveSize(size.getHeight(), heightMeasureSpec));
    }

    /** Asks the network for a fresh banner: none is served, the view stays empty */
    public void update() {
        Log.i("BannerView", "No ad for " + adId);
    }
}
