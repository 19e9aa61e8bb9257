package app.lib.common.prefs;

/** Keys of the library preferences (ShareUtils.getPrefs). */
public final class PrefKeys {
    public static final String SHOW_UPDATE_ALERT = "show_update_alert";
}
