package com.rennenia.applib.a4u;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.config.AppConfig;
import app.config.ShareUtils;
import app.lormerio.AppEntry;
import lib.app.core.R;
import lib.app.core.net.HttpHelper;

/**
 * Client of the A4U server. App ids on the wire are the A4U ids + 4096.
 */
public class A4UClient {

    /** Preference overriding the server address resource (R.string.applib_a4u_server) */
    public static final String SERVER_KEY = "a4u_server";
    /** Preference holding the ad list of the last config (a JSON array) */
    static final String ADS_KEY = "A4UAds";
    /**
     * This is the same value FrontAppTask adds to ids before sending them.
     */
    static final int ID_OFFSET = 4096;
    private static final String USER_AGENT = "APPLIB/APPS 4 YOU";

    static String getServerUrl(Context ctx) {
        // The stored preference, if present, replaces the server address from resources.
        return ShareUtils.getPrefs(ctx).getString(SERVER_KEY, ctx.getString(R.string.applib_a4u_server));
    }

    /**
     * Asks the server (background thread only)
     *
     * @return the answer, null if the server can't be reached or answers badly
     */
    static JSONObject request(Context ctx, String path, String[] columns, String[] values) {
        // The path is appended with no separator, so the server address has to end with one, e.g.
        // "/".
        return new JsonFetcher().fetchJson(getServerUrl(ctx) + path, columns, values);
    }

    /**
     * Fetches an image the server draws for an app (background thread only)
     */
    static Bitmap requestImage(Context ctx, int wireId, String kind) {
        HashMap<String, String> params = new HashMap<String, String>();
        // wireId already includes the offset.
        params.put("AppId", String.valueOf(wireId));
        params.put("Kind", kind);
        try {
            // Any failure gives null, including a failed request, a null stream and a failed
            // decode; undecodable data also decodes to null.
            InputStream stream = HttpHelper.post(getServerUrl(ctx) + "image", USER_AGENT, params);
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            stream.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static A4UAd[] getBannerAds(Context ctx) {
        return getAds(ctx, "BN");
    }

    public static A4UAd[] getInterstitialAds(Context ctx) {
        return getAds(ctx, "IN");
    }

    /**
     * @return the stored ads of the given format, null if no config was downloaded
     */
    private static A4UAd[] getAds(Context ctx, String format) {
        String stored = ShareUtils.getPrefs(ctx).getString(ADS_KEY, null);
        // A null here means no config was downloaded. An empty array instead means none of this
        // format.
        if (stored == null) {
            return null;
        }
        ArrayList<A4UAd> ads = new ArrayList<A4UAd>();
        // One malformed entry, such as a missing field, makes the whole result null rather than a
        // partial list.
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                JSONObject ad = array.getJSONObject(i);
                // Formats are "BN" for banners and "IN" for interstitials.
                if (format.equals(ad.getString("Format"))) {
                    ads.add(new A4UAd(ad.getString("Network"), format, ad.getString("UnitId"), ad.getLong("Timeout")));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return ads.toArray(new A4UAd[ads.size()]);
    }

    /**
     * @param appId this app's id on the wire (A4U id + 4096, as FrontAppTask sends it)
     * @return the ids (without offset) of the apps to show on this app's splash, null if the server can't be reached
     */
    public static int[] getFrontAppIds(Context ctx, int appId, String lang) {
        JSONObject answer = request(ctx, "frontapps", new String[]{"AppId", "Lang"},
                new String[]{String.valueOf(appId), lang});
        if (answer == null) {
            return null;
        }
        try {
            // A missing "Ids" array or a non-integer entry gives null, the same as an unreachable
            // server.
            JSONArray array = answer.getJSONArray("Ids");
            int[] ids = new int[array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getInt(i);
            }
            return ids;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @param appId the front app's id on the wire (A4U id + 4096)
     * @return the front app with its image, null if the server can't be reached
     */
    public static AppEntry getFrontApp(Context ctx, int appId) {
        // The store type is sent so that the server can return a link for this app's store.
        JSONObject answer = request(ctx, "frontapp", new String[]{"AppId", "Store"},
                new String[]{String.valueOf(appId), String.valueOf(AppConfig.getInstance(ctx).getStoreType())});
        if (answer == null) {
            return null;
        }
        try {
            // The image is requested with the same wire id. A null image is passed into the entry
            // as it is.
            return new AppEntry(answer.getString("Package"), answer.getString("Link"), requestImage(ctx, appId, "front"));
        } catch (JSONException e) {
            return null;
        }
    }
}
