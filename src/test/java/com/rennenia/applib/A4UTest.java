/*
 * Robolectric tests of the library's app-recommendation features against a local A4UServer. setUp
 * starts the server on a free port, stores its URL under A4UClient.SERVER_KEY, clears the
 * AppConfig singleton and routes AsyncTasks to a paused executor. Tests then start MainActivity or
 * AlertActivity, drive background and main-thread work with run, and check the preferences written
 * from the server's config along with the requests the server logged. waitForRequest polls in real
 * time for requests that arrive later, and install marks packages as installed for the checks that
 * skip or report installed apps.
 */
package com.rennenia.applib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.quatavan.giveakiss.R;
import com.quatavan.giveakiss.activity.MainActivity;
import com.rennenia.applib.a4u.A4UAppItem;
import com.rennenia.applib.a4u.A4UClient;
import com.rennenia.applib.a4u.A4UDownloader;
import com.rennenia.applib.a4u.A4UParser;
import com.rennenia.applib.a4u.A4UUtils;
import com.rennenia.applib.activity.AlertActivity;
import com.rennenia.applib.activity.BaseActivity;

import a4u.server.A4UServer;
import app.config.AppConfig;
import app.config.ShareUtils;
import app.lormerio.FrontAppDialog;
import lib.app.core.recom.RecomGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

/** Apps 4 You: J14 config download, J15 splash front-app dialog, J17 type 10 free apps, ad choice, rules */
@RunWith(RobolectricTestRunner.class)
public class A4UTest {

    private A4UServer server;
    private Application app;
    /**
     * AsyncTasks queue here instead of running, so run decides when they execute.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port;
        // Binding port 0 lets the system pick a free port, which is read before the socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new A4UServer(A4UServer.DEFAULT_DATA);
        server.start(port);
        // Points the client at this server.
        ShareUtils.getPrefs(app).edit().putString(A4UClient.SERVER_KEY, "http://localhost:" + port + "/a4u/").commit();
        // Cleared so the config is built again from this test's application.
        setField(AppConfig.class, null, "instance", null);
        // From here on, every AsyncTask runs on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        executor.shutdown();
        setField(AppConfig.class, null, "instance", null); // the singleton keeps this test's context and country
    }

    private static void setField(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    private static Object getField(Object target, String name) throws Exception {
        // The field is looked up on BaseActivity, so the target must be a BaseActivity or a
        // subclass such as MainActivity.
        Field f = BaseActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    /** Runs the queued AsyncTasks and the main looper until both are quiet, advancing the clock by ms first */
    private void run(long ms) {
        // The clock moves first so delayed posts fire, and the loop repeats because tasks run on
        // the executor post results to the looper, which may queue new tasks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        do {
            executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (executor.hasQueuedTasks());
    }

    private long count(String request) {
        // The server logs each request as a line of text, and matching is by substring, so "config
        // " counts every config request.
        return server.requests().stream().filter(r -> r.contains(request)).count();
    }

