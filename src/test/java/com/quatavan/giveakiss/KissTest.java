/*
 * Robolectric tests that drive the kissing test from end to end. Each scenario opens the menu
 * through chooseTest and hands each started intent to start through next. It simulates
 * multi-finger touches on the scan view with putLips and touch, and advances the main looper with
 * idle so that the scan timer fires. A single result carries three values under "RESULT". A couple
 * result carries three per kisser under "FRESULT" and "SRESULT" in the "MY_BUNDLE" bundle. The
 * result screen is checked against ResultCalculator's texts for the sum, and the last two tests
 * call ResultCalculator and ScanManager directly, outside any activity.
 */
package com.quatavan.giveakiss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatavan.giveakiss.activity.CoupleTestActivity;
import com.quatavan.giveakiss.activity.KissingActivity;
import com.quatavan.giveakiss.activity.MainActivity;
import com.quatavan.giveakiss.activity.ResultActivity;
import com.quatavan.giveakiss.view.ScanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;

import lib.scan.engine.core.ScanCallback;
import lib.scan.engine.core.ScanManager;
import modules.giveakiss.test.logic.ResultCalculator;

@RunWith(RobolectricTestRunner.class)
public class KissTest {

    /**
     * Result screen value views, in the order assertValues reads the "RESULT" array: index 0, 1
     * and 2 map to param one, two and three.
     */
    private static final int[] SINGLE_VALUES = {R.id.layout_result_paramone_val,
            R.id.layout_result_paramtwo_val, R.id.layout_result_paramthee_val};
    /**
     * Couple result views: the first kisser's three values, then the second's, matching the
     * {f[0..2], s[0..2]} array built in the couple test.
     */
    private static final int[] COUPLE_VALUES = {R.id.layout_result_coupleone_paramone_val,
            R.id.layout_result_coupleone_paramtwo_val, R.id.layout_result_coupleone_paramthee_val,
            R.id.layout_result_coupletwo_paramone_val, R.id.layout_result_coupletwo_paramtwo_val,
            R.id.layout_result_coupletwo_paramthee_val};

    @Test
    public void maleTestBrowsesLipsScansAndShowsResult() {
        // Going through the menu buttons keeps the extras exactly as MainActivity sets them, and
        // the same intent is started again at the end to check that the lips choice is remembered.
        Intent kissing = chooseTest(R.id.select_gender_male);
        KissingActivity k = start(KissingActivity.class, kissing);
        // A male test opens on the first male picture, with the left arrow off because nothing
        // comes before it.
        assertPicture(k, R.id.kissing_lips_image, R.drawable.male);
        assertPicture(k, R.id.leftArrow, R.drawable.arrow_l_off);
        assertPicture(k, R.id.rightArrow, R.drawable.arrow_r_on);

        // Two steps right reach the third picture, which the test expects to be the last: the
        // right arrow turns off and the left arrow turns on.
        k.findViewById(R.id.rightArrow).performClick();
        k.findViewById(R.id.rightArrow).performClick();
        assertPicture(k, R.id.kissing_lips_image, R.drawable.male3);
        assertPicture(k, R.id.leftArrow, R.drawable.arrow_l_on);
        assertPicture(k, R.id.rightArrow, R.drawable.arrow_r_off);

        // Six fingers show the scanning layout at once, but the finish only comes after SCAN_TIME
        // of looper time.
        putLips(scanView(k), 6);
        assertEquals(View.VISIBLE, k.findViewById(R.id.kissing_layout_scanning).getVisibility());
        idle(ScanManager.SCAN_TIME);
        Vibrator vibrator = (Vibrator) k.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator records the duration of the last vibrate call, which is expected to
        // be 100 ms when the scan finishes.
        assertEquals(100L, shadowOf(vibrator).getMilliseconds());

        Intent resultIntent = next(k);
        int[] values = resultIntent.getIntArrayExtra("RESULT");
        assertEquals(3, values.length);
        ResultActivity r = start(ResultActivity.class, resultIntent);
        assertValues(r, SINGLE_VALUES, values);
        // Title and comment depend only on the sum of the three values, e.g. 40+55+70=165, which
        // falls in the 150..199 band checked by resultBandEdges.
        int[] texts = ResultCalculator.getSingleTexts(values[0] + values[1] + values[2]);
        assertText(r, R.id.layout_result_single_title, r.getString(texts[0]));
        assertText(r, R.id.layout_result_single_comment, r.getString(texts[1]));

        // the chosen lips come back next time
        assertPicture(start(KissingActivity.class, kissing), R.id.kissing_lips_image, R.drawable.male3);
    }

