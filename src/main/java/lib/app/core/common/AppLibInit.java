package lib.app.core.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import app.config.ShareUtils;

/**
 * Hands the context to the library statics
 */
public final class AppLibInit {

    private AppLibInit() {
    }

    /**
     * Called in the activity constructor: the base context is not attached yet,
     * so the reference is only kept
     */
    public static void init(Context context) {
        ShareUtils.initialize(context);
    }

    public static void init(Application application, Configuration configuration) {
        ShareUtils.initialize(application);
    }
}
