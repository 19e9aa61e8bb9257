/*
 * Builds the launcher menu of a kissing game and routes the player into the game screens. The menu
 * sits in a ViewFlipper with the start page at index 0 and the gender choice at index 1. onCreate
 * records usage counters in preferences, wires every button in setupMenu, then either opens the
 * gender page directly or checks the rate-us prompt. The premium flag in ShareUtils hides the shop
 * button and is used when sizing the ad banner, and refreshShopItem sets it after a purchase.
 */
package com.quatavan.giveakiss.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennenia.applib.activity.BackgroundProvider;
import com.rennenia.applib.activity.BaseActivity;
import com.quatavan.giveakiss.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;

import app.config.ShareUtils;
import lib.scan.engine.core.ShareCallback;

import java.util.concurrent.TimeUnit;

/**
 * Acts as its own BackgroundProvider, so getBackgroundRes also supplies the raw resource passed
 * along when sound is toggled.
 */
public class MainActivity extends BaseActivity implements BackgroundProvider, ShareCallback {

    /**
     * Page 0 is the start menu and page 1 the gender choice; onBackPressed relies on this order.
     */
    private ViewFlipper menuFlipper;
    private Button soundButton;
    /**
     * Kept as a field because refreshShopItem must hide it after setupMenu has run.
     */
    private View shopButton;

    private void startGenderScreen(final byte gender) {
       // Value 2 is the couple choice and opens the couple test as the first kisser; 0 and 1 are
       // forwarded unchanged as the GENDER extra.
       if (gender == 2) {
            Intent tmp = new Intent(getApplicationContext(), CoupleTestActivity.class);
            tmp.putExtra("SECOND_KISSER", false);
            startActivity(tmp);
        } else {
            Intent tmp = new Intent(getApplicationContext(), KissingActivity.class);
            tmp.putExtra("GENDER", gender);
            startActivity(tmp);
        }
        // Clears the inherited soundActive flag before finishing, so the menu is closed rather
        // than left on the back stack.
        soundActive = false;
        finish();
    }

    private void showMenuPage(final int pageNr) {
        menuFlipper.setDisplayedChild(pageNr);
    }

