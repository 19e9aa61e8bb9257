// Stand-in for the library's Play Store billing connection (lib.app.core.billing.BillingHelper). No store can be
// reached here: the "store" is this class. It answers on the main looper: connecting reports the app's products and
// the purchases the user owns (none, unless a test completed one), a purchase of the remove-ads SKU is declined
// (unpaid) unless a test called completeNextPurchase for it first. Nothing else makes the user paid.
package lib.app.core.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import app.config.BillingKeys;
import lib.app.core.common.Product;

public class BillingHelper {

    public interface BillingListener {
        /** A purchase needs the store connection: show progress and call connect() */
        void onConnecting();

        void onProductLoaded(Product product);

        void onPurchaseResult(String sku, boolean purchased);

        void onConnectionFinished(boolean connected);
    }

    // The store's side: SKUs the user owns, SKUs whose next purchase a test lets go through
    private static final Set<String> owned = new HashSet<>();
    private static final Set<String> nextPurchases = new HashSet<>();

    private final BillingKeys keys;
    private final BillingListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean connecting;
    private boolean purchasePending;

    public BillingHelper(Activity activity, BillingKeys keys, BillingListener listener) {
        this.keys = keys;
        this.listener = listener;
    }

    /** Test hook: the user pays for the next purchase of this SKU */
    public static synchronized void completeNextPurchase(String sku) {
        nextPurchases.add(sku);
    }

    /** Test hook: the store forgets every purchase */
    public static synchronized void reset() {
        owned.clear();
        nextPurchases.clear();
    }

    public void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                for (String sku : skus()) {
                    if (!sku.isEmpty()) {
                        listener.onProductLoaded(new Product(sku));
                    }
                }
                reportOwned();
                listener.onConnectionFinished(true);
                if (purchasePending) {
                    purchasePending = false;
                    purchase();
                }
            }
        });
    }

    /** Buys the remove-ads SKU */
    public void purchase() {
        if (!connected) {
            purchasePending = true;
            listener.onConnecting();
            return;
        }
        final String sku = keys.getAdblockId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean paid;
                synchronized (BillingHelper.class) {
                    paid = nextPurchases.remove(sku);
                    if (paid) {
                        owned.add(sku);
                    }
                }
                if (connected) {
                    listener.onPurchaseResult(sku, paid);
                }
            }
        });
    }

    /** Asks the store again for the purchases the user owns */
    public void refresh() {
        if (connected) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        reportOwned();
                    }
                }
            });
        }
    }

    public void release() {
        connected = false;
        connecting = false;
        purchasePending = false;
    }

    /** The store answers purchases directly (no purchase screen), so there is no result to take here */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private String[] skus() {
        return new String[]{keys.getAdblockId(), keys.getPremiumId(), keys.getPremiumPromoId()};
    }

    private void reportOwned() {
        for (String sku : skus()) {
            boolean own;
            synchronized (BillingHelper.class) {
                own = !sku.isEmpty() && owned.contains(sku);
            }
            if (own) {
                listener.onPurchaseResult(sku, true);
            }
        }
    }
}
