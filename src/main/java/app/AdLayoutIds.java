/*
 * Re-exports three drawable resource ids from the core library R class under this package.
 */
package app;

import lib.app.core.R;

public final class AdLayoutIds {
    public static final int banner = R.drawable.banner;
    public static final int samsung_exa = R.drawable.samsung_exa;
    public static final int amazon_exa_banner = R.drawable.amazon_exa_banner;
}
