/*
 * Re-exports two view ids of the core library R class for this package.
 */
package app;

import lib.app.core.R;

public final class IdRes {
    public static final int applib_dialog_close_button = R.id.applib_dialog_close_button;
    public static final int applib_fa4u_ad_image = R.id.applib_fa4u_ad_image;
}
