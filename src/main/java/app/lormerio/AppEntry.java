/*
 * Holds a promoted app's package name, store link and icon bitmap; the icon may be null.
 */
package app.lormerio;

import android.graphics.Bitmap;

public class AppEntry {

    private String packageName;
    private String link;
    private Bitmap icon;

    public AppEntry(String pkg, String link, Bitmap icon) {
        this.packageName = pkg;
        this.link = link;
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }
    public String getLink() {
        return link;
    }
    public String getPackageName() {
        return packageName;
    }
}
