/*
 * Re-exports the layout ids of the core library R class for the library screens. These are the
 * alert activity and its progress element, four content layouts (free apps, rate us, remove ads,
 * offline), and the free-apps and share list rows.
 */
package app.lib.common;

import lib.app.core.R;

/** Layouts of the library screens. */
public final class LayoutRes {
    public static final int applib_alert_activity = R.layout.applib_alert_activity;
    public static final int applib_alert_progress_element = R.layout.applib_alert_progress_element;
    public static final int applib_content_free_apps = R.layout.applib_content_free_apps;
    public static final int applib_content_rate_us = R.layout.applib_content_rate_us;
    public static final int applib_content_remove_ads = R.layout.applib_content_remove_ads;
    public static final int applib_content_you_are_offline = R.layout.applib_content_you_are_offline;
    public static final int applib_free_apps_list_element = R.layout.applib_free_apps_list_element;
    public static final int applib_share_list_element = R.layout.applib_share_list_element;
}
