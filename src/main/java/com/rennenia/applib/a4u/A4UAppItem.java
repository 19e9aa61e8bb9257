package com.rennenia.applib.a4u;

import android.graphics.Bitmap;

/**
 * An app of the free-apps list: an A4U app (id, icon from the server) or one of the app's own list (icon resource)
 */
public class A4UAppItem {

    public String title;
    public String description;
    public String link;
    public int iconRes;
    public Bitmap iconBitmap;
    public boolean isProgress;
    private int id = -1;

    /**
     * The progress item at the end of the list
     */
    public A4UAppItem() {
    }

    public A4UAppItem(String title, String description, String link, int iconRes) {
        this.title = title;
        this.description = description;
        this.link = link;
        this.iconRes = iconRes;
    }

    A4UAppItem(int id, String title, String description, String link, Bitmap icon) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.link = link;
        this.iconBitmap = icon;
    }

    /**
     * @return the A4U id, -1 for an app that is not from A4U
     */
    public int getId() {
        return id;
    }
}
