/*
 * Robolectric tests that build library-based activities and drive their side-menu drawer, exit
 * dialog, plus-one button and game-helper sign-in through views, intents and the main looper.
 * OptionsActivity is the test screen for most checks, and MainActivity is launched for the
 * exit-dialog and game-helper cases. Robolectric gives each test a fresh application, so
 * preferences written in one test, such as premium or Feat, do not carry into the next.
 */
package com.rennenia.applib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quatavan.giveakiss.R;
import com.quatavan.giveakiss.activity.MainActivity;
import com.rennenia.applib.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.config.ShareUtils;
import lib.app.core.dialog.ExitDialog;
import lib.app.core.sidemenu.SideMenuAdapter;
import lib.app.games.helper.GameHelper;

/** Library options the app leaves off (J20) and the exit dialog (J13). */
@RunWith(RobolectricTestRunner.class)
public class LibraryOptionsTest {

    /** An app screen that switches on side menu (1024), billing (4) and plus-one (2), and signs in. */
    public static class OptionsActivity extends BaseActivity implements GameHelper.GameHelperListener {
        /**
         * Counts onSignInFailed calls; gameHelperSignsInOnlyForAListener expects exactly 1 once
         * the main looper has idled after setup.
         */
        int signInFailures;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            initActivity(savedInstanceState, 1024 | 4 | 2, 1, 0);
        }

        @Override
        public void onSignInFailed() {
            signInFailures++;
        }

        @Override
        public void onSignInSucceeded() {
        }

        /**
         * Gives the test a way to call the protected refreshShopItem; the side-menu test expects
         * it to notify the menu adapter's observers.
         */
        void shopItemBought() {
            refreshShopItem();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Adding a header makes the ListView wrap its adapter in a HeaderViewListAdapter, so the menu
     * is unwrapped here. Positions on the result leave the header out: position 0 is the first
     * menu item.
     */
    private static SideMenuAdapter menu(ListView list) {
        return (SideMenuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Gathers the item ids in adapter order so a whole menu can be compared in one
     * assertArrayEquals.
     */
    private static long[] ids(SideMenuAdapter menu) {
        long[] ids = new long[menu.getCount()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = menu.getItemId(i);
        }
        return ids;
    }

    /**
     * Builds one item view outside any layout pass and clicks it, then returns the next intent the
     * shadow recorded, or null if the click started nothing.
     */
    private Intent tap(OptionsActivity a, SideMenuAdapter menu, ListView list, int position) {
        menu.getView(position, null, list).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sideMenuShowsHeaderAndItemsAndRunsThem() {
        OptionsActivity a = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        DrawerLayout drawer = a.findViewById(R.id.applib_drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        ListView list = a.findViewById(R.id.applib_sidemenu_list);
        // On the outer, wrapping adapter, position 0 is the header view rather than a menu item.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Give a Kiss", ((TextView) header.findViewById(R.id.applib_sidemenu_header_text)).getText());
        SideMenuAdapter menu = menu(list);
        assertArrayEquals(new long[] {1000, 1100, 1200, 1300, 1400}, ids(menu));

        drawer.openDrawer(Gravity.START, false);
        // Position 3 of the unwrapped menu is id 1300; -1 as the default makes a missing TYPE
        // extra fail the assertion instead of passing.
        assertEquals(6, tap(a, menu, list, 3).getByteExtra("TYPE", (byte) -1));
        // The click is expected to close the drawer; a second of main-looper time lets the closing
        // run before the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // a frame ends the closing slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Position 2 is id 1200, tapped while the default network is still present.
        assertEquals(a.getString(R.string.applib_exa_marketlink), tap(a, menu, list, 2).getDataString());
        // With no active network, position 1 (id 1100) is expected to give the market details link
        // for the app's own package.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("market://details?id=com.quatavan.giveakiss", tap(a, menu, list, 1).getDataString());

        // A one-element array lets the anonymous observer set a flag, since a lambda or inner
        // class can only capture effectively final locals.
        boolean[] refreshed = new boolean[1];
        menu.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        a.shopItemBought();
        assertTrue(refreshed[0]);

        // Premium is set before a second activity is built, so its menu is built without id 1100
        // while the first menu stays as it was.
        ShareUtils.setPremium(app, true);
        OptionsActivity premium = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        assertArrayEquals(new long[] {1000, 1200, 1300, 1400},
                ids(menu((ListView) premium.findViewById(R.id.applib_sidemenu_list))));
    }

    @Test
    public void mainActivityLocksTheDrawerAndAsksBeforeExitWithFeatBit2() {
        // Feat must be in the preferences before the activity is built, because setup runs
        // onCreate at once.
        ShareUtils.getPrefs(app).edit().putInt("Feat", 2).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        DrawerLayout drawer = a.findViewById(R.id.applib_drawer_layout);
        // Unlike OptionsActivity, whose drawer is unlocked, MainActivity's drawer stays locked
        // closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit instanceof ExitDialog);
        // The negative button must leave the activity running; idling runs whatever the click
        // posted before isFinishing is read.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        // The second back press opens a new dialog, and its positive button is expected to finish
        // the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void plusOneFeatureSetsUpTheOfflineButton() {
        OptionsActivity a = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // The plus-one button is checked only after a second of looper time has let posted setup
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View plusOne = a.findViewById(R.id.plusOne);
        assertEquals(View.VISIBLE, plusOne.getVisibility());
        plusOne.performClick();
        assertEquals(a.getString(R.string.applib_exa_gplink), shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void gameHelperSignsInOnlyForAListener() {
        ActivityController<OptionsActivity> c = Robolectric.buildActivity(OptionsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, c.get().signInFailures);
        // Pausing and stopping is expected to leave a GooglePlusLoggedIN entry in the APPLIB_PREFS
        // file.
        c.pause().stop();
        assertTrue(app.getSharedPreferences("APPLIB_PREFS", Context.MODE_PRIVATE).contains("GooglePlusLoggedIN"));
        // In contrast with OptionsActivity, which implements GameHelperListener, a MainActivity is
        // expected to hold no game helper.
        assertNull(Robolectric.buildActivity(MainActivity.class).setup().get().getGameHelper());
    }
}