    private void waitForRequest(String request) throws InterruptedException {
        // Up to 200 polls of 50 ms, about 10 s of real time, after which exactly one matching
        // request is required.
        for (int i = 0; i < 200 && count(request) == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(request, 1, count(request));
    }

    private Activity start(boolean launcher) {
        Intent intent = new Intent(app, MainActivity.class);
        // start(false) builds a plain explicit intent, used in j14 for the later starts.
        if (launcher) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void download() {
        // Runs the config download directly with the byte argument 0, then drains it at once.
        new A4UDownloader((byte) 0).execute(app);
        run(0);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The shadow package manager then reports the package as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void j14_firstStartDownloadsConfigOnceWithinUpdateDelay() throws Exception {
        Activity main = start(true);
        // Before any download the activity's features field is 0, and after the run it holds the
        // downloaded Feat value.
        assertEquals(0, getField(main, "features"));
        // 600 ms of looper time lets the first-start download be scheduled and finish.
        run(600);

        // Exactly one config request, carrying this app's id, language and store.
        assertEquals(1, count("config AppId=4097 Lang=EN Store=0"));
        assertEquals(13, ShareUtils.getPrefs(app).getInt("Feat", 0));
        assertEquals(86400000L, ShareUtils.getPrefs(app).getLong("UpdateDelay", 0));
        assertEquals(43200000L, ShareUtils.getPrefs(app).getLong("AutoRecomTimeout", 0));
        assertEquals("2,3,4", ShareUtils.getPrefs(app).getString("APPSFORYOULIST", ""));
        assertEquals(3, ShareUtils.getPrefs(app).getInt("APPSFORYOUMETHOD", 0));
        // Ids from the downloaded list resolve to package names in the order given.
        assertEquals(Arrays.asList("com.quatavan.lovetest", "com.quatavan.dreamdiary"),
                A4UUtils.getPackageNames(app, new int[]{2, 4}));
        assertEquals("vm-banner-0001", A4UClient.getBannerAds(app)[1].unitId);
        // The update is announced by a broadcast limited to the app's own package.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "a4u_config_updated".equals(i.getAction()) && app.getPackageName().equals(i.getPackage())));
        assertEquals(13, getField(main, "features"));

        // started 3 h ago: past the default delay (2.4 h), within the server's UpdateDelay (24 h); then 25 h ago
        long up = ShareUtils.getPrefs(app).getLong("a4uUptime", 0);
        ShareUtils.getPrefs(app).edit().putLong("a4uUptime", up - Duration.ofHours(3).toMillis()).commit();
        start(false);
        run(600);
        assertEquals(1, count("config "));

        ShareUtils.getPrefs(app).edit().putLong("a4uUptime", up - Duration.ofHours(25).toMillis()).commit();
        start(false);
        run(600);
        // At 25 h the 24-hour delay has passed, so a second config request is made.
        assertEquals(2, count("config "));
    }

    @Test
    public void j14_j15_serverDown_appRunsAndFrontAppsComeFromResources() throws Exception {
        // With the server stopped the download fails quietly: no Feat, no broadcast, and the
        // activity stays open with its content visible.
        server.stop();
        Activity main = start(true);
        run(600);
        assertFalse(ShareUtils.getPrefs(app).contains("Feat"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> "a4u_config_updated".equals(i.getAction())));
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.applib_activity_content).getVisibility());

        // splash and ads enabled by an earlier config: the front app comes from applib_frontapp4u_*, rotating
        ShareUtils.getPrefs(app).edit().putInt("Feat", 13).commit();
        // Two launches show the two front apps from resources in turn.
        for (String pkg : new String[]{"com.quatavan.frontapp.one", "com.quatavan.frontapp.two"}) {
            main = start(true);
            // The tests use 600 ms for the download attempt and 2400 ms more for the splash, after
            // which the front-app dialog is showing.
            run(600);
            run(2400);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof FrontAppDialog && dialog.isShowing());
            run(700);
            dialog.findViewById(R.id.applib_fa4u_ad_image).performClick();
            assertEquals("market://details?id=" + pkg, shadowOf(app).getNextStartedActivity().getDataString());
        }
        // Tapping the ad image closes the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        run(700);
        assertEquals(View.VISIBLE, main.findViewById(R.id.applib_activity_content).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.splash_image).getVisibility());
    }

    @Test
    public void j15_splashThenFrontAppFromServer_notInstalled_tapVerifiesInstall_xCloses() throws Exception {
        download();
        install("com.quatavan.fingerscan"); // first front app of the server's list for app 1
        // With fingerscan installed, the dialog is expected to offer lovetest instead.
        Activity main = start(true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash_image).getVisibility());
        run(600);
        // The front-app list is requested once, during the splash.
        assertEquals(1, count("frontapps AppId=4097 Lang=EN"));
        run(2400);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FrontAppDialog && dialog.isShowing());
        View image = dialog.findViewById(R.id.applib_fa4u_ad_image);
        // 700 ms more before the image and the close button are visible.
        run(700);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.applib_dialog_close_button).getVisibility());

        image.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=com.quatavan.lovetest", open.getDataString());
        assertFalse(dialog.isShowing());
        install("com.quatavan.lovetest");
        // 60 s of looper time lets the install check run, and the resulting event request is then
        // awaited in real time.
        run(60000);
        waitForRequest("event AppId=4097 Label1=INSTALLED Label2=com.quatavan.lovetest Method=METHOD_FA4U");

        // next start: the next front app (dream diary); X closes the dialog, the content shows
        main = start(true);
        run(600);
        run(2400);
        dialog = ShadowDialog.getLatestDialog();
        run(700);
        dialog.findViewById(R.id.applib_dialog_close_button).performClick();
        assertFalse(dialog.isShowing());
        run(700);
        assertEquals(View.VISIBLE, main.findViewById(R.id.applib_activity_content).getVisibility());
        // The server must also have logged a frontapp request with id 4100.
        assertTrue(server.requests().contains("frontapp AppId=4100 Store=0"));
    }

    private ListView startFreeApps() {
        // TYPE 10 opens the free-apps list, and the extras are parallel arrays of titles,
        // descriptions, links and icons.
        Intent intent = new Intent(app, AlertActivity.class).putExtra("TYPE", (byte) 10)
                .putExtra("free_apps_titls", new String[]{"Own One", "Own Two"})
                .putExtra("free_apps_descr", new String[]{"first", "second"})
                .putExtra("free_apps_links", new String[]{"market://details?id=own.one", "market://details?id=own.two"})
                .putExtra("free_apps_icns", new int[]{R.drawable.ic_launcher, R.drawable.ic_launcher});
        Activity alert = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        run(0);
        return alert.findViewById(R.id.applib_free_apps_list_view);
    }

    @Test
    public void j17_freeAppsFromRecordsWithoutInstalled_elseIntentLists() throws Exception {
        ListView list = startFreeApps();
        // Without downloaded records the list shows the two entries from the extras.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Own One", ((A4UAppItem) list.getAdapter().getItem(0)).title);

        download();
        install("com.quatavan.lovetest");
        // After the download the list shows the server's records without the installed lovetest,
        // and the first item's icon has been loaded.
        list = startFreeApps();
        assertEquals(2, list.getAdapter().getCount());
        A4UAppItem first = (A4UAppItem) list.getAdapter().getItem(0);
        assertEquals("Finger Scanner", first.title);
        assertEquals("Dream Diary", ((A4UAppItem) list.getAdapter().getItem(1)).title);
        assertNotNull(first.iconBitmap);

        list.getAdapter().getView(0, null, list).performClick();
        // Tapping opens the store page, and after the install an INSTALLED event with METHOD_A4U
        // is sent.
        assertEquals("market://details?id=com.quatavan.fingerscan", shadowOf(app).getNextStartedActivity().getDataString());
        install("com.quatavan.fingerscan");
        run(60000);
        waitForRequest("event AppId=4097 Label1=INSTALLED Label2=com.quatavan.fingerscan Method=METHOD_A4U");
    }

    @Test
    public void adChoice_storedAds_vmForPoland_elseResourceUnit() throws Exception {
        // Before any download, the ad units come from resources.
        assertEquals("ca-app-pub-0000000000000000/0000000001", AppConfig.getInstance(app).getBannerAd().unitId);
        assertEquals("ca-app-pub-0000000000000000/0000000002", AppConfig.getInstance(app).getInterstitialAd().unitId);
        download();
        // After the download, the stored ad units replace them.
        assertEquals("ca-app-pub-1111222233334444/1000000001", AppConfig.getInstance(app).getBannerAd().unitId);
        assertEquals("ca-app-pub-1111222233334444/2000000002", AppConfig.getInstance(app).getInterstitialAd().unitId);

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("pl");
        // With telephony present and network country "pl", the rebuilt config picks the VM units.
        setField(AppConfig.class, null, "instance", null);
        assertEquals("VM", AppConfig.getInstance(app).getBannerAd().network);
        assertEquals("vm-interstitial-0001", AppConfig.getInstance(app).getInterstitialAd().unitId);
    }

    @Test
    public void rules_listParse_recomSkipsInstalled() {
        // Non-numeric and empty entries are dropped, and 1, equal to the second argument, is left
        // out, so "2, x,1,,4" gives {2, 4}.
        assertArrayEquals(new int[]{2, 4}, A4UParser.parseAppIds("2, x,1,,4", 1));
        new RecomGenerator(app).generate(); // no records: nothing written
        assertFalse(ShareUtils.getPrefs(app).contains("APPSFORYOULIST"));

        download();
        install("com.quatavan.fingerscan");
        // With fingerscan installed, the generated list is "2,4" and it is marked METHOD_RECOM.
        new RecomGenerator(app).generate();
        assertEquals("2,4", ShareUtils.getPrefs(app).getString("APPSFORYOULIST", ""));
        assertEquals(RecomGenerator.METHOD_RECOM, ShareUtils.getPrefs(app).getInt("APPSFORYOUMETHOD", 0));
    }
}
