/*
 * Sends the config request on the AsyncTask worker thread and rebuilds the local app-record table
 * from the Apps array. It then stores the scalar settings and the Ads JSON in the shared prefs,
 * and only on success broadcasts within this package. A static running flag, set before the work
 * and cleared after it, is exposed through isRunning.
 */
package com.rennenia.applib.a4u;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import app.config.ShareUtils;

/**
 * Downloads the A4U config: features, update delays, the apps-for-you list and method, the app records and the
 * ad list; then broadcasts "a4u_config_updated"
 */
public class A4UDownloader extends AsyncTask<Context, Void, Boolean> {

    /**
     * Static and volatile: onPreExecute and onPostExecute set and clear it on the main thread,
     * while isRunning may read it from any thread.
     */
    private static volatile boolean running;
    private byte storeType;
    /**
     * Application context set in doInBackground and used again by onPostExecute to send the
     * broadcast.
     */
    private Context context;

    public A4UDownloader(byte storeType) {
        this.storeType = storeType;
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        context = params[0].getApplicationContext();
        // Language code taken from the first two characters of the locale string and upper-cased,
        // so en_US gives EN.
        String lang = context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        // The AppId sent is the resource id plus ID_OFFSET, along with the language and store
        // type. A null config ends the task with false, so nothing is stored or broadcast.
        JSONObject config = A4UClient.request(context, "config", new String[]{"AppId", "Lang", "Store"},
                new String[]{String.valueOf(A4UAppId.getAppId(context) + A4UClient.ID_OFFSET), lang,
                        String.valueOf(storeType)});
        if (config == null) {
            return false;
        }
        try {
            ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
            JSONArray apps = config.getJSONArray("Apps");
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // A missing key throws JSONException and abandons the update before the table is
                // touched, because all rows are built first.
                ContentValues row = new AppRecord(app.getInt("AppId"), app.getString("Lang"), app.getString("Title"),
                        app.getString("Description"), app.getString("AppList")).toContentValues();
                row.put("Package", app.getString("Package"));
                row.put("Link", app.getString("Link"));
                rows.add(row);
            }
            // The table is replaced in one transaction before the prefs are written. If a later
            // config key is missing, the new records stay but the prefs keep their old values.
            new A4UDatabase(context).replaceAll(rows);

            // commit writes synchronously on this worker thread, so the values are stored before
            // onPostExecute broadcasts.
            ShareUtils.getPrefs(context).edit()
                    .putInt("Feat", config.getInt("Feat"))
                    .putLong("UpdateDelay", config.getLong("UpdateDelay"))
                    .putLong("AutoRecomTimeout", config.getLong("AutoRecomTimeout"))
                    .putString("APPSFORYOULIST", config.getString("APPSFORYOULIST"))
                    .putInt("APPSFORYOUMETHOD", config.getInt("APPSFORYOUMETHOD"))
                    .putString(A4UClient.ADS_KEY, config.getJSONArray("Ads").toString())
                    .commit();
            return true;
        } catch (JSONException e) {
            return false;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean updated) {
        running = false;
        if (updated) {
            Intent intent = new Intent("a4u_config_updated");
            // Limiting the intent to this package keeps the broadcast inside the app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
