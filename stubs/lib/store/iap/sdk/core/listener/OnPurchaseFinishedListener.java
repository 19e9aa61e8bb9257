// Stand-in for the Samsung In-App Purchase SDK's lib.store.iap.sdk.core.listener.OnPurchaseFinishedListener.
package lib.store.iap.sdk.core.listener;

import lib.store.iap.sdk.core.vo.BillingResult;
import lib.store.iap.sdk.core.vo.PurchaseInfo;

public interface OnPurchaseFinishedListener {
    void onPurchaseFinished(BillingResult billingResult, PurchaseInfo purchaseInfo);
}
