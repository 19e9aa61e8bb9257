/*
 * Runs one kiss scan: it shows a lips image, hosts a ScanView bound to a ScanManager, and routes
 * the result by the GENDER byte extra when the scan finishes. For any value other than 2, the
 * chosen lips index is saved to preferences and the result goes to ResultActivity. For 2, the
 * couple test, the first kisser's result is stored as FRESULT and CoupleTestActivity is reopened.
 * The second kisser's result is stored as SRESULT and sent to ResultActivity with COUPLE_TEST.
 * onCreate must call setupLipsAndScanner before setupArrowsAndLoader, because updateArrows reads
 * currentIndex; progressView must be set before any scan starts.
 */
package com.quatavan.giveakiss.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.applib.activity.AppActivity;
import com.rennenia.applib.activity.BackgroundProvider;
import com.quatavan.giveakiss.R;
import com.quatavan.giveakiss.view.ScanView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import app.config.ShareUtils;
import lib.scan.engine.core.ScanCallback;
import lib.scan.engine.core.ScanManager;
import lib.scan.engine.core.ShareCallback;

public class KissingActivity extends AppActivity implements BackgroundProvider, ShareCallback {

	/**
	 * An inner class, so the callbacks can read and write the activity's loader animation,
	 * scanning flag, gender, index and bundle.
	 */
	class ScanListener implements ScanCallback {

		@Override
		public void onScanFinished() {
			Log.i("SCANNING", "FINISHED");
			// Acts only while the loader animation started by onScanStarted is still running; a
			// finish that arrives after onScanStopped has stopped the animation is ignored.
			if (loaderAnimation != null && loaderAnimation.isRunning()) {
				loaderAnimation.stop();
				ShareUtils.vibrate(getApplicationContext(), 100L);
				LinearLayout layoutScanning = findViewById(
						R.id.kissing_layout_scanning);
				layoutScanning.setVisibility(View.INVISIBLE);
				// The ScanView's achieved point count becomes an int array, which each branch
				// below forwards unchanged.
				int[] result = scanner.calculateResult(kissView.getAchievedPointsCount());
                if (gender != 2) {
                    // Saves the current lips index per image set, so setupLipsAndScanner restores
                    // it next time: gender 0 and 4 use the male key, and every other value except
                    // 2 uses the female key. commit writes synchronously before finish.
                    prefs.edit()
                            .putInt(gender == 0 || gender == 4
                                            ? "last_male_id"
                                            : "last_female_id",
                                    currentIndex).commit();
                    Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                    intent.putExtra("RESULT", result);
                    startActivity(intent);
                    soundActive = false;
                } else if (secondKisser) {
                    myBundle.putIntArray("SRESULT", result);
                    Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                    intent.putExtra("MY_BUNDLE", myBundle);
                    intent.putExtra("COUPLE_TEST", true);
                    startActivity(intent);
                    soundActive = false;
                } else {
                    // First couple-test pass: the result is added to the bundle that came from
                    // CoupleTestActivity, which then opens on its second page.
                    myBundle.putIntArray("FRESULT", result);
                    Intent intent = new Intent(getApplicationContext(), CoupleTestActivity.class);
                    intent.putExtra("SECOND_KISSER", true);
                    intent.putExtra("MY_BUNDLE", myBundle);
                    startActivity(intent);
                    soundActive = false;
                }
                finish();
            }
        }

		@Override
		public void onScanStarted() {
			Log.i("SCANNING", "STARTED");
			LinearLayout layoutScanning = findViewById(
					R.id.kissing_layout_scanning);
			layoutScanning.setVisibility(View.VISIBLE);
			// A fresh animation drawable is set on each start and kept in loaderAnimation, so the
			// finish and stop callbacks can test isRunning.
			progressView.setBackgroundResource(R.drawable.loader_animation);
			loaderAnimation = (AnimationDrawable) progressView.getBackground();
			loaderAnimation.start();

			// While scanning is true, onBackPressed does nothing.
			scanning = true;
		}

		@Override
		public void onScanStopped() {
			Log.i("SCANNING", "STOPPED");
			if (loaderAnimation != null && loaderAnimation.isRunning()) {
				loaderAnimation.stop();
			}
			LinearLayout layoutScanning = findViewById(
					R.id.kissing_layout_scanning);
			layoutScanning.setVisibility(View.INVISIBLE);
			// The overlay and flag are reset even when no animation was running.
			scanning = false;
		}

	}

