// Stand-in for the custom ad network SDK's app.images.AdSettings: the publisher key and request options.
package app.images;

import app.ads.sdk.AdSize;

public class AdSettings {

    private final String apiKey;
    private final AdSize adSize;
    private final boolean testMode;
    private final boolean sandbox;
    private final boolean debug;
    private final boolean autoShow;

    public AdSettings(String apiKey, AdSize adSize, boolean testMode, boolean sandbox, boolean debug, boolean autoShow) {
        this.apiKey = apiKey;
        this.adSize = adSize;
        this.testMode = testMode;
        this.sandbox = sandbox;
        this.debug = debug;
        this.autoShow = autoShow;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isDebug() {
        return debug;
    }
}
