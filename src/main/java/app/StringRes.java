/*
 * Re-exports five string resource ids of the core library R class, so code in this package can use
 * them without importing that R.
 */
package app;

import lib.app.core.R;

public final class StringRes {
    public static final int default_google_plus_link = R.string.default_google_plus_link;
    public static final int samsung_exa_apps = R.string.samsung_exa_apps;
    public static final int other_amazon_apps = R.string.other_amazon_apps;
    public static final int applib_exa_marketlink = R.string.applib_exa_marketlink;
    public static final int global_tracker = R.string.global_tracker;
}