	/**
	 * Each array holds three images and is indexed by currentIndex; the navigation bounds use
	 * maleImages.length for either set, so the two arrays must keep equal length.
	 */
	private final int[] maleImages = { R.drawable.male, R.drawable.male2,
			R.drawable.male3 };
	private final int[] femaleImages = { R.drawable.female, R.drawable.female2,
			R.drawable.female3 };
	private ImageButton rightArrow;
	private ImageButton leftArrow;
	/**
	 * Index into the active image array, 0 to 2. In couple mode it stays 0 and is never saved.
	 */
	private int currentIndex;
	/**
	 * Default shared preferences holding last_male_id and last_female_id.
	 */
	SharedPreferences prefs;
	private ImageView lipsView;
	/**
	 * Mode from the GENDER extra: 2 is the couple test, 0 and 4 select the male images, and every
	 * other value selects the female images.
	 */
	private byte gender;
	private ImageView progressView;
	private AdView adBanner;
	private boolean scanning;
	private AnimationDrawable loaderAnimation;
	private ScanManager scanner;
	private ScanView kissView;
	/**
	 * Set only when gender is 2; the couple branches in onScanFinished write to it without a null
	 * check.
	 */
	Bundle myBundle;
	private boolean secondKisser;
	private TextView kisserNameView;

