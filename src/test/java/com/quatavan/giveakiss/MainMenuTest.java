/*
 * Robolectric tests of the main menu screen. Each test launches MainActivity as the launcher would
 * through launch, clicks a button, and reads the started intent, dialog or toast from the shadows.
 * Music state is read through ShareUtils, which also keeps the sound choice in the shared
 * preferences. The rate-us tests seed the same preferences before launch. registerMusic gives the
 * shadow media player a duration for the background track, and silence stops the music after each
 * test so that it does not carry into the next.
 */
package com.quatavan.giveakiss;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatavan.giveakiss.activity.KissingActivity;
import com.quatavan.giveakiss.activity.MainActivity;
import com.rennenia.applib.activity.AlertActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.config.ShareUtils;

/** Main menu jobs J1, J2, J8, J9, J10, J12, J13, J16 through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store page URI expected for the app's own listing, used by the offline links and by the
     * rate-us prompt.
     */
    private final String store = "market://details?id=com.quatavan.giveakiss";

    @Before
    public void registerMusic() {
        // Without registered media info the shadow media player has no data for this source; here
        // the track lasts 100 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.background), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void silence() {
        // Music outlives the activity, so it is stopped here or it would still be playing in the
        // next test.
        ShareUtils.stopSound();
    }

    private SharedPreferences prefs() {
        return ShareUtils.getPrefs(app);
    }

    private ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    private Intent click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        // Returns the intent the click started, or null if it started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int soundImage(Button sound) {
        // The sound button shows its state through its background, and the shadow records which
        // resource that drawable was inflated from.
        return shadowOf(sound.getBackground()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsTheMenuPage() {
        MainActivity a = launch().get();
        // Launching opens on flipper child 0, the menu page.
        assertEquals(0, ((ViewFlipper) a.findViewById(R.id.main_menu_flipper)).getDisplayedChild());
        assertEquals("Start", text(a, R.id.main_start_button));
        assertEquals("Share >", text(a, R.id.main_share_button));
        assertEquals("Other apps >", text(a, R.id.main_otherapps_button));
        for (int id : new int[] {R.id.main_start_button, R.id.main_sound_button, R.id.main_shop_button,
                R.id.main_help_button, R.id.main_fblike_button}) {
            assertTrue(a.findViewById(id).isShown());
        }
    }

    @Test
    public void soundButtonTogglesTheMusicAndIsRemembered() {
        ActivityController<MainActivity> c = launch();
        Button sound = c.get().findViewById(R.id.main_sound_button);
        // Music plays from launch, and one click stops it and swaps the background to the off
        // selector.
        assertTrue(ShareUtils.isMusicPlaying(app));
        sound.performClick();
        assertFalse(ShareUtils.isMusicPlaying(app));
        assertEquals(R.drawable.button_music_off_selector, soundImage(sound));
        // The activity is fully torn down and launched again, so the off state seen next can only
        // come from stored preferences.
        c.pause().stop().destroy();

        c = launch();
        sound = c.get().findViewById(R.id.main_sound_button);
        assertFalse(ShareUtils.isMusicPlaying(app));
        assertEquals(R.drawable.button_music_off_selector, soundImage(sound));
        sound.performClick();
        assertTrue(ShareUtils.isMusicPlaying(app));
        assertEquals(R.drawable.button_music_on_selector, soundImage(sound));
    }

    @Test
    public void musicStopsWhenPausedButGoesOnIntoTheNextScreen() {
        ActivityController<MainActivity> c = launch();
        // Pausing stops the music and resuming starts it again.
        c.pause();
        assertFalse(ShareUtils.isMusicPlaying(app));
        c.resume();
        assertTrue(ShareUtils.isMusicPlaying(app));
        c.get().findViewById(R.id.main_start_button).performClick();
        Intent kissing = click(c.get(), R.id.select_gender_male);
        // Once a test screen has been started, pausing and destroying the menu leaves the music
        // playing.
        c.pause().stop().destroy();
        assertEquals(KissingActivity.class.getName(), kissing.getComponent().getClassName());
        assertTrue(ShareUtils.isMusicPlaying(app));
    }

    @Test
    public void shareOpensTheShareScreenThatSendsTheStoreLinks() throws Exception {
        // the app's name written out in the manifest's label, not as a resource
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = "Give a Kiss";
        // The cached static instance is cleared by reflection, so a config built in an earlier
        // test is not reused.
        Field config = AppConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null); // the library's config reads this test's application
        MainActivity a = launch().get();
        Intent share = click(a, R.id.main_share_button);
        // The share button starts AlertActivity with TYPE 6, the value this test expects for the
        // share screen.
        assertEquals(6, share.getByteExtra("TYPE", (byte) -1));

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // One app that accepts ACTION_SEND with text/plain is registered, so the share list has
        // exactly one entry.
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Send");
        pm.addActivityIfNotPresent(chat);
        pm.addIntentFilterForActivity(chat, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, share).setup().get();
        android.view.ViewGroup content = alert.findViewById(R.id.applib_alert_content);
        // The share list is taken as the last child of the alert content.
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent sent = shadowOf(alert).getNextStartedActivity();
        assertEquals(chat, sent.getComponent());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The sent text must contain both the app label set above and the web store link.
        assertTrue(text, text.contains("Give a Kiss")
                && text.contains("https://play.google.com/store/apps/details?id=com.quatavan.giveakiss"));
    }

    @Test
    public void otherAppsAndLikeOpenTheirLinksOnlineAndTheStoreOffline() {
        MainActivity a = launch().get();
        // While online, the two buttons open the links from the library's string resources.
        assertEquals(a.getString(R.string.applib_exa_marketlink),
                click(a, R.id.main_otherapps_button).getDataString());
        assertEquals(a.getString(R.string.applib_exa_fblink), click(a, R.id.main_fblike_button).getDataString());

        // With no active network, both buttons fall back to the store page.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(store, click(a, R.id.main_otherapps_button).getDataString());
        assertEquals(store, click(a, R.id.main_fblike_button).getDataString());
    }

    @Test
    public void helpShowsTheAboutDialogWithVersionAndMailButton() {
        MainActivity a = launch().get();
        a.findViewById(R.id.main_help_button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The version text is matched literally, so this check must change along with the app's
        // version.
        assertEquals("Version 1.0.1", ((TextView) d.findViewById(R.id.about_version)).getText().toString());

        d.findViewById(R.id.about_email_exa).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The mail button goes through a chooser, and the wrapped intent holds the address and a
        // body with app, OS release and device model on separate lines.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@quatavan.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("App: Give a Kiss v.1.0\nVersion: " + Build.VERSION.RELEASE
                + "\nModel: " + Build.MODEL));

        d.findViewById(R.id.about_us_close).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void backLeavesTheGenderPageThenNeedsASecondPress() {
        MainActivity a = launch().get();
        ViewFlipper flipper = a.findViewById(R.id.main_menu_flipper);
        a.findViewById(R.id.main_start_button).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        // On the gender page, back returns to the menu page instead of leaving.
        a.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        a.onBackPressed();
        // The first back on the menu page only shows a toast, and the next one finishes.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateUsOpensOnceTwentyHoursAfterTheFirstStart() {
        // Seeds an earlier first start 21 hours ago, past the 20-hour mark, together with the Feat
        // value this test uses to allow the prompt.
        prefs().edit().putInt("Feat", 0x40)
                .putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(21)).commit();
        ActivityController<MainActivity> c = launch();
        Intent rate = shadowOf(c.get()).getNextStartedActivity();
        // Rate-us is AlertActivity with TYPE 0 and the store link.
        assertEquals(0, rate.getByteExtra("TYPE", (byte) -1));
        assertEquals(store, rate.getStringExtra(AlertActivity.LINK_EXTRA));
        // A pause and resume does not show it again, and the preference records it as shown.
        c.pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertTrue(prefs().getBoolean("RATE_US_SHOWN", false));
    }

    @Test
    public void noRateUsBeforeTwentyHoursNorWithoutPromo() {
        long now = System.currentTimeMillis();
        // 19 hours is too early even with the flag, and at 21 hours a Feat of 0 also shows
        // nothing.
        prefs().edit().putInt("Feat", 0x40).putLong("APP_FIRST_ENTER_TIME", now - TimeUnit.HOURS.toMillis(19)).commit();
        assertNull(shadowOf(launch().get()).getNextStartedActivity());
        prefs().edit().putInt("Feat", 0).putLong("APP_FIRST_ENTER_TIME", now - TimeUnit.HOURS.toMillis(21)).commit();
        assertNull(shadowOf(launch().get()).getNextStartedActivity());
    }
}
