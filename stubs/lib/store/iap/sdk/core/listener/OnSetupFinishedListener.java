// Stand-in for the Samsung In-App Purchase SDK's lib.store.iap.sdk.core.listener.OnSetupFinishedListener.
package lib.store.iap.sdk.core.listener;

public interface OnSetupFinishedListener {
    void onSetupFinished(int responseCode);
}