	/**
	 * Same dp thresholds as in CoupleTestActivity: above 720 dp gives 90 dp, below 400 dp gives 32
	 * dp, otherwise 50 dp. E.g. 350 dp tall gives 32 dp, which is 96 px at density 3.0.
	 */
	private int getBannerHeight() {
		final DisplayMetrics dm = getResources().getDisplayMetrics();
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
		// layout_advert starts hidden and is shown only when this banner reports no fill.
		findViewById(R.id.layout_advert).setVisibility(View.INVISIBLE);
		// A banner is created only when the user is not premium and ShareUtils.canShowBanner also
		// allows it; otherwise adBanner stays null.
		if (!ShareUtils.isPremium(this) && ShareUtils.canShowBanner(this)) {

			// The size is fixed at 50 dp here, whereas CoupleTestActivity switches to 90 dp on
			// large screens.
			AdSize adSize = AdSize.BANNER_HEIGHT_50;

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
					// on error code 1001 show the other advert layout and refresh the ads
					if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {

						// Errors other than no fill leave layout_advert hidden.
						Log.d("facebook ads", adError.getErrorMessage());
						findViewById(R.id.layout_advert).setVisibility(View.VISIBLE);
						addFeatureFlags(1);
						refreshAds();
					}
				}
			});

			// load the banner
			adBanner.loadAd();
		}
	}

	private void setupArrowsAndLoader() {
		leftArrow = findViewById(R.id.leftArrow);
		leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreviousLips();
			}
		});
		rightArrow = findViewById(R.id.rightArrow);
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextLips();
			}
		});
		// Sets the initial arrow images for the restored index; e.g. index 0 shows the left arrow
		// off and the right arrow on.
		updateArrows();
		Typeface vogueNormalFont = Typeface.createFromAsset(getAssets(), "vogue_normal.ttf");
		TextView progressText = findViewById(R.id.kissing_progess_text_view);
		progressText.setTypeface(vogueNormalFont);
		// onScanStarted uses progressView as the host of the loader animation.
		progressView = findViewById(R.id.progressBar1);
	}

	private void setupLipsAndScanner() {
		Typeface vogueBoldFont = Typeface.createFromAsset(getAssets(), "vogue_bold.ttf");
		// A GENDER extra is required, since getExtras() returns null when there are none; getByte
		// returns 0 when the key is absent, which selects the male images.
		gender = getIntent().getExtras().getByte("GENDER");
		secondKisser = getIntent().getExtras().getBoolean("SECOND_KISSER", false);
		if (gender == 2) {
			myBundle = getIntent().getBundleExtra("MY_BUNDLE");
			kisserNameView = findViewById(R.id.kissing_activity_kisser_name);
			kisserNameView.setTypeface(vogueBoldFont);
			kisserNameView.setVisibility(View.VISIBLE);
			// In couple mode, MY_BUNDLE must hold a KNAMES array of at least two names, as
			// startFirstKisser builds it; index 1 is shown on the second pass.
			String[] names = myBundle.getStringArray("KNAMES");
			String name = (secondKisser ? names[1] : names[0]);
			kisserNameView.setText(name);
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		lipsView = findViewById(R.id.kissing_lips_image);
		switch (gender) {
			case 0:
				// The stored value indexes a three-element array directly, so it must be 0 to 2;
				// the arrows keep currentIndex in that range, and only that range is ever saved.
				currentIndex = prefs.getInt("last_male_id", 0);
				lipsView.setImageResource(maleImages[currentIndex]);
				findViewById(R.id.arrows_layout).setVisibility(View.VISIBLE);
				break;
			case 1:
				currentIndex = prefs.getInt("last_female_id", 0);
				lipsView.setImageResource(femaleImages[currentIndex]);
				findViewById(R.id.arrows_layout).setVisibility(View.VISIBLE);
				break;
			case 3:
				currentIndex = prefs.getInt("last_female_id", 0);
				lipsView.setImageResource(femaleImages[currentIndex]);
				findViewById(R.id.arrows_layout).setVisibility(View.VISIBLE);
				break;
			case 4:
				currentIndex = prefs.getInt("last_male_id", 0);
				lipsView.setImageResource(maleImages[currentIndex]);
				findViewById(R.id.arrows_layout).setVisibility(View.VISIBLE);
				break;
			case 2:
				// couple test: fixed lips image, no arrows
				lipsView.setImageResource(R.drawable.couple_test_lips);
				findViewById(R.id.arrows_layout).setVisibility(View.GONE);
				break;
			default:
				currentIndex = prefs.getInt("last_female_id", 0);
				lipsView.setImageResource(femaleImages[currentIndex]);
				findViewById(R.id.arrows_layout).setVisibility(View.VISIBLE);
				break;
		}
		RelativeLayout contentLayout = findViewById(R.id.contentLayout);
		// new Handler() binds to the looper of the thread running onCreate, the main thread.
		scanner = new ScanManager(new ScanListener(), new Handler());
		kissView = new ScanView(this, scanner);
		// Sizes the scan view at 400 by 300 dp in pixels, scaled by densityDpi over
		// DENSITY_DEFAULT (160). E.g. 480 dpi gives 3.0, so a 1200 by 900 px view, centred in
		// contentLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ((float) this.getResources()
				.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT * 400), (int) ((float) this.getResources()
				.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT * 300));
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		kissView.setLayoutParams(layoutParams);

		contentLayout.addView(kissView);
	}

	/**
	 * The left arrow is on above index 0, and the right arrow is on below the last index, which is
	 * 2 for three images.
	 */
	private void updateArrows() {
		leftArrow.setImageResource(currentIndex > 0 ? R.drawable.arrow_l_on : R.drawable.arrow_l_off);
		rightArrow.setImageResource(currentIndex < maleImages.length - 1 ? R.drawable.arrow_r_on : R.drawable.arrow_r_off);
	}

	@Override
	protected boolean isBannerHidden() {
		return true;
	}

	@Override
	protected void setupAdBanner() {
		View adView = findViewById(R.id.layout_advert);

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
		// Uses GONE, unlike CoupleTestActivity's INVISIBLE, so the container also gives up its
		// space.
		findViewById(R.id.banner_container).setVisibility(View.GONE);
	}

	@Override
	protected AdRequest buildAdRequest() {
		return super.buildAdRequest();
	}

	/**
	 * Steps forward only within bounds but always refreshes the arrows, so at the last index a
	 * click just redraws them.
	 */
	protected void showNextLips() {
		if (currentIndex < maleImages.length - 1) {
			currentIndex++;
			lipsView.setImageResource(gender == 0 || gender == 4 ? maleImages[currentIndex] : femaleImages[currentIndex]);
		}
		updateArrows();
	}

	@Override
	protected AdRequest buildInterstitialRequest() {
		return super.buildInterstitialRequest();
	}

	/**
	 * At index 0 the index and image stay as they are; only the arrows are redrawn.
	 */
	protected void showPreviousLips() {
		if (currentIndex > 0) {
			currentIndex--;
			lipsView.setImageResource(gender == 0 || gender == 4 ? maleImages[currentIndex] : femaleImages[currentIndex]);
		}
		updateArrows();
	}

	@Override
	public void onBackPressed() {
		if (!scanning) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			soundActive = false;
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base startSplash gets the saved state before the layout is set; the number is passed
		// through as given.
		super.startSplash(savedInstanceState, 884);
		setContentView(R.layout.activity_kissing);
		setupLipsAndScanner();
		setupFacebookBanner();
		setupArrowsAndLoader();
	}

	@Override
	protected void onDestroy() {

		// scanner is created in setupLipsAndScanner, so onDestroy expects onCreate to have got
		// that far; it is stopped before the ad view and the base teardown.
		scanner.stop();
		if (adBanner != null) {
			// destroy the banner
			adBanner.destroy();
		}
		super.onDestroy();
	}

}
