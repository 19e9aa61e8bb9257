// Stand-in for the Samsung In-App Purchase SDK's lib.store.iap.sdk.core.vo.ItemInfo: an item, known by its SKU (item id).
package lib.store.iap.sdk.core.vo;

public class ItemInfo {

    private final String sku;

    public ItemInfo(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