    @Test
    public void genderThreeIsASingleTestWithFemaleLips() {
        // The GENDER extra is set by hand to the byte 3 instead of coming from a menu button.
        Intent three = new Intent(RuntimeEnvironment.getApplication(), KissingActivity.class).putExtra("GENDER", (byte) 3);
        KissingActivity k = start(KissingActivity.class, three);
        k.findViewById(R.id.rightArrow).performClick();
        // scan returns the intent started when the scan ends, and a single test carries exactly
        // three values.
        assertEquals(3, scan(k, 4).getIntArrayExtra("RESULT").length);
        // One step right from the first female picture gives female2, and a female test opened
        // from the menu shows it, so the choice made under gender 3 is kept where the female test
        // reads it.
        assertPicture(start(KissingActivity.class, chooseTest(R.id.select_gender_female)), R.id.kissing_lips_image, R.drawable.female2);
    }

    @Test
    public void liftingBeforeTheEndStopsTheScan() {
        KissingActivity k = start(KissingActivity.class, chooseTest(R.id.select_gender_female));
        assertPicture(k, R.id.kissing_lips_image, R.drawable.female);
        ScanView scanView = scanView(k);
        // Three fingers start the scan, and lifting them at half of SCAN_TIME must cancel it
        // rather than let it run on.
        putLips(scanView, 3);
        idle(ScanManager.SCAN_TIME / 2);
        // An ACTION_UP with one pointer ends the touch: the scanning layout hides and the progress
        // animation stops.
        touch(scanView, MotionEvent.ACTION_UP, 1);

        assertEquals(View.INVISIBLE, k.findViewById(R.id.kissing_layout_scanning).getVisibility());
        assertFalse(((AnimationDrawable) k.findViewById(R.id.progressBar1).getBackground()).isRunning());
        // Waiting twice the scan time shows that no delayed finish is still queued: nothing is
        // started and the activity stays open.
        idle(ScanManager.SCAN_TIME * 2);
        assertNull(shadowOf(k).getNextStartedActivity());
        assertFalse(k.isFinishing());
        // the stopped scan no longer holds the back key
        k.onBackPressed();
        // Back now leads to MainActivity and finishes this screen.
        assertEquals(MainActivity.class.getName(), next(k).getComponent().getClassName());
        assertTrue(k.isFinishing());
    }

    @Test
    public void coupleTestScansBothKissersAndShowsCoupleResult() {
        // The couple button leads to CoupleTestActivity, where both names are typed in before the
        // first scan.
        CoupleTestActivity names = start(CoupleTestActivity.class, chooseTest(R.id.select_gender_couple));
        ((EditText) names.findViewById(R.id.layout_couple_names_first)).setText("Ann");
        ((EditText) names.findViewById(R.id.layout_couple_names_second)).setText(" Bob ");
        // The second name is typed with spaces around it and later shows as "Bob", so names are
        // trimmed before they reach the kissing screen.
        names.findViewById(R.id.layout_couple_start_button).performClick();

        KissingActivity first = start(KissingActivity.class, next(names));
        assertText(first, R.id.kissing_activity_kisser_name, "Ann");
        assertPicture(first, R.id.kissing_lips_image, R.drawable.couple_test_lips);
        // The couple test uses one fixed lips picture, so the arrow row is removed from the
        // layout.
        assertEquals(View.GONE, first.findViewById(R.id.arrows_layout).getVisibility());

        // After the first scan the flow returns to CoupleTestActivity on flipper page 1, which
        // hands over to the second kisser.
        CoupleTestActivity page2 = start(CoupleTestActivity.class, scan(first, 8));
        assertEquals(1, ((ViewFlipper) page2.findViewById(R.id.activity_coupletest_flipper)).getDisplayedChild());
        page2.findViewById(R.id.layout_couple_next_person).performClick();

        KissingActivity second = start(KissingActivity.class, next(page2));
        assertText(second, R.id.kissing_activity_kisser_name, "Bob");
        Intent resultIntent = scan(second, 2);

        ResultActivity r = start(ResultActivity.class, resultIntent);
        // A couple result shows child 1 of the result flipper.
        assertEquals(1, ((ViewFlipper) r.findViewById(R.id.result_flipper)).getDisplayedChild());
        // The header joins both names with " & " and ends with a full stop.
        assertText(r, R.id.layout_couple_result_couple, "Ann & Bob.");
        int[] f = resultIntent.getBundleExtra("MY_BUNDLE").getIntArray("FRESULT");
        int[] s = resultIntent.getBundleExtra("MY_BUNDLE").getIntArray("SRESULT");
        // Values are laid out in the same order as COUPLE_VALUES, so one loop checks all six
        // views.
        int[] all = {f[0], f[1], f[2], s[0], s[1], s[2]};
        assertValues(r, COUPLE_VALUES, all);
        // Couple texts depend on the sum of all six values, 0..600; e.g. six values of 50 give
        // 300, the first edge, which starts the second band.
        int[] texts = ResultCalculator.getCoupleTexts(f[0] + f[1] + f[2] + s[0] + s[1] + s[2]);
        assertText(r, R.id.layout_result_couple_title, r.getString(texts[0]));
        assertText(r, R.id.layout_result_couple_comment, r.getString(texts[1]));
    }

