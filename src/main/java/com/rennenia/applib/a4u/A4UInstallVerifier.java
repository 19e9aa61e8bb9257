package com.rennenia.applib.a4u;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Checks after a promoted app's link was opened whether the app got installed, and reports it
 */
public class A4UInstallVerifier {

    static final long CHECK_DELAY = 60000L;
    static final long VERIFY_TIME = 30 * 60000L;

    /**
     * Checks every minute, for 30 minutes, whether the package is installed; reports "INSTALLED" once it is
     */
    public static void verifyInstall(Context ctx, final String pkg, final String method) {
        final Context context = ctx.getApplicationContext();
        final long end = System.currentTimeMillis() + VERIFY_TIME;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isInstalled(context, pkg)) {
                    A4UUtils.sendEvent(context, method, "INSTALLED", pkg);
                } else if (System.currentTimeMillis() < end) {
                    handler.postDelayed(this, CHECK_DELAY);
                }
            }
        }, CHECK_DELAY);
    }

    /**
     * Verifies the install of the A4U app with the given id
     */
    public static void startVerification(Context ctx, int appId, String method) {
        ArrayList<String> packages = A4UUtils.getPackageNames(ctx, new int[]{appId});
        if (!packages.isEmpty()) {
            verifyInstall(ctx, packages.get(0), method);
        }
    }

    private static boolean isInstalled(Context ctx, String pkg) {
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
