// Stand-in for the Samsung In-App Purchase SDK's lib.store.iap.sdk.core.vo.BillingResult: a response code
// (0 success, 1 payment canceled) and its message.
package lib.store.iap.sdk.core.vo;

public class BillingResult {

    public static final int IAP_ERROR_NONE = 0;
    public static final int IAP_PAYMENT_IS_CANCELED = 1;

    private final int responseCode;
    private final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
