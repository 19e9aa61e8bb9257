/*
 * Picks, off the main thread, a promoted app whose package is not installed and hands a dialog for
 * it to a subclass. doInBackground walks the remote front-app id list, starting at an index saved
 * in shared preferences so that successive runs rotate through it. It stops at the first entry
 * that is not installed. If no entry qualifies, it falls back to AppConfig.getFrontApp and applies
 * the same check. onPostExecute builds a FrontAppDialog only for a non-null result and passes it,
 * with the autoShow flag, to showAppDialog.
 */
package app.lormerio;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.rennenia.applib.a4u.A4UAppId;
import com.rennenia.applib.a4u.A4UClient;

import app.config.AppConfig;
import app.config.ShareUtils;

import java.util.List;

public abstract class FrontAppTask extends AsyncTask<Void, Void, AppEntry> {

    private Context context;
    private boolean autoShow;
    private  SharedPreferences prefs;

    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = ShareUtils.getPrefs(context);
        }
        return prefs;
    }

    public FrontAppTask(Context context, boolean show) {
        this.context = context;
        autoShow = show;
    }

    /**
     * A null entry counts as installed, so the same check rejects both null and installed apps.
     */
    private boolean isNotInstalled(List<ApplicationInfo> installedApps, AppEntry app) {
        if (app == null) {
            return false;
        }
        for (ApplicationInfo installed : installedApps) {
            if (installed.packageName.equals(app.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The subclass decides what to do with the dialog; show carries the autoShow flag from the
     * constructor.
     */
    public abstract void showAppDialog(FrontAppDialog dialog, boolean show);

    @Override
    protected AppEntry doInBackground(Void... voids) {
        AppEntry appEntry = null;
        // A4U app ids are offset by 4096
        int appId = A4UAppId.getAppId(context) + 4096;
        // Takes the first two characters of the locale, e.g. "en_US" gives "EN", so the locale
        // string must be at least two characters long.
        String lang = context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        int lastIndex = getPrefs().getInt("last_fa4u_index", 0);
        int[] fa4uAppIds = A4UClient.getFrontAppIds(context, appId, lang);
        List<ApplicationInfo> appsList = ShareUtils.getInstalledApplications(context, PackageManager.GET_META_DATA);
        if (fa4uAppIds != null && fa4uAppIds.length > 0) {
            for (int i = 0; i < fa4uAppIds.length; i++) {
                // Wraps the index around, e.g. a saved index of 3 with three ids restarts at 0.
                if (lastIndex >= fa4uAppIds.length) {
                    lastIndex = 0;
                }
                int fa4uAppId = fa4uAppIds[lastIndex] + 4096;
                appEntry = A4UClient.getFrontApp(context, fa4uAppId);
                lastIndex++;
                // The index is saved after each attempt, so the next run starts after the last id
                // tried.
                getPrefs().edit().putInt("last_fa4u_index", lastIndex).commit();
                if (isNotInstalled(appsList, appEntry)) {
                    break;
                }
            }
        }

        // If the loop ran out without a match, appEntry holds the last id tried, so it is dropped
        // here.
        if (!isNotInstalled(appsList, appEntry)) {
            appEntry = null;
        }
        if (appEntry == null) {
            // The fallback rotates through its own resource-configured list and may return null on
            // a bad configuration.
            appEntry = AppConfig.getInstance(context).getFrontApp(context);
            if (!isNotInstalled(appsList, appEntry)) {
                appEntry = null;
            }
        } 
        return appEntry;
    }

    @Override
    protected void onPostExecute(AppEntry appEntry) {
        if (appEntry != null) {
            FrontAppDialog dialog = new FrontAppDialog(context, appEntry);
            showAppDialog(dialog, autoShow);
        }
        super.onPostExecute(appEntry);
    }

}
