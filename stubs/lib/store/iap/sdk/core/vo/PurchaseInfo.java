// Stand-in for the Samsung In-App Purchase SDK's lib.store.iap.sdk.core.vo.PurchaseInfo: a completed purchase of an item.
package lib.store.iap.sdk.core.vo;

public class PurchaseInfo extends ItemInfo {

    public PurchaseInfo(String sku) {
        super(sku);
    }
}
