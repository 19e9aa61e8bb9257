/*
 * Re-exports the core library's applib_version integer resource id for this package.
 */
package app;

import lib.app.core.R;

public final class IntegerRes {
    public static final int applib_version = R.integer.applib_version;
}