    @Test
    public void emptyNamesBecomeDefaultKisserNames() {
        CoupleTestActivity names = start(CoupleTestActivity.class, chooseTest(R.id.select_gender_couple));
        // Starting with both fields empty puts the two default kisser strings into the names
        // bundle instead of blanks.
        names.findViewById(R.id.layout_couple_start_button).performClick();
        String[] kissers = next(names).getBundleExtra("MY_BUNDLE").getStringArray("KNAMES");
        assertArrayEquals(new String[]{names.getString(R.string.layout_couple_first_kisser),
                names.getString(R.string.layout_couple_second_kisser)}, kissers);
    }

    @Test
    public void nextTestOpensGenderPageAfterAdsAnswerNoFill() {
        KissingActivity k = start(KissingActivity.class, chooseTest(R.id.select_gender_male));
        ResultActivity r = start(ResultActivity.class, scan(k, 5));
        r.findViewById(R.id.layout_result_nextTestButton).performClick();
        // the interstitial is being tried: the loader waits for it
        assertEquals(View.VISIBLE, r.findViewById(R.id.loader_view).getVisibility());
        // One second of looper time lets the interstitial attempt end with no ad, after which
        // MainActivity is started with NEXT_TEST and the result screen finishes.
        idle(1000);

        Intent main = next(r);
        assertTrue(main.getBooleanExtra("NEXT_TEST", false));
        assertTrue(r.isFinishing());
        MainActivity m = start(MainActivity.class, main);
        // With NEXT_TEST set, MainActivity opens on the gender page, flipper child 1, instead of
        // the menu.
        assertEquals(1, ((ViewFlipper) m.findViewById(R.id.main_menu_flipper)).getDisplayedChild());
    }

    @Test
    public void resultBandEdges() {
        // Single totals run 0..300 with edges at 150, 200 and 250, giving four bands; couple
        // totals run 0..600 with edges at 300, 400 and 500.
        assertBands(ResultCalculator::getSingleTexts, 300, 150, 200, 250);
        assertBands(ResultCalculator::getCoupleTexts, 600, 300, 400, 500);
    }

    @Test
    public void scanStopsOnlyWhileRunningAndRatesByPoints() {
        final List<String> events = new ArrayList<>();
        // The callback only records event names, so the order of started, stopped and finished can
        // be compared in one assertion.
        ScanManager scan = new ScanManager(new ScanCallback() {
            @Override
            public void onScanStarted() {
                events.add("started");
            }

            @Override
            public void onScanStopped() {
                events.add("stopped");
            }

            @Override
            public void onScanFinished() {
                events.add("finished");
            }
        }, new Handler(Looper.getMainLooper()));

        scan.start();
        // The second start while a scan runs adds no "started" event.
        scan.start();
        // One millisecond short of SCAN_TIME the scan has not finished, so stop reports "stopped",
        // and the wait after it shows that the pending finish was cancelled.
        idle(ScanManager.SCAN_TIME - 1);
        scan.stop();
        idle(ScanManager.SCAN_TIME);
        scan.start();
        idle(ScanManager.SCAN_TIME);
        scan.stop(); // as onDestroy does after a finished scan
        // Expected: one stop and one finish, with no event from the repeated start or from the
        // stop after the finish.
        assertEquals(List.of("started", "stopped", "started", "finished"), events);

        Set<Integer> seen = new HashSet<>();
        // The result is random, so fifty rounds check each value's range: at least 0, smaller with
        // 1 point than with 10, and at most 100 even with 1000 points.
        for (int i = 0; i < 50; i++) {
            int[] few = scan.calculateResult(1);
            int[] many = scan.calculateResult(10);
            int[] tooMany = scan.calculateResult(1000);
            for (int j = 0; j < 3; j++) {
                assertTrue(few[j] >= 0 && few[j] < many[j] && tooMany[j] <= 100);
                seen.add(few[j]);
            }
        }
        // More than one distinct value across the rounds shows that the result is not fixed.
        assertTrue("values vary", seen.size() > 1);
    }

