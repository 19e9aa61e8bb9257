package app.lib.common;

import lib.app.core.R;

/** Drawables of the library screens. */
public final class DrawableRes {
    public static final int google_play_logo = R.drawable.google_play_logo;
    public static final int no_ads = R.drawable.no_ads;
}
