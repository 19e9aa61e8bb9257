package com.rennenia.applib.a4u;

import android.content.Context;

import java.util.ArrayList;

public class A4UParser {

    /**
     * @return the id of the app the recommendations are made for: this app
     */
    public static int getSourceId(Context ctx) {
        return A4UAppId.getAppId(ctx);
    }

    /**
     * Parses a list of app ids ("3,5,2"), leaving out the source app itself and what is not an id
     */
    public static int[] parseAppIds(String list, int sourceId) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (String item : list.split(",")) {
            try {
                int id = Integer.parseInt(item.trim());
                if (id != sourceId) {
                    ids.add(id);
                }
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }
}
