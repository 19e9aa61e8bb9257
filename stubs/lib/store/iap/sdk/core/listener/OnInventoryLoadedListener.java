// Stand-in for the Samsung In-App Purchase SDK's lib.store.iap.sdk.core.listener.OnInventoryLoadedListener.
package lib.store.iap.sdk.core.listener;

import java.util.ArrayList;

import lib.store.iap.sdk.core.vo.BillingResult;
import lib.store.iap.sdk.core.vo.ItemInfo;

public interface OnInventoryLoadedListener {
    void onInventoryLoaded(BillingResult billingResult, ArrayList<ItemInfo> items);
}
