package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.rennenia.applib.a4u.A4UAd;
import com.rennenia.applib.a4u.A4UClient;

import app.AdLayoutIds;
import app.StringRes;
import app.lormerio.AppEntry;

/**
 * Application Configuration Loader. Reads the library configuration from the app's resources.
 * It's implemented as Singleton, obtained through getInstance.
 */
public class AppConfig {

    private static AppConfig instance;
    private Context context;
    /**
     * Stays null until getCountryCode fills it.
     */
    private String country;
    // -1 until detected; 0 standard store, 1 Samsung, 2 Amazon
    private byte storeType = -1;

    /**
     * Constructor taking context
     */
    private AppConfig(Context context) {
        this.context = context;
        // When detection is not allowed, country stays null. Ad selection then skips the "pl"
        // preference until getCountryCode is called.
        if (ShareUtils.canDetectCountry(context)) {
            getCountryCode();
        }
        // The store type is decided once here. Later getters switch on the stored value and never
        // re-detect it.
        detectStoreType();
    }

    /**
     * Logs error to Logcat.
     * @param msg message to log
     */
    public static void logError(String msg) {
        Log.e("AppLib Config Loader", "AppLib Error: " + msg);
    }

    /**
     * Logs warning to Logcat.
     * @param msg message to log
     */
    public static void logWarning(String msg) {
        Log.w("AppLib Config Loader", "AppLib Warning: " + msg);
    }

    /**
     * Reports that there's a missing string.
     * @param name name of the string
     * @param description description of not found string
     */
    public static void reportMissingString(String name, String description) {
        logError(description + " not found. Please add <string name=\"" + name + "\">YOUR VALUE<string> into \"applib.xml\" in your resources or override method");
    }

    /**
     * Reports that there's a missing drawable.
     * @param name name of the drawable
     * @param description description of not found drawable
     */
    public static void reportMissingDrawable(String name, String description) {
        logError(description + " not found. Please add drawable named \"" + name + "\" into your resources or override method");
    }

    /**
     * Reports that there's a missing array.
     * @param name name of the array
     * @param description description of not found array
     */
    public static void reportMissingArray(String name, String description) {
        logError(description + " not found. Please add <string-array name=\"" + name +
                "\"><item>YOUR VALUE</item><string> into \"applib.xml\" in your resources or override method");
    }

    /**
     * Returns singleton instance of this class.
     * @param context application context
     * @return instance of this class
     */
    public static AppConfig getInstance(Context context) {
        // The context passed on the first call is the one kept for all resource lookups.
        if (instance == null) {
            instance = new AppConfig(context);
        }
        return instance;
    }

