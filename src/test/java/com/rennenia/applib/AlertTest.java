/*
 * Opens AlertActivity with a byte TYPE extra and checks each alert screen: rate us, remove-ads
 * purchase, the update prompts, the offline screen, the share target picker and the free apps
 * list. Tests act through clicks followed by a main looper idle, then read what the screen left
 * behind: broadcast actions recorded on the application, the next started activity, stored
 * preferences and whether the activity is finishing. Screens lead to one another by starting
 * AlertActivity again with a new TYPE, so typeOf both checks the target class and reads that type.
 * Connectivity is cut with goOffline before the screen whose offline branch is under test is
 * built.
 */
package com.rennenia.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quatavan.giveakiss.R;
import com.quatavan.giveakiss.activity.MainActivity;
import com.quatavan.giveakiss.activity.ResultActivity;
import com.rennenia.applib.a4u.A4UAppItem;
import com.rennenia.applib.activity.AlertActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import app.config.ShareUtils;
import app.lib.common.prefs.PrefKeys;

/** The alert screens of AlertActivity (issue 5: J6, J17). */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    /**
     * Broadcast actions of the alert screens, written out in full so they can be compared with the
     * recorded intents.
     */
    private static final String FINISH_REQUEST = "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST";
    private static final String BUY_ADBLOCK = "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK";
    private static final String A4UCLOSING = "com.rennenia.applib.activity.AlertActivity.A4UCLOSING";

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent alert(int type) {
        // The cast matters: typeOf reads the extra with getByteExtra, which returns its default
        // for an int extra.
        return new Intent(app, AlertActivity.class).putExtra("TYPE", (byte) type);
    }

    private AlertActivity open(Intent intent) {
        return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
    }

    private void click(AlertActivity a, int id) {
        a.findViewById(id).performClick();
        // The click may post work to the main looper; idling runs it before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Every broadcast sent on the application since the test began, in order; contains checks
        // ignore how many times an action was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private Intent next(AlertActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private byte typeOf(Intent i) {
        // Checks that the intent targets AlertActivity and returns its TYPE, or -1 when the extra
        // is missing.
        assertEquals(AlertActivity.class.getName(), i.getComponent().getClassName());
        return i.getByteExtra("TYPE", (byte) -1);
    }

    /**
     * Registers an activity that answers ACTION_SEND for text/plain in the shadow package manager,
     * so the share picker finds it as a target.
     */
    private void addSendApp(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".Send");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataType("text/plain");
        pm.addIntentFilterForActivity(c, f);
    }

    private Intent pickShareTarget(Intent shareIntent, String pkg) {
        AlertActivity a = open(shareIntent);
        // The picker's ListView is the first child of applib_alert_content; exactly the two
        // registered apps must be listed and laid out as rows.
        ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.applib_alert_content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, list.getChildCount());
        // Each row needs a non-empty app label; only the row whose ResolveInfo belongs to pkg is
        // clicked.
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertTrue(((TextView) row.findViewById(R.id.alert_app_name)).getText().length() > 0);
            if (((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName.equals(pkg)) {
                list.performItemClick(row, i, i);
            }
        }
        // Picking a target must broadcast SHARE_SELECTED, finish the picker and start ACTION_SEND
        // inside the chosen package.
        assertTrue(broadcasts().contains("SHARE_SELECTED"));
        assertTrue(a.isFinishing());
        Intent sent = next(a);
        assertEquals(pkg, sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }

    /** J6: result screen Share → type 7; plain text to a chat app, subject + HTML text to a mail app. */
    @Test
    public void shareResultSendsPlainTextOrMail() throws Exception {
        addSendApp("com.example.chat");
        addSendApp("com.example.mail");
        // A result screen with the values 51, 62 and 73; its Share button must start AlertActivity
        // of type 7, whose def_msg shows each value followed by a percent sign.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                new Intent(app, ResultActivity.class).putExtra("RESULT", new int[]{51, 62, 73})).setup().get();
        result.findViewById(R.id.layout_result_shareButton).performClick();
        Intent share = shadowOf(result).getNextStartedActivity();
        assertEquals(7, typeOf(share));
        String text = share.getStringExtra("def_msg");
        // The message is passed as the assertion text, so a failure shows what was built.
        assertTrue(text, text.contains("51%") && text.contains("62%") && text.contains("73%"));

        Intent plain = pickShareTarget(share, "com.example.chat");
        assertEquals(text, plain.getStringExtra(Intent.EXTRA_TEXT));
        // The chat target gets def_msg as plain text and no subject.
        assertNull(plain.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent mail = pickShareTarget(share, "com.example.mail");
        // The mail target gets the main_share_title subject, and its text must equal Html.fromHtml
        // of mail_msg as a string.
        assertEquals(app.getString(R.string.main_share_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        CharSequence mailText = mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(mailText instanceof Spanned); // the HTML mail text, rendered
        assertEquals(Html.fromHtml(share.getStringExtra("mail_msg")).toString(), mailText.toString());
        assertTrue(share.getStringExtra("mail_msg").contains("51%"));
    }

    private Intent rateUs() {
        // Rate-us screen with the market link it must open and FINISH_AFTER_EXTRA set to true.
        return alert(0).putExtra(AlertActivity.LINK_EXTRA, "market://details?id=com.quatavan.giveakiss")
                .putExtra(AlertActivity.FINISH_AFTER_EXTRA, true);
    }

    private int rateState() {
        // -1 means no state is stored, which the offline case relies on.
        return ShareUtils.getPrefs(app).getInt("RATE_US_STATE", -1);
    }

    /** Type 0: rate → state 1, RATE_US_CLICKED, link opened; later → state 0 and FINISH_REQUEST. */
    @Test
    public void rateUsRateAndLater() {
        AlertActivity a = open(rateUs());
        click(a, R.id.applib_rateus_button);
        assertEquals(1, rateState());
        assertTrue(broadcasts().contains("RATE_US_CLICKED"));
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.quatavan.giveakiss", view.getDataString());
        assertTrue(a.isFinishing());
        // Rating finishes only this screen; FINISH_REQUEST is expected only after later.
        assertFalse(broadcasts().contains(FINISH_REQUEST));

        a = open(rateUs());
        click(a, R.id.applib_rateus_later);
        assertEquals(0, rateState());
        assertTrue(broadcasts().contains(FINISH_REQUEST));
        assertTrue(a.isFinishing());
    }

    /** Type 0: no → thanks screen (type 9); offline, rate → offline screen (type 8) and nothing stored. */
    @Test
    public void rateUsNoShowsThanksAndOfflineShowsOfflineScreen() {
        AlertActivity a = open(rateUs());
        click(a, R.id.applib_rateus_no);
        assertEquals(1, rateState());
        assertTrue(broadcasts().contains("RATE_US_CLICKED"));
        Intent thanks = next(a);
        assertEquals(9, typeOf(thanks));
        AlertActivity t = open(thanks);
        assertEquals(app.getString(R.string.applib_rate_us_thanks),
                ((TextView) t.findViewById(R.id.alert_applib_title_label)).getText().toString());

        // Removes the state that no stored, so that -1 after the offline click shows nothing was
        // written.
        ShareUtils.getPrefs(app).edit().remove("RATE_US_STATE").commit();
        goOffline();
        a = open(rateUs());
        click(a, R.id.applib_rateus_button);
        assertEquals(8, typeOf(next(a)));
        assertEquals(-1, rateState());
        // Offline, the rate screen stays open while the offline screen (type 8) is started.
        assertFalse(a.isFinishing());
    }

    /** Type 1: buy → BUY_ADBLOCK, the open BaseActivity runs buyPremium; offline → offline screen. */
    @Test
    public void removeAdsBuyReachesBaseActivity() {
        // A MainActivity is open to receive BUY_ADBLOCK, and the looper is drained so that its
        // setup has run before the alert is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShareUtils.setPremium(app, true); // so that buyPremium answers "already purchased"
        AlertActivity a = open(alert(1));
        click(a, R.id.alert_buy_button);
        assertTrue(broadcasts().contains(BUY_ADBLOCK));
        assertTrue(a.isFinishing());
        // The purchase answer shows as an AlertDialog titled with
        // applib_billing_already_purchased_title, read from MainActivity's resources.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.applib_billing_already_purchased_title),
                shadowOf(dialog).getTitle().toString());

        // Cleared so that the offline check below does not see the first BUY_ADBLOCK.
        shadowOf(app).clearBroadcastIntents();
        goOffline();
        a = open(alert(1));
        click(a, R.id.alert_buy_button);
        assertEquals(8, typeOf(next(a)));
        assertFalse(broadcasts().contains(BUY_ADBLOCK));
    }

    /** Types 4/5: soft and forced update messages differ; "no" stores SHOW_UPDATE_ALERT = false. */
    @Test
    public void updateScreens() {
        AlertActivity soft = open(alert(4));
        AlertActivity forced = open(alert(5));
        // Types 4 and 5 use the same message view; only the text differs.
        String softText = ((TextView) soft.findViewById(R.id.applib_rateus_message)).getText().toString();
        String forcedText = ((TextView) forced.findViewById(R.id.applib_rateus_message)).getText().toString();
        assertEquals(app.getString(R.string.applib_alert_update_google_play_soft), softText);
        assertEquals(app.getString(R.string.applib_alert_update_google_play), forcedText);
        assertNotEquals(softText, forcedText);

        click(soft, R.id.applib_rateus_no);
        // The read defaults to true, so false shows that the click stored the value.
        assertFalse(ShareUtils.getPrefs(app).getBoolean(PrefKeys.SHOW_UPDATE_ALERT, true));
        assertTrue(soft.isFinishing());
    }

    /** Type 8: the settings button opens the wireless settings; an unknown TYPE just finishes. */
    @Test
    public void offlineScreenOpensWirelessSettingsAndUnknownTypeFinishes() {
        AlertActivity a = open(alert(8));
        click(a, R.id.applib_alert_offline_positive_button);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next(a).getAction());
        assertTrue(a.isFinishing());

        // Type 3 has no screen: the activity is already finishing after setup.
        assertTrue(open(alert(3)).isFinishing());
    }

    /**
     * True while any row is the progress item that the list holds before its apps have loaded.
     */
    private boolean loading(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((A4UAppItem) list.getAdapter().getItem(i)).isProgress) return true;
        }
        return false;
    }

    /** Type 10: the intent's apps are listed, progress row removed, click opens the link, X closes the app. */
    @Test
    public void freeAppsListFromIntent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four parallel arrays, one entry per app; index 1 holds the second app's title,
        // description, link and icon.
        Intent intent = alert(10)
                .putExtra("free_apps_titls", new String[]{"Kiss Quiz", "Love Meter"})
                .putExtra("free_apps_descr", new String[]{"A quiz", "A meter"})
                .putExtra("free_apps_links", new String[]{"market://details?id=com.example.quiz",
                        "market://details?id=com.example.meter"})
                .putExtra("free_apps_icns", new int[]{R.drawable.applib_fa4u_img1, R.drawable.applib_fa4u_img2});
        AlertActivity a = open(intent);
        ListView list = (ListView) a.findViewById(R.id.applib_free_apps_list_view);
        // Up to 200 rounds of 50 ms, ten seconds, letting background loading finish and its result
        // reach the list through the main looper.
        for (int i = 0; i < 200 && loading(list); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading(list));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("Love Meter", ((TextView) row.findViewById(R.id.applib_free_apps_appname1)).getText().toString());
        assertEquals("A meter", ((TextView) row.findViewById(R.id.applib_free_apps_desc1)).getText().toString());

        // Clicking the second row must open that app's market link.
        row.performClick();
        Intent view = next(a);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.meter", view.getDataString());

        // Close must broadcast A4UCLOSING, and the asserts expect both the alert and the open
        // MainActivity to be finishing.
        click(a, R.id.applib_alert_close_button);
        assertTrue(broadcasts().contains(A4UCLOSING));
        assertTrue(a.isFinishing());
        assertTrue(main.isFinishing());
    }
}
