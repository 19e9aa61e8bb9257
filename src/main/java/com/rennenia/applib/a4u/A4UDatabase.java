package com.rennenia.applib.a4u;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Store of the A4U app records: one row per app and language (AppRecord columns + Package, Link)
 */
class A4UDatabase extends SQLiteOpenHelper {

    static final String TABLE = "apps";

    A4UDatabase(Context context) {
        super(context, "a4u.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (AppId INTEGER, Lang TEXT, Title TEXT, Description TEXT, "
                + "AppList TEXT, Package TEXT, Link TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Replaces all the records by the given ones
     */
    void replaceAll(List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (ContentValues row : rows) {
                db.insert(TABLE, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            close();
        }
    }
}