    // ---- helpers

    /** Launches the app, Start, then the given test button; returns the intent it started */
    private Intent chooseTest(int buttonId) {
        // The launcher intent mirrors a home-screen start, with the component set from the package
        // string and the activity's class name.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.quatavan.giveakiss", MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Start flips to the gender page, so the test button can then be clicked.
        main.findViewById(R.id.main_start_button).performClick();
        main.findViewById(buttonId).performClick();
        return next(main);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // The target class is checked before building, so a wrong hand-over fails here with both
        // class names instead of later with a cast error.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the views exist on return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // started intent, or null when none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** Lips on the scan view, the scan time passes; returns the intent started at the end */
    private static Intent scan(KissingActivity k, int fingers) {
        putLips(scanView(k), fingers);
        idle(ScanManager.SCAN_TIME);
        // A finished scan also finishes the kissing screen.
        assertTrue(k.isFinishing());
        return next(k);
    }

    private static ScanView scanView(KissingActivity k) {
        ViewGroup content = k.findViewById(R.id.contentLayout);
        // The scan view is taken as the last child of contentLayout, so a view added after it
        // would be picked up instead.
        return (ScanView) content.getChildAt(content.getChildCount() - 1);
    }

    private static void putLips(View view, int fingers) {
        // The first finger is ACTION_DOWN, and each further finger is ACTION_POINTER_DOWN with the
        // new pointer's index in the action bits; e.g. the third finger puts index 2 there, and
        // its event lists all three pointers.
        touch(view, MotionEvent.ACTION_DOWN, 1);
        for (int n = 2; n <= fingers; n++) {
            touch(view, MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n);
        }
    }

    private static void touch(View view, int action, int pointers) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointers are placed 20 px apart in x, at 10, 30, 50 and so on, so that each one has
            // its own position.
            coords[i].x = 10 + 20 * i;
            coords[i].y = 10;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, props, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward and runs everything due in that span, so
        // scan timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertPicture(Activity a, int imageViewId, int drawableId) {
        ImageView view = a.findViewById(imageViewId);
        // Resource entry names are compared instead of ids, so a failure shows readable drawable
        // names; the shadow remembers which resource the drawable was built from.
        assertEquals(a.getResources().getResourceEntryName(drawableId), a.getResources()
                .getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId()));
    }

    private static void assertText(Activity a, int id, String text) {
        assertEquals(text, ((TextView) a.findViewById(id)).getText().toString());
    }

    private static void assertValues(Activity a, int[] ids, int[] values) {
        for (int i = 0; i < ids.length; i++) {
            // Each value must lie in 0..100 and show as a whole percentage, e.g. 42 as "42%".
            assertTrue(values[i] >= 0 && values[i] <= 100);
            assertText(a, ids[i], values[i] + "%");
        }
    }

    /** Same texts inside a band, other texts across each edge, every band its own */
    private static void assertBands(IntFunction<int[]> texts, int max, int... edges) {
        // Band b covers low..edges[b]-1 and the last band covers low..max; for edges 150, 200, 250
        // and max 300 the bands are 0..149, 150..199, 200..249 and 250..300.
        Set<Integer> titles = new HashSet<>();
        int low = 0;
        for (int b = 0; b <= edges.length; b++) {
            int high = b < edges.length ? edges[b] - 1 : max;
            // Only the two ends of each band are compared, not every value between them.
            assertArrayEquals(texts.apply(low), texts.apply(high));
            if (b < edges.length) {
                // Just past each edge, both the title and the comment must change.
                assertNotEquals(texts.apply(high)[0], texts.apply(high + 1)[0]);
                assertNotEquals(texts.apply(high)[1], texts.apply(high + 1)[1]);
            }
            titles.add(texts.apply(low)[0]);
            low = high + 1;
        }
        // One distinct title per band, e.g. four for three edges, so no two bands share a title.
        assertEquals(edges.length + 1, titles.size());
    }
}
