/*
 * Re-exports the view ids of the core library R class that the library screens look up. They fall
 * into four groups: the app shown in an alert, the alert frame with its offline message, the
 * free-apps views, and the rate-us screen.
 */
package app.lib.common;

import lib.app.core.R;

/** View ids of the library screens. */
public final class IdRes {
    /**
     * App shown in the alert: its image, name, two label views, title icon and title label, and
     * the buy button.
     */
    public static final int alert_app_img = R.id.alert_app_img;
    public static final int alert_app_name = R.id.alert_app_name;
    public static final int alert_applib_exa_label = R.id.alert_applib_exa_label;
    public static final int alert_applib_exa_label2 = R.id.alert_applib_exa_label2;
    public static final int alert_applib_title_icon = R.id.alert_applib_title_icon;
    public static final int alert_applib_title_label = R.id.alert_applib_title_label;
    public static final int alert_buy_button = R.id.alert_buy_button;
    /**
     * The alert's close button and content view, and the offline message with its negative and
     * positive buttons.
     */
    public static final int applib_alert_close_button = R.id.applib_alert_close_button;
    public static final int applib_alert_content = R.id.applib_alert_content;
    public static final int applib_alert_offline_message = R.id.applib_alert_offline_message;
    public static final int applib_alert_offline_negative_button = R.id.applib_alert_offline_negative_button;
    public static final int applib_alert_offline_positive_button = R.id.applib_alert_offline_positive_button;
    /**
     * Free-apps views as named in R, followed by the list view itself.
     */
    public static final int applib_free_apps_appname1 = R.id.applib_free_apps_appname1;
    public static final int applib_free_apps_desc1 = R.id.applib_free_apps_desc1;
    public static final int applib_free_apps_img1 = R.id.applib_free_apps_img1;
    public static final int applib_free_apps_list_view = R.id.applib_free_apps_list_view;
    /**
     * Rate-us screen: the rate button, the later and no choices, and the message view.
     */
    public static final int applib_rateus_button = R.id.applib_rateus_button;
    public static final int applib_rateus_later = R.id.applib_rateus_later;
    public static final int applib_rateus_message = R.id.applib_rateus_message;
    public static final int applib_rateus_no = R.id.applib_rateus_no;
}
