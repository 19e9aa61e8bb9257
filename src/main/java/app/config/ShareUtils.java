/*
 * Static helpers built around one "APPLIB_PREFS" preferences store, which appContext reaches
 * through the caller's context or, when it is null, the one kept by initialize. Premium, paid,
 * inventory, sound, analytics and rate-us flags are read and written in that store. Background
 * music uses a single static MediaPlayer: startMusic creates it lazily, stopSound releases it, and
 * setSoundEnabled saves the flag before starting or stopping it. The screen helpers build
 * AlertActivity intents with a byte TYPE extra and launch them from the given activity.
 */
package app.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;

import com.rennenia.applib.activity.AlertActivity;

import java.util.List;

/**
 * Static helpers of the library: the shared preferences store, premium state,
 * network state, background music and the alert screens.
 */
public final class ShareUtils {

    /**
     * Every key in this class lives in this one file, so keys from different features must not
     * collide.
     */
    private static final String PREFS_NAME = "APPLIB_PREFS";

    /**
     * Used only by appContext, and only when a caller passes a null context.
     */
    private static Context context;
    /**
     * The only background player; null whenever no music is loaded, so startMusic creates a new
     * one after each stopSound.
     */
    private static MediaPlayer player;
    /**
     * 0 means no music has been chosen, and startMusic then returns without playing.
     */
    private static int backgroundRes;
    private static byte alertResult;

    private ShareUtils() {
    }

    /**
     * Keeps the context for the statics; the application context is taken
     * when first needed (the base context may not be attached yet)
     */
    public static void initialize(Context ctx) {
        // Only the reference is stored here; getApplicationContext is deferred to appContext, when
        // the context is usable.
        context = ctx;
    }

    /**
     * The argument is ignored; the result is true once initialize has stored a non-null context.
     */
    public static boolean isInitialized(Context ctx) {
        return context != null;
    }

    private static Context appContext(Context ctx) {
        // An explicit context wins; both paths go through the application context, so the same
        // store and services are reached from any caller.
        if (ctx != null) {
            return ctx.getApplicationContext();
        }
        // A null ctx requires initialize to have run first; otherwise this dereferences null.
        return context.getApplicationContext();
    }

    /**
     * @return the library preferences
     */
    public static SharedPreferences getPrefs(Context ctx) {
        return appContext(ctx).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context ctx, String key, boolean value) {
        // apply writes to disk in the background, but a read right after already sees the new
        // value in memory.
        getPrefs(ctx).edit().putBoolean(key, value).apply();
    }

    // Premium

    public static boolean isPremium(Context ctx) {
        return getPrefs(ctx).getBoolean("PREMIUM", false);
    }

    public static void setPremium(Context ctx, boolean premium) {
        saveBoolean(ctx, "PREMIUM", premium);
    }

    public static void setPaid(Context ctx, boolean paid) {
        saveBoolean(ctx, "PAID", paid);
    }

    public static void setPaidPromo(Context ctx, boolean paid) {
        saveBoolean(ctx, "PAID_PROMO", paid);
    }

    public static void setInventoryLoaded(Context ctx, boolean loaded) {
        saveBoolean(ctx, "INVENTORY_LOADED", loaded);
    }

    /**
     * @return true once the store inventory has been loaded
     */
    public static boolean isInventoryLoaded(Context ctx) {
        return getPrefs(ctx).getBoolean("INVENTORY_LOADED", false);
    }

