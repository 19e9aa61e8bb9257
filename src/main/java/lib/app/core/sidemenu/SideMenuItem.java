/*
 * Immutable menu entry built through the nested Builder. Icon and title stay resource ids until
 * the adapter's row resolves them.
 */
package lib.app.core.sidemenu;

import android.content.Context;

/**
 * An entry of the side menu: icon, title and highlight
 */
public class SideMenuItem {

    private final int icon;
    private final int title;
    private final boolean highlight;

    private SideMenuItem(Builder builder) {
        icon = builder.icon;
        title = builder.title;
        highlight = builder.highlight;
    }

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public static class Builder {

        private final int icon;
        private final int title;
        private boolean highlight;

        public Builder(Context context, int icon, int title) {
            this.icon = icon;
            this.title = title;
        }

        /**
         * Returns the builder for chaining. Highlight is false unless set, and the adapter shows
         * highlighted items in bold.
         */
        public Builder setHighlight(boolean highlight) {
            this.highlight = highlight;
            return this;
        }

        public SideMenuItem build() {
            return new SideMenuItem(this);
        }
    }
}
