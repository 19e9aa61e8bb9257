/*
 * Launches MainActivity under Robolectric with a local A4UServer on its default port, lets the
 * main looper and real time run for a while, then prints the visible text on screen. The server is
 * stopped in finally, so its port is freed even if the launch throws.
 */
package com.quatavan.giveakiss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatavan.giveakiss.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import a4u.server.A4UServer;

/**
 * Starts the app as the launcher does, with the A4U server stand-in running, and prints what the
 * screen shows. Not a test (surefire skips the name): see the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        A4UServer server = new A4UServer(A4UServer.DEFAULT_DATA);
        server.start(A4UServer.DEFAULT_PORT);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // Twenty rounds of 500 ms looper time with a 50 ms real sleep each give 10 s of
            // simulated time, and the sleeps give work on real threads time to finish between
            // looper advances.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                Thread.sleep(50);
            }
            System.out.println("Give a Kiss, MainActivity shows:");
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A hidden view and its whole subtree are skipped, and only non-empty TextViews, buttons
        // included, are printed, depth first.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
