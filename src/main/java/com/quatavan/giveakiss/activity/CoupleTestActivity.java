/*
 * Collects the two names for a couple test and starts KissingActivity in couple mode (GENDER byte
 * 2), then acts as the hand-off page between the first and the second kisser. On the first visit,
 * startFirstKisser packs the trimmed names, or default strings when blank, into a bundle under
 * KNAMES. After the first scan, KissingActivity reopens this activity with SECOND_KISSER true and
 * the same bundle, so onCreate flips to the next page and startSecondKisser forwards that bundle
 * unchanged. An ads library banner is added to banner_container unless ShareUtils.isPremium
 * reports true, and onDestroy releases it.
 */
package com.quatavan.giveakiss.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.rennenia.applib.activity.AppActivity;
import com.rennenia.applib.activity.BackgroundProvider;
import com.quatavan.giveakiss.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import app.config.ShareUtils;
import lib.scan.engine.core.ShareCallback;

public class CoupleTestActivity extends AppActivity implements BackgroundProvider, ShareCallback {

    private ViewFlipper flipper;
    /**
     * True when the locale string contains "es", e.g. "es_ES"; only in that case is the title left
     * in its default typeface.
     */
    private boolean spanish;
    private EditText firstNameField;
    private EditText secondNameField;
    /**
     * Read once in onCreate from the SECOND_KISSER extra; it picks the starting page and is passed
     * on by startSecondKisser.
     */
    private boolean secondKisser;
    /**
     * Stays null for premium users, which is why onDestroy checks it before destroying.
     */
    private AdView adBanner;


    /**
     * Advances the flipper by one child only for the second kisser, so the first visit stays on
     * the flipper's first page; flipper must already be assigned by setupNamePages.
     */
    private void showSecondKisserPage(boolean secondKisser) {
        if (secondKisser)
            flipper.showNext();
    }

