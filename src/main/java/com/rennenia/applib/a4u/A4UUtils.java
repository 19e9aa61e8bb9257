package com.rennenia.applib.a4u;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class A4UUtils {

    /**
     * @return the record row of the app, in the given language if there is one
     */
    private static String[] getRecord(Context ctx, int id, String lang) {
        A4UDatabase store = new A4UDatabase(ctx);
        try {
            Cursor c = store.getReadableDatabase().rawQuery("SELECT Title, Description, AppList, Package, Link FROM "
                    + A4UDatabase.TABLE + " WHERE AppId = ? ORDER BY Lang = ? DESC LIMIT 1",
                    new String[]{String.valueOf(id), lang});
            String[] record = null;
            if (c.moveToFirst()) {
                record = new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)};
            }
            c.close();
            return record;
        } finally {
            store.close();
        }
    }

    /**
     * @return the ids the source app's own record recommends, null without a record
     */
    public static int[] getDefaultAppIds(Context ctx, int sourceId, String lang) {
        String[] record = getRecord(ctx, sourceId, lang);
        return record == null ? null : A4UParser.parseAppIds(record[2], sourceId);
    }

    /**
     * @return true if the list is not empty and every app in it has a record
     */
    public static boolean isListValid(Context ctx, int[] ids) {
        for (int id : ids) {
            if (getRecord(ctx, id, "") == null) {
                return false;
            }
        }
        return ids.length > 0;
    }

    /**
     * @return the packages of the apps that have a record, in the list's order
     */
    public static ArrayList<String> getPackageNames(Context ctx, int[] ids) {
        ArrayList<String> packages = new ArrayList<String>();
        for (int id : ids) {
            String[] record = getRecord(ctx, id, "");
            if (record != null) {
                packages.add(record[3]);
            }
        }
        return packages;
    }

    /**
     * @return the A4U id of the package, -1 if it has no record
     */
    public static int getAppId(Context ctx, String pkg) {
        A4UDatabase store = new A4UDatabase(ctx);
        try {
            Cursor c = store.getReadableDatabase().rawQuery("SELECT AppId FROM " + A4UDatabase.TABLE
                    + " WHERE Package = ? LIMIT 1", new String[]{pkg});
            int id = c.moveToFirst() ? c.getInt(0) : -1;
            c.close();
            return id;
        } finally {
            store.close();
        }
    }

    /**
     * Builds the list item of an app from its record and the icon the server gives (background thread only)
     *
     * @param appType 1: Samsung store link, else the record's link
     * @return the item, null if the app has no record
     */
    public static A4UAppItem getAppItem(Context ctx, int id, byte appType, String lang) {
        String[] record = getRecord(ctx, id, lang);
        if (record == null) {
            return null;
        }
        String link = appType == 1 ? "samsungapps://ProductDetail/" + record[3] : record[4];
        return new A4UAppItem(id, record[0], record[1], link,
                A4UClient.requestImage(ctx, id + A4UClient.ID_OFFSET, "icon"));
    }

    /**
     * Reports an A4U event (display, click) to the server
     */
    public static void reportEvent(Context ctx, int method, String label1, String label2) {
        sendEvent(ctx, String.valueOf(method), label1, label2);
    }

    static void sendEvent(Context ctx, final String method, final String label1, final String label2) {
        final Context context = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                A4UClient.request(context, "event", new String[]{"AppId", "Method", "Label1", "Label2"},
                        new String[]{String.valueOf(A4UAppId.getAppId(context) + A4UClient.ID_OFFSET), method,
                                label1, label2});
            }
        }).start();
    }
}
