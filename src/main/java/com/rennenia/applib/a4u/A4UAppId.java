package com.rennenia.applib.a4u;

import android.content.Context;

import lib.app.core.R;

public class A4UAppId {

    /**
     * @return this app's id on the A4U server (R.integer.applib_a4u_app_id)
     */
    public static int getAppId(Context ctx) {
        return ctx.getResources().getInteger(R.integer.applib_a4u_app_id);
    }
}