    /**
     * Picks a banner height in dp from the screen height in dp, then converts it back to pixels.
     * Example: 800 px at density 2.0 is 400 dp, neither above 720 nor below 400, so 50 dp, which
     * is 100 px; 1920 px at density 2.0 is 960 dp, giving 90 dp or 180 px.
     */
    private int getBannerHeight() {
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Dividing by density turns physical pixels into dp before the thresholds are compared.
        int height = Math.round(dm.heightPixels / dm.density);

        int dim = 50;
        if (height > 720) {
            dim = 90;
        } else if (height < 400) {
            dim = 32;
        }

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dim, dm));
    }

    private void setupFacebookBanner() {
        if (!ShareUtils.isPremium(this)) {

            // Large screen layouts get the 90-dp banner; every other size class keeps the 50-dp
            // one.
            AdSize adSize = AdSize.BANNER_HEIGHT_50;
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                adSize = AdSize.BANNER_HEIGHT_90;
            }

            adBanner = new AdView(this,
                    getString(R.string.facebook_banner_id), adSize);
            final RelativeLayout bannerContainer = findViewById(R.id.banner_container);

            bannerContainer.addView(adBanner);

            adBanner.setAdListener(new AdListener() {

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.d("facebook ads", "clicked");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.d("facebook ads", "loaded");

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // on error code 1001 hide the banner and refresh the ads
                    if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {

                        // Errors other than no fill are ignored and leave the banner container as
                        // it is.
                        Log.d("facebook ads", adError.getErrorMessage());
                        findViewById(R.id.banner_container).setVisibility(View.INVISIBLE);
                        addFeatureFlags(1);
                        refreshAds();
                    }
                }
            });

            // load the banner
            adBanner.loadAd();
        } else {
            // The container is made INVISIBLE rather than GONE, so its space in the layout is
            // kept.
            findViewById(R.id.banner_container).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds the flipper, fonts, name fields and both buttons; onCreate runs it before
     * showSecondKisserPage, which uses flipper.
     */
    private void setupNamePages() {
        flipper = findViewById(R.id.activity_coupletest_flipper);
        spanish = (getResources().getConfiguration().locale.toString().contains("es"));
        // Both typefaces are created from the app's assets each time this runs, that is once per
        // onCreate.
        Typeface vogueFontB = Typeface.createFromAsset(getAssets(), "vogue_bold.ttf");
        Typeface vogueFontN = Typeface.createFromAsset(getAssets(), "vogue_normal.ttf");
        if (!spanish)
            ((TextView) findViewById(R.id.layout_couple_names_title)).setTypeface(vogueFontB);
        ((TextView) findViewById(R.id.layout_couple_names_descr)).setTypeface(vogueFontN);
        firstNameField = findViewById(R.id.layout_couple_names_first);
        firstNameField.setTypeface(vogueFontN);
        firstNameField.setHint(R.string.layout_couple_names_first);
        secondNameField = findViewById(R.id.layout_couple_names_second);
        secondNameField.setTypeface(vogueFontN);
        secondNameField.setHint(R.string.layout_couple_names_second);

        ((Button) findViewById(R.id.layout_couple_next_person)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second-visit button: starts the second scan with the stored names and the first
                // result.
                startSecondKisser();
            }
        });

        ((Button) findViewById(R.id.layout_couple_start_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // First-visit button: reads the names and starts the first scan.
                startFirstKisser();
            }
        });
    }

    /**
     * Forwards the MY_BUNDLE bundle received from KissingActivity, which already holds KNAMES and
     * FRESULT, and passes SECOND_KISSER from the field, so KissingActivity shows the second name
     * and then ends at ResultActivity.
     */
    private void startSecondKisser() {
        Bundle myBundle = getIntent().getBundleExtra("MY_BUNDLE");
        Intent intent = new Intent(getApplicationContext(), KissingActivity.class);
        intent.putExtra("GENDER", (byte) 2);
        intent.putExtra("MY_BUNDLE", myBundle);
        intent.putExtra("SECOND_KISSER", secondKisser);
        startActivity(intent);
        soundActive = false;
        finish();
    }

    /**
     * Blank or whitespace-only names fall back to string resources; e.g. "  " trims to "", length
     * 0, and becomes layout_couple_first_kisser. SECOND_KISSER is not put, so KissingActivity
     * reads its default false.
     */
    private void startFirstKisser() {
        String firstName = firstNameField.getText().toString().trim();
        if (firstName.length() < 1) {
            firstName = getResources().getString(R.string.layout_couple_first_kisser);
        }
        String secondName = secondNameField.getText().toString().trim();
        if (secondName.length() < 1) {
            secondName = getResources().getString(R.string.layout_couple_second_kisser);
        }
        Bundle myBundle = new Bundle();
        // Order matters: KissingActivity shows index 0 for the first kisser and index 1 for the
        // second.
        myBundle.putStringArray("KNAMES", new String[]{firstName, secondName});
        Intent intent = new Intent(getApplicationContext(), KissingActivity.class);
        intent.putExtra("GENDER", (byte) 2);
        intent.putExtra("MY_BUNDLE", myBundle);
        startActivity(intent);
        soundActive = false;
        finish();
    }

    @Override
    protected boolean isBannerHidden() {
        return true;
    }

    @Override
    protected void setupAdBanner() {
        View adView = findViewById(R.id.layout_advert);

        // Sets layout_advert to getBannerHeight before the base setup runs, but only when that
        // view exists and the user is not premium.
        if (adView != null) {
            if (!ShareUtils.isPremium(this)) {
                adView.getLayoutParams().height = getBannerHeight();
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
        super.refreshShopItem();
        // Runs the base refresh, then hides banner_container whatever its current state.
        findViewById(R.id.banner_container).setVisibility(View.INVISIBLE);
    }

    @Override
    protected AdRequest buildAdRequest() {
        return super.buildAdRequest();
    }

    @Override
    protected AdRequest buildInterstitialRequest() {
        return super.buildInterstitialRequest();
    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity and closes this screen, which drops any couple-test
        // bundle held by this screen's intent.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        soundActive = false;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couple_test);
        // getExtras() returns null when the intent has no extras, so this activity must be
        // launched with at least one; the flag defaults to false when the key is absent.
        secondKisser = getIntent().getExtras().getBoolean("SECOND_KISSER", false);
        setupNamePages();
        setupFacebookBanner();
        showSecondKisserPage(secondKisser);
    }

    @Override
    protected void onDestroy() {
        // adBanner is null when the premium branch skipped creating it.
        if (adBanner != null) {
            // destroy the banner
            adBanner.destroy();
        }
        super.onDestroy();
    }

}
