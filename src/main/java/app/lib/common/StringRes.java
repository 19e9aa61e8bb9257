/*
 * Re-exports the string resource ids of the core library R class that the library screens use, so
 * callers in this package need no import of that R.
 */
package app.lib.common;

import lib.app.core.R;

/** Strings of the library screens. */
public final class StringRes {
    /**
     * Alert titles for the free-apps and offline screens, then two separate Google Play update
     * texts.
     */
    public static final int applib_alert_free_apps_title = R.string.applib_alert_free_apps_title;
    public static final int applib_alert_offline_title = R.string.applib_alert_offline_title;
    public static final int applib_alert_update_google_play = R.string.applib_alert_update_google_play;
    public static final int applib_alert_update_google_play_soft = R.string.applib_alert_update_google_play_soft;
    /**
     * Generic labels for the negative, neutral and positive dialog buttons.
     */
    public static final int applib_negative_button = R.string.applib_negative_button;
    public static final int applib_neutral_button = R.string.applib_neutral_button;
    public static final int applib_positive_button = R.string.applib_positive_button;
    /**
     * Rate-us texts: the thanks line, its message and the screen title.
     */
    public static final int applib_rate_us_thanks = R.string.applib_rate_us_thanks;
    public static final int applib_rate_us_thanks_msg = R.string.applib_rate_us_thanks_msg;
    public static final int applib_rate_us_title = R.string.applib_rate_us_title;
    public static final int applib_remove_ads_title = R.string.applib_remove_ads_title;
    /**
     * Share texts: alert title, call to action, mail text, subject, and the other-apps text kept
     * as two separate resources, part1 and part2.
     */
    public static final int applib_share_alert_title = R.string.applib_share_alert_title;
    public static final int applib_share_check_it_now = R.string.applib_share_check_it_now;
    public static final int applib_share_mail_part1 = R.string.applib_share_mail_part1;
    public static final int applib_share_other_part1 = R.string.applib_share_other_part1;
    public static final int applib_share_other_part2 = R.string.applib_share_other_part2;
    public static final int applib_share_subject = R.string.applib_share_subject;
}
