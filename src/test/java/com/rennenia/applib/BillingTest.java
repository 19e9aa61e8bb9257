/*
 * Drives MainActivity's shop button under Robolectric against BillingHelper and BillingService,
 * checking premium state, the shop button, banners and dialogs after an unpaid answer, a completed
 * purchase, a stop and reconnect, offline use and a store type 1 build. Each test builds the menu
 * through menu, which drains the main looper, clicks shop, and idles again before asserting.
 * Purchase state kept in BillingHelper is reset by forgetPurchases after every test, so one test's
 * purchase cannot leak into the next.
 */
package com.rennenia.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quatavan.giveakiss.R;
import com.quatavan.giveakiss.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.config.ShareUtils;
import lib.app.core.billing.BillingHelper;
import lib.store.iap.sdk.core.helper.BillingService;

/** J11 shop / remove ads through the billing stand-ins (unpaid unless the test pays), J20 Samsung store. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The main menu of a Samsung store build (store type 1) */
    public static class SamsungMain extends MainActivity {
        @Override
        protected byte getStoreType() {
            return 1;
        }
    }

    @After
    public void forgetPurchases() {
        BillingHelper.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds and resumes the menu, then idles so that billing work posted during creation has run
     * before the test clicks.
     */
    private static <T extends MainActivity> ActivityController<T> menu(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        idle();
        return controller;
    }

    private static void shop(MainActivity m) {
        m.findViewById(R.id.main_shop_button).performClick();
    }

    private static int visibility(MainActivity m, int id) {
        return m.findViewById(id).getVisibility();
    }

    private static int banners(MainActivity m) {
        // Views in ad_view_layout: the tests expect 1 while a banner shows and 0 once premium.
        return ((ViewGroup) m.findViewById(R.id.ad_view_layout)).getChildCount();
    }

    @Test
    public void shopAnswersUnpaidAndNothingChanges() {
        MainActivity m = menu(MainActivity.class).get();
        shop(m);
        idle();
        assertFalse(ShareUtils.isPremium(app));
        assertEquals(View.VISIBLE, visibility(m, R.id.main_shop_button));
        assertEquals(1, banners(m));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void paidPurchaseMakesPremiumHidesShopButtonAndBanners() {
        MainActivity m = menu(MainActivity.class).get();
        // Set before the click, so that the next purchase of the applib_app_adblock product
        // completes as paid.
        BillingHelper.completeNextPurchase(app.getString(R.string.applib_app_adblock));
        shop(m);
        idle();
        assertTrue(ShareUtils.isPremium(app));
        assertEquals(View.GONE, visibility(m, R.id.main_shop_button));
        assertEquals(0, banners(m));
        assertEquals(View.GONE, visibility(m, R.id.ad_image_exa));
    }

    @Test
    public void stopReleasesTheStoreSoTheNextPurchaseConnectsAgain() {
        ActivityController<MainActivity> controller = menu(MainActivity.class);
        // After stop, the shop click must show a ProgressDialog while the store connects again;
        // idling lets the connection and the unpaid answer arrive and close the dialog.
        controller.pause().stop();
        shop(controller.get());
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting instanceof ProgressDialog);
        assertTrue(connecting.isShowing());
        idle();
        assertFalse(connecting.isShowing());
        assertFalse(ShareUtils.isPremium(app));
    }

    @Test
    public void premiumStaysPremiumWithoutShopAndOfflineShopOpensStore() {
        ShareUtils.setPremium(app, true);
        MainActivity premium = menu(MainActivity.class).get();
        assertTrue(ShareUtils.isPremium(app));
        assertEquals(View.GONE, visibility(premium, R.id.main_shop_button));
        assertEquals(0, banners(premium));

        ShareUtils.setPremium(app, false);
        MainActivity m = menu(MainActivity.class).get();
        // Cut after the menu is built, so only the shop click sees the lost connection: it must
        // open the app's market page and show no dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shop(m);
        Intent store = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void samsungStoreQueriesInventoryOnceAndAnswersUnpaid() {
        // The query count is read before the menu is built; store type 1 must query the inventory
        // once at start and not again across stop, restart and resume, so the count grows by
        // exactly one.
        BillingService service = BillingService.getInstance(app, 0);
        int queries = service.getInventoryQueryCount();
        ActivityController<SamsungMain> controller = menu(SamsungMain.class);
        assertTrue(ShareUtils.isInventoryLoaded(app));
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(queries + 1, service.getInventoryQueryCount());

        shop(controller.get());
        idle();
        assertFalse(ShareUtils.isPremium(app));
        assertEquals(View.VISIBLE, visibility(controller.get(), R.id.main_shop_button));
    }
}
