/*
 * Immutable header data built through the nested Builder. The Builder loads the icon drawable and
 * title string from resource ids and defaults to a white background, black text and an unset text
 * size.
 */
package lib.app.core.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * What the side menu header shows
 */
public class SideMenuHeaderModel {

    private final int backgroundColor;
    private final String title;
    private final int textColor;
    private final Drawable icon;
    private final float textSize;

    private SideMenuHeaderModel(Builder builder) {
        backgroundColor = builder.backgroundColor;
        title = builder.title;
        textColor = builder.textColor;
        icon = builder.icon;
        textSize = builder.textSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getTitle() {
        return title;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * @return the text size in pixels, -1 if unset
     */
    public float getTextSize() {
        return textSize;
    }

    public static class Builder {

        private int backgroundColor = Color.WHITE;
        private final String title;
        private int textColor = Color.BLACK;
        private final Drawable icon;
        /**
         * -1 marks the size as unset, and getTextSize returns it as is.
         */
        private float textSize = -1;

        @SuppressWarnings("deprecation")
        public Builder(Context context, int icon, int title) {
            // Resources are read here at construction, so an unknown id throws
            // Resources.NotFoundException before build is reached.
            this.icon = context.getResources().getDrawable(icon);
            this.title = context.getString(title);
        }

        public SideMenuHeaderModel build() {
            return new SideMenuHeaderModel(this);
        }
    }
}
