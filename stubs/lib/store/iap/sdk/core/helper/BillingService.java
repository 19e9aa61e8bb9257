// Stand-in for the Samsung In-App Purchase SDK's lib.store.iap.sdk.core.helper.BillingService. Samsung's store can't
// be reached here: setup succeeds, the inventory holds nothing the user bought, and a payment is canceled (unpaid).
// Answers come on the main looper. Nothing makes the user paid.
package lib.store.iap.sdk.core.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import lib.store.iap.sdk.core.listener.OnInventoryLoadedListener;
import lib.store.iap.sdk.core.listener.OnPurchaseFinishedListener;
import lib.store.iap.sdk.core.listener.OnSetupFinishedListener;
import lib.store.iap.sdk.core.vo.BillingResult;
import lib.store.iap.sdk.core.vo.ItemInfo;

public class BillingService {

    private static BillingService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int inventoryQueries;

    private BillingService() {
    }

    /**
     * @param mode 0 production, 1 test success, -1 test failure
     */
    public static synchronized BillingService getInstance(Context context, int mode) {
        if (instance == null) {
            instance = new BillingService();
        }
        return instance;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(BillingResult.IAP_ERROR_NONE);
            }
        });
    }

    public void queryInventory(String groupId, int start, int end, String startDate, String endDate,
                               final OnInventoryLoadedListener listener) {
        inventoryQueries++;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryLoaded(new BillingResult(BillingResult.IAP_ERROR_NONE, "Success"),
                        new ArrayList<ItemInfo>());
            }
        });
    }

    /** How often the inventory was asked for */
    public int getInventoryQueryCount() {
        return inventoryQueries;
    }

    public void startPayment(String groupId, String itemId, boolean showSuccessDialog,
                             final OnPurchaseFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(new BillingResult(BillingResult.IAP_PAYMENT_IS_CANCELED,
                        "Payment canceled"), null);
            }
        });
    }

    /** Nothing is bound to Samsung's store here, so there is nothing to unbind */
    public void dispose() {
    }
}
