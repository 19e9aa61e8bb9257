/*
 * Re-exports one layout resource id from the core library R class.
 */
package app;

import lib.app.core.R;

public final class LayoutRes {
    public static final int applib_dialog_lormerio4u = R.layout.applib_dialog_lormerio4u;
}