    /**
     * getIdentifier returns 0 for an unknown name. That case is reported and returns 0, the same
     * as the exception path.
     */
    private int getDrawableResId(String name, String description) {
        try {
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id == 0) {
                reportMissingDrawable(name, description);
            }
            return id;
        } catch (Resources.NotFoundException e) {
            reportMissingDrawable(name, description);
        }
        return 0;
    }

    /**
     * Returns def when the string resource is missing, after logging it.
     */
    private String getStringOrDefault(String name, String description, String def) {
        try {
            return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            reportMissingString(name, description);
        }
        return def;
    }

    /**
     * Returns "" when the string resource is missing, after logging it.
     */
    private String getStringValue(String name, String description) {
        try {
            return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            reportMissingString(name, description);
        }
        return "";
    }

    /**
     * Returns null when the array is missing, so callers must check for null.
     */
    private String[] getStringArrayValue(String name, String description) {
        try {
            return context.getResources().getStringArray(context.getResources().getIdentifier(name, "array", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            reportMissingArray(name, description);
        }
        return null;
    }

    /**
     * Reads every billing string once, at construction. A missing value becomes "" and an error is
     * logged.
     */
    private class BillingKeysImpl implements BillingKeys {

        private String rsaKey = "";
        private String premiumId = "";
        private String premiumPromoId;
        private String adblockId = "";

        public BillingKeysImpl() {
            rsaKey = getStringValue("applib_app_rsa", "App Public Key for Billing");
            adblockId = getStringValue("applib_app_adblock", "Adblock id for Billing");
            premiumId = getStringValue("applib_app_premium", "Premium id for Billing");
            premiumPromoId = getStringValue("applib_app_premium_promo", "Premium Promo id for Billing");

        }

        @Override
        public String getPremiumId() {
            return premiumId;
        }

        @Override
        public String getPremiumPromoId() {
            return premiumPromoId;
        }

        @Override
        public String getRsaKey() {
            return rsaKey;
        }

        @Override
        public String getAdblockId() {
            return adblockId;
        }
    }

    /**
     * Each array is null when its resource is missing, and iconIds stays null without the icon
     * names. The arrays are not checked for equal length. An unresolved icon name gives id 0.
     */
    private class App4YouSourceImpl implements App4YouSource {

        private String[] names;
        private String[] descriptions;
        private String[] links;
        private int[] iconIds;

        public App4YouSourceImpl() {
            super();
            names = getStringArrayValue("applib_app4u_names", "App4You Apps Names");
            descriptions = getStringArrayValue("applib_app4u_descs", "App4You Apps Descriptions");
            links = getStringArrayValue("applib_app4u_links", "App4You Apps Links");

            String[] iconNames = getStringArrayValue("applib_app4u_icons", "App4You Apps Icons files names");
            if (iconNames != null) {
                iconIds = new int[iconNames.length];
                for (int i=0; i<iconIds.length; i++) {
                    iconIds[i] = getDrawableResId(iconNames[i], "Apps4You App icon drawables");
                }
            }
        }

        @Override
        public int[] getIcons() {
            return iconIds;
        }

        @Override
        public String[] getDescriptions() {
            return descriptions;
        }

        @Override
        public String[] getNames() {
            return names;
        }

        @Override
        public String[] getLinks() {
            return links;
        }
    }


    /**
     * Returns App Name, taken from the application label.
     *
     * @return name of your application
     */
    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public byte getStoreType() {
        return storeType;
    }
    /**
     * Returns the market link from the resources.
     *
     * @return market link or empty string
     */
    public String getMarketLink() {
        return getStringValue("applib_app_market_link", "Market link");
    }

    /**
     * Returns developer Google Play link.
     *
     * @return Google Play link or "nolink"
     */
    public String getGooglePlayLink() {
        return getStringOrDefault("applib_google_play_link", "Google Play link", "nolink");
    }

    /**
     * Returns developer App Store link.
     *
     * @return App Store link or "nolink"
     */
    public String getAppStoreLink() {
        return getStringOrDefault("applib_appstore_link", "AppStore link", "nolink");
    }

    /**
     * Returns developer Windows Phone link.
     *
     * @return link to Windows Phone Store
     */
    public String getWindowsPhoneLink() {
        return getStringOrDefault("applib_winphone_link", "Windows Phone link", "nolink");
    }

    /**
     * Returns developer Samsung Apps link.
     *
     * @return link to Samsung Apps Store
     */
    public String getSamsungAppsLink() {
        return getStringOrDefault("applib_samsung_apps_link", "Samsung Apps link", "nolink");
    }


    /**
     * Returns the app's market page for the standard store, otherwise the default Google Plus link.
     *
     * @return market page or Google Plus link
     */
    public String getGooglePlusLink() {
        // Only the standard store (0) gets a market page built from the package name. Samsung,
        // Amazon and any other value use the default link.
        switch (storeType) {
            case 0:
                return "https://market.android.com/details?id="+context.getPackageName();
            default:
                return context.getString(StringRes.default_google_plus_link);
        }
    }

    /**
     * Returns developer email.
     *
     * @return developer email from the resources
     */
    public String getDeveloperEmail() {
        return getStringOrDefault("applib_developer_email", "Developer email", "help@mail.example");
    }

    /**
     * Returns cross-promotion link, depending on the store type.
     * @return cross-promotion link
     */
    public String getCrossPromoLink() {
        // Standard store (0) and any unexpected value share the default cross-promotion link.
        switch (storeType) {
            case 1:
                return context.getString(StringRes.samsung_exa_apps);
            case 2:
                return context.getString(StringRes.other_amazon_apps);
            case 0:
            default:
                return context.getString(StringRes.applib_exa_marketlink);
        }

    }

    /**
     * Returns Samsung IAP Adblock Item Id.
     */
    public String getSamsungAdblockItemId() {
        return getStringValue("applib_samsung_adblock_item_id", "Samsung IAP Adblock item ID");
    }

    /**
     * Returns Samsung IAP Adblock Group Id.
     */
    public String getSamsungAdblockGroupId() {
        return getStringValue("applib_samsung_adblock_group_id", "Samsung IAP Adblock group ID");
    }


    /**
     * Returns App4You Source, which is info about Apps for cross-marketing.
     *
     * @return bridge to apps for App4You
     */
    public App4YouSource getApp4YouSource() {
        // Builds a new source on every call, so the resources are read again each time.
        return new App4YouSourceImpl();
    }

    /**
     * Returns bridge to billing.
     *
     * @return bridge to Billing Keys in app.
     */
    public BillingKeys getBillingKeys() {
        // Builds a new object on every call, so the billing strings are read again each time.
        return new BillingKeysImpl();
    }



    private void detectStoreType() {
        // Samsung is checked first, so an app declaring both markers counts as Samsung (1). Amazon
        // alone gives 2, and neither gives 0.
        storeType = isSamsungApp() ? (byte) 1 : isAmazonApp() ? (byte) 2 : (byte) 0;
    }

    /**
     * Determines if this is amazon app.
     */
    public boolean isAmazonApp() {
        // Only the presence of the string resource matters, not its value.
        return context.getResources().getIdentifier("applib_is_amazon_app", "string", context.getPackageName()) != 0;
    }


    /**
     * Determines if this is samsung app.
     */
    public boolean isSamsungApp() {
        // Only the presence of the string resource matters, not its value.
        return context.getResources().getIdentifier("applib_is_samsung_app", "string", context.getPackageName()) != 0;
    }

    /**
     * Returns the next configured FrontApp4You app, rotating through the configured entries.
     *
     * @return app entry, or null if the config is wrong
     */
    public AppEntry getFrontApp(Context context) {
        String[] apps = getStringArrayValue("applib_frontapp4u_ids", "IDs for FrontApp4You");
        String[] links = getStringArrayValue("applib_frontapp4u_links", "Links for FrontApp4You");
        String[] imgs = getStringArrayValue("applib_frontapp4u_imgs", "Icons for FrontApp4You");

        // All three arrays must exist, be non-empty and have equal length. Otherwise a warning is
        // logged and null is returned.
        if (links!=null && imgs != null && apps != null && links.length == imgs.length && links.length==apps.length && links.length!=0) {
           int index = ShareUtils.getPrefs(context).getInt("ad_rotatror_index", 0);
            // A stored index past the end, e.g. after the arrays shrink, restarts at the first
            // entry.
            if (index >= links.length) {
                index = 0;
            }
            int imgRes = getDrawableResId(imgs[index], "Icon " + imgs[index] + " from FrontApp4You config");
            // The icon is null when the drawable is missing (id 0) or cannot be decoded. The entry
            // is still returned with that null icon.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), imgRes);
            if (icon==null) {
                logWarning("Failed to load Icon " + imgs[index] + " from FrontApp4You config");
            }
            AppEntry app = new AppEntry(apps[index], links[index], icon);
            // Stores the next position, so with three entries successive calls yield 0, 1, 2, 0,
            // and so on.
            ShareUtils.getPrefs(context).edit().putInt("ad_rotatror_index", index + 1).commit();
            return app;
        } else {
            logWarning("WRONG FrontApp4You Config");
        }
        return null;
    }

    /**
     * Returns App4You interstitial ad. For a "pl" country a "VM" ad is preferred, otherwise an "AM" ad with a
     * valid unit id. If none is found, the AdMob unit id from the resources is used.
     * @return interstitial ad to show on the screen
     */
    public A4UAd getInterstitialAd() {
        try {
            A4UAd[] advertisementsArray = A4UClient.getInterstitialAds(context);
            if (advertisementsArray != null) {
                // A "VM" ad wins only when the country code contains "pl", ignoring case.
                // Otherwise the first "AM" ad whose unit id matches "ca-app-pub-", 16 digits, "/",
                // 10 digits is chosen.
                if (country!=null && country.toLowerCase().contains("pl")) {
                    for (A4UAd ad: advertisementsArray) {
                        if (ad.network.equals("VM")) {
                            return ad;
                        }
                    }
                }
                for (A4UAd ad: advertisementsArray) {
                    if (ad.network.equals("AM") && ad.unitId.matches("ca\\-app\\-pub\\-\\d{16}\\/\\d{10}")) {
                        return ad;
                    }
                }

            }
        } catch (Exception ex) {
            ;
        }
        // This fallback is used when fetching throws, including on a null network or unit id, when
        // the list is null, or when nothing matches. The unit id is "" if its resource is missing.
        return new A4UAd("AM", "IN", getStringValue("applib_interstitial_id", "Admob banner Id"), 10000);
    }

    /**
     * Returns App4You banner ad. For a "pl" country a "VM" ad is preferred, otherwise an "AM" ad with a
     * valid unit id. If none is found, the AdMob unit id from the resources is used.
     * @return banner ad to show on the screen
     */
    public A4UAd getBannerAd() {
        try {
            A4UAd[] advertisementsArray = A4UClient.getBannerAds(context);
            if (advertisementsArray != null) {
                // The same country preference and unit id pattern as the interstitial selection
                // apply here.
                if (country!=null && country.toLowerCase().contains("pl")) {
                    for (A4UAd ad: advertisementsArray) {
                        if (ad.network.equals("VM")) {
                            return ad;
                        }
                    }
                }
                for (A4UAd ad: advertisementsArray) {
                    if (ad.network.equals("AM") && ad.unitId.matches("ca\\-app\\-pub\\-\\d{16}\\/\\d{10}")) {
                        return ad;
                    }
                }

            }
        } catch (Exception ex) {
            ;
        }
        // This fallback is built like the interstitial one but uses the banner unit id resource.
        return new A4UAd("AM", "BA", getStringValue("applib_admob_unit_id", "Admob banner Id"), 10000);
    }

    public int getBannerLayout() {
        // The layout follows the store type, and any value other than 1 or 2 uses the standard
        // banner.
        switch (storeType) {
            case 1:
                return AdLayoutIds.samsung_exa;
            case 2:
                return AdLayoutIds.amazon_exa_banner;
            default:
                return AdLayoutIds.banner;
        }
    }

    /**
     * The first code of two or more characters is cached. When telephony is unavailable or the
     * network ISO is shorter than two characters, the code is "EN".
     */
    public String getCountryCode() {
        if (country == null || country.length()<2) {
            String code = null;
            TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                code = tel.getNetworkCountryIso();
            } else {
                code = "";
            }
            if (code==null || (code.length()<2)) {
                code = "EN";
            }
            country = code;
        }
        return country;
    }
}
