/*
 * Holds one app entry (id, language, title, description and app list string) and copies it into
 * ContentValues under the keys AppId, Lang, Title, Description and AppList.
 */
package com.rennenia.applib.a4u;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;

public class AppRecord {

    int appId;
    String lang;
    String title;
    String description;
    String appList;

    public AppRecord(int appId, String lang, String title, String description,
                     String appList) throws UnsupportedEncodingException {
        super();
        this.appId = appId;
        this.lang = lang;
        // Encodes the text with the platform default charset and decodes the bytes as UTF-8; the
        // declared UnsupportedEncodingException comes from this String constructor.
        this.title = new String(title.getBytes(), "UTF-8");
        this.description = new String(description.getBytes(), "UTF-8");
        this.appList = appList;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("AppId", appId);
        cv.put("Lang", lang);
        cv.put("Title", title);
        cv.put("Description", description);
        cv.put("AppList", appList);

        return cv;
    }

}