    // Ad banner height in pixels, picked from the screen height in dp
    @SuppressWarnings("deprecation")
	private int getBannerHeight() {
        // The screen height is turned into dp and bucketed: above 720 dp gives 90, below 400 gives
        // 32, otherwise 50. Worked example: 1920 px at density 3 is 640 dp, which gives 50 dp and
        // comes back as 150 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int h = Math.round(dm.heightPixels / dm.density);
        int b;

        if (h > 720) {
            b = 90;
        } else if (h < 400) {
            b = 32;
        } else {
            b = 50;
        }
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, b, dm));
    }

	private void setupMenu() {
		menuFlipper = findViewById(R.id.main_menu_flipper);
        menuFlipper.setInAnimation(this, android.R.anim.slide_in_left);
        menuFlipper.setOutAnimation(this, android.R.anim.slide_out_right);
        soundButton = findViewById(R.id.main_sound_button);
        soundButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Stores the inverted sound setting, then redraws the button from the stored value
                // so the icon always matches preferences.
                ShareUtils.setSoundEnabled(MainActivity.this, !ShareUtils.isSoundEnabled(MainActivity.this), getBackgroundRes());
                updateSoundButton();
            }
        });

        updateSoundButton();

        findViewById(R.id.main_start_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                showMenuPage(1);
            }
        });

        findViewById(R.id.select_gender_male).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                startGenderScreen((byte) 0);
            }
        });

        findViewById(R.id.select_gender_female).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                startGenderScreen((byte) 1);
            }
        });

        findViewById(R.id.main_share_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                shareApp();
            }
        });

        findViewById(R.id.main_otherapps_button).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                openOtherApps();
            }
        });

        findViewById(R.id.main_fblike_button).setOnClickListener(new OnClickListener() {
        	
        	   @Override
               public void onClick(final View v) {
            	   openFacebook();    
               }
        });
        
        shopButton = findViewById(R.id.main_shop_button);
        shopButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                buyPremium();
            }
        });

        // Checked once at setup; a later purchase hides the button through refreshShopItem
        // instead.
        if (ShareUtils.isPremium(this)) {
            shopButton.setVisibility(View.GONE);
        }

        findViewById(R.id.select_gender_couple).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                startGenderScreen((byte) 2);
            }
        });

        findViewById(R.id.main_help_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                showAboutDialog();
            }
        });

        Typeface font = Typeface.createFromAsset(getAssets(), "vogue_bold.ttf");

        TextView shareText = findViewById(R.id.main_share_button);
        // Both labels are the shared library string plus the greater-than resource, drawn in the
        // font loaded from assets.
        shareText.setText(getString(R.string.applib_share_button) + " " + getString(R.string.greater_than));
        shareText.setTypeface(font);

        TextView otherAppsText = findViewById(R.id.main_otherapps_button);
        otherAppsText.setText(getString(R.string.applib_otherapps_button) + " "
                + getString(R.string.greater_than));
        otherAppsText.setTypeface(font);
    }

    private void updateSoundButton() {
        soundButton.setBackgroundResource(
                ShareUtils.isSoundEnabled(MainActivity.this) ?
                        R.drawable.button_music_on_selector :
                        R.drawable.button_music_off_selector);
    }
    
    private void maybeShowRateUs() {
    	// A zero first-enter time means the timestamp was never recorded, so no prompt is shown.
    	if (ShareUtils.getPrefs(MainActivity.this).getLong("APP_FIRST_ENTER_TIME", 0) == 0){
    	} else {

        // The dialog appears only once: at least 20 hours after the first launch, with promos
        // enabled and the shown flag still false.
        if ((System.currentTimeMillis() - ShareUtils.getPrefs(MainActivity.this).getLong("APP_FIRST_ENTER_TIME",
                0)) > TimeUnit.HOURS.toMillis(20)
                && isPromoEnabled()
                && ShareUtils.getPrefs(MainActivity.this).getBoolean("RATE_US_SHOWN", false) == false) {
            showRateUsDialog();
            // The flag is written after the dialog is shown. Because onResume runs right after
            // onCreate, apply updating the in-memory preferences at once keeps the second call
            // from showing it again.
            ShareUtils.getPrefs(MainActivity.this).edit().putBoolean("RATE_US_SHOWN", true).apply();
        }
    	}
    }

	@Override
	protected boolean isBannerHidden() {
		return true;
	}

	@Override
	protected void setupAdBanner() {
		View adLayout = findViewById(R.id.layout_advert);
        if (adLayout != null) {
        	// Premium users keep the layout's own height; others get the screen-dependent banner
        	// height before the base class sets up the ad.
        	if (!ShareUtils.isPremium(this)) {
                adLayout.getLayoutParams().height = getBannerHeight();
			}
         }
		super.setupAdBanner();
	}
	
	@Override
    public int getBackgroundRes() {
        return R.raw.background;
    }
    
    @Override
    protected void refreshShopItem() {
        // Called after the shop item is bought; hides the shop button and saves the premium flag
        // so later launches skip it in setupMenu.
        super.refreshShopItem();
        shopButton.setVisibility(View.GONE);
        ShareUtils.setPremium(this, true);
    }
    
    @Override
    protected boolean isDoubleBackExitEnabled() {
        return true;
    }

    @Override
    protected AdRequest buildAdRequest() {
        return super.buildAdRequest();
    }

    protected void showAboutDialog() {
        // Full-screen dialog with a transparent window so only the about layout is visible.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.alert_aboutus);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Version text is the label, the package versionName, a dot, then the library version
            // integer. If the package lookup fails, the stack trace is printed and the layout's
            // default text stays.
            String version = getString(R.string.applib_version_nr) + " " + pInfo.versionName + "." + getResources().getInteger(R.integer.applib_version);

            TextView versionText = dialog.findViewById(R.id.about_version);
            versionText.setText(version);

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        TextView okText = dialog.findViewById(R.id.about_us_close);
        okText.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.about_email_exa).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String appName = "App: " + getString(R.string.app_name);
                String systemVersion = "Version: " + android.os.Build.VERSION.RELEASE;
                String model = "Model: " + android.os.Build.MODEL;
                // If the lookup fails, the version suffix is simply left off the mail body.
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appName += " v." + pInfo.versionName;
                } catch (Exception e) {

                }

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.mail_addr) });
                i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The body opens with blank lines and a separator, then app, OS release and device
                // model on separate lines.
                i.putExtra(Intent.EXTRA_TEXT, "\n\n--------------------------------------------------\n" + appName + "\n" + systemVersion + "\n" + model);
                startActivity(Intent.createChooser(i, ""));

            }
        });

        dialog.show();
    }
    
    @Override
    protected AdRequest buildInterstitialRequest() {
        return super.buildInterstitialRequest();
    }

    @Override
    public void onBackPressed() {
        // From the gender page, Back returns to the start page; only on page 0 does it reach the
        // base handling, where double-back exit is enabled.
        if (menuFlipper.getDisplayedChild() > 0) {
            showMenuPage(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        super.initActivity(savedInstanceState, 885, 0, 0);
        setContentView(R.layout.activity_main);
        // NEXT_TEST marks a return from a finished test. It clears loadingDone, skips the rate-us
        // check here and opens the gender page directly.
        boolean openNextTest = getIntent().getBooleanExtra("NEXT_TEST", false);
        loadingDone = loadingDone && !openNextTest;
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        // Increments the stored launch counter on every creation.
        ShareUtils.getPrefs(this).edit()
                .putInt("APP_OPEN_TIME", ShareUtils.getPrefs(MainActivity.this).getInt("APP_OPEN_TIME", 0) + 1).apply();

        // The first-enter time is written only once. It is recorded before maybeShowRateUs runs,
        // so on first launch the elapsed time is near zero and no prompt appears.
        if (ShareUtils.getPrefs(MainActivity.this).getLong("APP_FIRST_ENTER_TIME", 0) == 0)
            ShareUtils.getPrefs(MainActivity.this).edit().putLong("APP_FIRST_ENTER_TIME", System.currentTimeMillis()).apply();
        setupMenu();
        
        if (!openNextTest) {
            maybeShowRateUs();
        } else {
            showMenuPage(1);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Checks again on every resume, so the prompt can appear once 20 hours pass while the app
		// is kept in the background.
		maybeShowRateUs();
	}

}