    // Device

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) appContext(ctx).getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void vibrate(Context ctx, long ms) {
        Vibrator vibrator = (Vibrator) appContext(ctx).getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(ms);
        }
    }

    public static List<ApplicationInfo> getInstalledApplications(Context ctx, int flags) {
        return ctx.getPackageManager().getInstalledApplications(flags);
    }

    public static boolean canDetectCountry(Context ctx) {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * @return true if the config enables ads (Feat bit 4) and the user is not premium
     */
    public static boolean canShowBanner(Context ctx) {
        // Example: Feat = 6 (binary 110) has the 4 bit set, so a banner shows unless premium; Feat
        // = 3 gives 3 & 4 = 0, so no banner. When Feat is missing it defaults to 0, which also
        // gives no banner.
        return (getPrefs(ctx).getInt("Feat", 0) & 4) == 4 && !isPremium(ctx);
    }

    /**
     * @return true if the online plus one button can be used (Google Play services and a network)
     */
    public static boolean isPlusOneAvailable(Context ctx) {
        try {
            // This throws NameNotFoundException when the Play services package is absent; the
            // network is checked only when the package exists.
            ctx.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return isOnline(ctx);
    }

    public static boolean isAnalyticsEnabled(Context ctx, boolean def) {
        // def is returned only while the key has never been stored.
        return getPrefs(ctx).getBoolean("ANALYTICS_ENABLED", def);
    }

    public static void setRateUsState(Context ctx, int state) {
        getPrefs(ctx).edit().putInt("RATE_US_STATE", state).apply();
    }

    public static void setAlertResult(byte result) {
        alertResult = result;
    }

    // Music

    public static void setBackgroundMusic(int rawRes) {
        backgroundRes = rawRes;
    }

    /**
     * @return true if the background music is playing
     */
    public static boolean isMusicPlaying(Context ctx) {
        return player != null && player.isPlaying();
    }

    /**
     * Starts the background music if the sound is enabled
     */
    public static void startMusic(Context ctx, int rawRes) {
        if (rawRes != 0) {
            backgroundRes = rawRes;
        }
        // The non-zero rawRes is stored first, even with sound off, so a later enable plays it.
        // The early return then avoids restarting a player that is already running.
        if (!isSoundEnabled(ctx) || backgroundRes == 0 || isMusicPlaying(ctx)) {
            return;
        }
        if (player == null) {
            player = MediaPlayer.create(appContext(ctx), backgroundRes);
            // create returns null when the resource can't be prepared; the music then stays off
            // without an error.
            if (player == null) {
                return;
            }
            player.setLooping(true);
        }
        player.start();
    }

    public static void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            // A released player can't be restarted, so clearing it makes the next startMusic
            // create a fresh one.
            player = null;
        }
    }

    public static boolean isSoundEnabled(Context ctx) {
        return getPrefs(ctx).getBoolean("SOUND_ENABLED", true);
    }

    public static void setSoundEnabled(Context ctx, boolean enabled, int rawRes) {
        // The flag is saved before startMusic runs, because startMusic checks isSoundEnabled and
        // would return at once if sound were still off.
        saveBoolean(ctx, "SOUND_ENABLED", enabled);
        if (enabled) {
            startMusic(ctx, rawRes);
        } else {
            stopSound();
        }
    }

    // Screens

    private static Intent alert(Activity activity, int type) {
        // The int code is narrowed to a byte, so the TYPE extra must be read back as a byte.
        return new Intent(activity, AlertActivity.class).putExtra("TYPE", (byte) type);
    }

    public static void showOfflineAlert(Activity activity) {
        activity.startActivity(alert(activity, 8));
    }

    /**
     * Opens the share screen with the app name and its store links
     */
    public static void showShareScreen(Activity activity, String appName, String googleLink, String samsungLink,
            String appStoreLink, String windowsLink) {
        activity.startActivity(alert(activity, 6)
                .putExtra("share_app_name", appName)
                .putExtra("share_google_app_link", googleLink)
                .putExtra("share_samsung_app_link", samsungLink)
                .putExtra("share_appstore_app_link", appStoreLink)
                .putExtra("share_windowsphone_link", windowsLink));
    }

    /**
     * Opens the share text screen
     */
    public static void share(Activity activity, String title, String text, String mailSubject, String mailText) {
        activity.startActivity(alert(activity, 7)
                .putExtra("share_title", title)
                .putExtra("def_msg", text)
                .putExtra("mail_title", mailSubject)
                .putExtra("mail_msg", mailText));
    }

    /**
     * Opens the rate us screen
     */
    public static void showRateUs(Activity activity, String appName, String marketLink, String storeLink, String email) {
        activity.startActivity(alert(activity, 0)
                .putExtra(AlertActivity.LINK_EXTRA, marketLink)
                .putExtra(AlertActivity.ICON_EXTRA, activity.getApplicationInfo().icon)
                .putExtra(AlertActivity.FINISH_AFTER_EXTRA, false));
    }

    /**
     * Opens the store page of the app
     */
    public static void launchStore(Activity activity) {
        try {
            // The market scheme asks an installed store app to open this package's page. If no app
            // handles it, the exception is logged instead of crashing the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            AppConfig.logWarning("No store app: " + e.getMessage());
        }
    }
}
