/*
 * Shows the outcome of a single or a couple test, lets the user share it, and moves on to the next
 * test, with ads shown where the user is not premium. onCreate reads the COUPLE_TEST extra and
 * fills one of two layouts held in a ViewFlipper. The fill methods and both share-text builders
 * each read the same result arrays from the launching Intent. The next-test button first tries an
 * interstitial, then falls back to a second interstitial, and opens MainActivity with NEXT_TEST
 * when ads fail or close. The loader view and the interstitialShown flag are shared between the ad
 * callbacks and the back button.
 */
package com.quatavan.giveakiss.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.rennenia.applib.activity.AppActivity;
import com.rennenia.applib.activity.BackgroundProvider;
import com.quatavan.giveakiss.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import app.config.ShareUtils;
import modules.giveakiss.test.logic.ResultCalculator;
import lib.scan.engine.core.ShareCallback;

/**
 * Supplies the background resource through BackgroundProvider and overrides several ad hooks of
 * the inherited AppActivity.
 */
public class ResultActivity extends AppActivity implements BackgroundProvider, ShareCallback{

	/**
	 * Loaded in onCreate before either fill method runs, because fillCoupleResult uses it without
	 * loading it; fillSingleResult reloads it.
	 */
	Typeface boldTypeface;
	private ViewFlipper resultFlipper;
	private TextView titleView, commentView;
	/**
	 * Read once from the COUPLE_TEST extra; it picks the layout in onCreate and the text format in
	 * both share builders.
	 */
	private boolean coupleTest;
	/**
	 * Set when the locale string contains "es"; title and comment views then keep their layout
	 * typeface instead of the custom one.
	 */
	private boolean isSpanish;
    /**
     * Created lazily on the first showInterstitial call and reused on later calls.
     */
    private InterstitialAd interstitialAd;	
	private AdView bannerAd;
	
	/**
	 * Full-screen loader shown while an interstitial loads and hidden once one is displayed or
	 * opened.
	 */
	private View loaderView;
	private TextView loaderText;
	
	/**
	 * Fallback listener passed to the inherited three-argument showInterstitial; closing and
	 * failing both end in the same navigation to the next test.
	 */
	private AdListener nextTestAdListener = new AdListener(){
		
		@Override
		public void onAdClosed() {
			// Closing the ad reuses the failure path, so a shown-and-closed ad and a failed load
			// both leave this screen the same way; the error code is not read.
			this.onAdFailedToLoad(-101);
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
				// Sound is turned off before leaving so that it does not carry over into the next
				// screen.
				soundActive = false;
				ResultActivity.this.startActivity(new Intent(getApplicationContext(), MainActivity.class).putExtra("NEXT_TEST", true));
				ResultActivity.this.finish();
		}
		
		@Override
		public void onAdOpened() {
			super.onAdOpened();
			loaderView.setVisibility(View.GONE);
		}
		
		
	};
	
	/**
	 * Set true once an interstitial flow starts; while true the back button does nothing, and only
	 * the error path with no fallback clears it.
	 */
	private boolean interstitialShown = false;

	// Ad container height in pixels, chosen from the screen height in dp
	private int getLayoutAdHeight(){
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics(); 
		// Height in dp, e.g. 800 px at density 2.0 gives 400 dp, which falls into the middle band
		// of 50 dp.
		int screenHeightDp = Math.round(displayMetrics.heightPixels / displayMetrics.density);
		int vh;
		if(screenHeightDp > 720)
			vh = 90;
		else if(screenHeightDp < 400)
			vh = 32;
		else
			vh = 50;
		
		// Converts the chosen dp back to pixels: 50 dp at density 2.0 gives 100 px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vh, displayMetrics));
	
	}
	
	/**
	 * Always hides the inherited banner; this screen shows its own banner in banner_container
	 * instead.
	 */
	@Override
	protected boolean isBannerHidden() {
		return true;
	}
	
	@Override
	protected void setupAdBanner() {
		View ad = findViewById(R.id.layout_advert);
		if(ad != null){
			// Premium users keep the layout height, so the container is sized only when an ad can
			// appear.
			if (!ShareUtils.isPremium(this))
				ad.getLayoutParams().height = getLayoutAdHeight();
		}
		
		// Called after the height is set so the inherited banner setup sees the final size.
		super.setupAdBanner();
	}
	
	@Override
	public int getBackgroundRes() {
		return R.raw.background;
	}
	
	/**
	 * Returns true when an ad load was started, and the caller then shows the loader; false means
	 * no ad, and the caller must navigate itself.
	 */
	public boolean showInterstitial(AdListener listener){
        // Both premium status and connectivity are checked; failing either returns false before
        // any ad object is created.
        if(!ShareUtils.isPremium(getApplicationContext()) && isOnline()){
        	if(interstitialAd == null){
        		interstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial_id));
        		
        	}
        	// Set before the load so the back button is blocked while the ad is pending.
        	interstitialShown = true;
        	interstitialAd.setAdListener(new InterstitialAdListener() {
				
				@Override
				public void onInterstitialDismissed(Ad ad) {					
					listener.onAdClosed();					
				}
				
				@Override
				public void onInterstitialDisplayed(Ad ad) {
					loaderView.setVisibility(View.GONE);
				}
				
				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
				
				@Override
				public void onError(Ad ad, AdError error) {
					   Log.d("facebook ads", error.getErrorMessage());
					   // On error the inherited fallback interstitial is tried with
					   // nextTestAdListener and the value 10000; only if that returns false does
					   // this screen navigate away itself.
					   boolean couldBeLoadedByAdmob = showInterstitial(false, nextTestAdListener, 10000);
						if(!couldBeLoadedByAdmob){							
							Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);							 
							startActivity(newIntent.putExtra("NEXT_TEST", true));							
							soundActive = false;
							interstitialShown = false;
							finish();
						}						
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// The ad is shown as soon as it loads, so the user waits behind the loader
					// meanwhile.
					interstitialAd.show();		 
				}
			});
        	// Loading starts only after the listener is set, so every callback reaches the
        	// listener above.
        	interstitialAd.loadAd();
                      
        	return true;
        }
        else{
        	return false;
        }

	}	
	
	@Override
	protected void shareApp(){
		String title = getString(R.string.main_share_ask);
		String subject = getString(R.string.main_share_title);
		
		// Sends both a plain-text and an HTML mail body, built from the same Intent results.
		ShareUtils.share(this, title, buildShareText(), subject, buildShareMailText());
	}
	
	private void setupResultButtons(){
		TextView shareButton = this.findViewById(R.id.layout_result_shareButton);
		shareButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				shareApp();
			}
			
		});
		
		// Both share buttons get the same label: the share string, a space, then the greater_than
		// string.
		shareButton.setText(getString(R.string.applib_share_button) + " " + getString(R.string.greater_than));
		shareButton.setTypeface(boldTypeface);
		
		shareButton = this.findViewById(R.id.layout_couple_result_shareButton);
		shareButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				shareApp();
			}
			
		});
		
		shareButton.setText(getString(R.string.applib_share_button) + " " + getString(R.string.greater_than));
		shareButton.setTypeface(boldTypeface);
		
		// One listener serves the next-test buttons of both layouts, since only one layout is
		// visible at a time.
		View.OnClickListener nextTestListener = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// When an ad load starts, navigation is left to the ad callbacks; otherwise this
				// screen leaves at once.
				if (showInterstitial(nextTestAdListener)) {
					loaderView.setVisibility(View.VISIBLE);
				} else {
					loaderView.setVisibility(View.GONE);
					soundActive = false;
					Intent newIntent = new Intent(getApplicationContext(), MainActivity.class);
					startActivity(newIntent.putExtra("NEXT_TEST", true));
					finish();
				}
			}
		};
		
		this.findViewById(R.id.layout_result_nextTestButton).setOnClickListener(nextTestListener);
		this.findViewById(R.id.layout_couple_result_nextTestButton).setOnClickListener(nextTestListener);
	}
	
	private void fillCoupleResult()
	{
		// The normal-weight font is loaded here each call; the bold one comes from the field set
		// in onCreate.
		Typeface vogue = Typeface.createFromAsset(getAssets(), "vogue_normal.ttf");
		((ImageView)findViewById(R.id.result_logo)).setImageResource(R.drawable.couple_test_header);
		
		TextView paramDesc = findViewById(R.id.layout_result_coupleone_paramone_desc);
		paramDesc.setTypeface(vogue);
		paramDesc.setTextColor(Color.WHITE);
		
		paramDesc = findViewById(R.id.layout_result_coupleone_paramtwo_desc);
		paramDesc.setTypeface(vogue);
		paramDesc.setTextColor(Color.WHITE);
		
		paramDesc = findViewById(R.id.layout_result_coupleone_paramthee_desc);
		paramDesc.setTypeface(vogue);
		paramDesc.setTextColor(Color.WHITE);
		
		paramDesc = findViewById(R.id.layout_result_coupletwo_paramone_desc);
		paramDesc.setTypeface(vogue);
		paramDesc.setTextColor(Color.WHITE);
		
		paramDesc = findViewById(R.id.layout_result_coupletwo_paramtwo_desc);
		paramDesc.setTypeface(vogue);
		paramDesc.setTextColor(Color.WHITE);
		
		paramDesc = findViewById(R.id.layout_result_coupletwo_paramthee_desc);
		paramDesc.setTypeface(vogue);
		paramDesc.setTextColor(Color.WHITE);
		
		titleView = findViewById(R.id.layout_result_couple_title);
		if(!isSpanish)
			titleView.setTypeface(boldTypeface);
		titleView.setTextColor(Color.WHITE);
		
		commentView = findViewById(R.id.layout_result_couple_comment);
		if(!isSpanish)
			commentView.setTypeface(boldTypeface);
		commentView.setTextColor(Color.WHITE);
		
		TextView couple = findViewById(R.id.layout_couple_result_couple);
		couple.setTypeface(boldTypeface);
		
		TextView result = findViewById(R.id.layout_result_coupleone_paramone_val);
		result.setTypeface(vogue);
		result = findViewById(R.id.layout_result_coupleone_paramtwo_val);
		result.setTypeface(vogue);
		result = findViewById(R.id.layout_result_coupleone_paramthee_val);
		result.setTypeface(vogue);
		result = findViewById(R.id.layout_result_coupletwo_paramone_val);
		result.setTypeface(vogue);
		result = findViewById(R.id.layout_result_coupletwo_paramtwo_val);
		result.setTypeface(vogue);
		result = findViewById(R.id.layout_result_coupletwo_paramthee_val);
		result.setTypeface(vogue);
		
		couple.setTextColor(Color.WHITE);
		((TextView)findViewById(R.id.layout_result_coupleone_paramone_val)).setTextColor(Color.WHITE);
		((TextView)findViewById(R.id.layout_result_coupletwo_paramone_val)).setTextColor(Color.WHITE);
		((TextView)findViewById(R.id.layout_result_coupleone_paramtwo_val)).setTextColor(Color.WHITE);
		((TextView)findViewById(R.id.layout_result_coupletwo_paramtwo_val)).setTextColor(Color.WHITE);
		((TextView)findViewById(R.id.layout_result_coupleone_paramthee_val)).setTextColor(Color.WHITE);
		((TextView)findViewById(R.id.layout_result_coupletwo_paramthee_val)).setTextColor(Color.WHITE);
		
		// Requires a MY_BUNDLE bundle holding FRESULT and SRESULT with at least three values each
		// and KNAMES with at least two names.
		int[] firstResult = getIntent().getExtras().getBundle("MY_BUNDLE").getIntArray("FRESULT");
		int[] secondResult = getIntent().getExtras().getBundle("MY_BUNDLE").getIntArray("SRESULT");
		String[] names = getIntent().getExtras().getBundle("MY_BUNDLE").getStringArray("KNAMES");
		
		((TextView)findViewById(R.id.layout_result_coupleone_paramone_val)).setText(firstResult[0] + "%");
		((TextView)findViewById(R.id.layout_result_coupleone_paramtwo_val)).setText(firstResult[1] + "%");
		((TextView)findViewById(R.id.layout_result_coupleone_paramthee_val)).setText(firstResult[2] + "%");
		((TextView)findViewById(R.id.layout_result_coupletwo_paramone_val)).setText(secondResult[0] + "%");
		((TextView)findViewById(R.id.layout_result_coupletwo_paramtwo_val)).setText(secondResult[1] + "%");
		((TextView)findViewById(R.id.layout_result_coupletwo_paramthee_val)).setText(secondResult[2] + "%");
		((TextView)findViewById(R.id.layout_couple_result_couple)).setText(names[0] + " & " + names[1] + ".");
		
		((TextView)findViewById(R.id.layout_result_couple_comment)).setTypeface(vogue);
		((TextView)findViewById(R.id.layout_result_couple_title)).setTypeface(boldTypeface);
		
		// The six percentages are summed into one score, e.g. 70+80+90 and 60+50+40 give 390, and
		// the returned array supplies the title and comment.
		int[] resultTexts = ResultCalculator.getCoupleTexts(firstResult[0] + firstResult[1] + firstResult[2] + 
				secondResult[0] + secondResult[1] + secondResult[2]);
		
		// The two entries are used as string resource ids through setText(int).
		titleView.setText(resultTexts[0]);
		
		commentView.setText(resultTexts[1]);
	}
	
	private void fillSingleResult()
	{
		// Reloads the bold font, overwriting the one set in onCreate.
		boldTypeface = Typeface.createFromAsset(getAssets(), "vogue_bold.ttf");
		Typeface vogue = Typeface.createFromAsset(getAssets(), "vogue_normal.ttf");
		
		TextView data = findViewById(R.id.layout_result_paramone_desc);
		data.setTypeface(boldTypeface);
		data.setTextColor(Color.WHITE);
		
		data = findViewById(R.id.layout_result_paramtwo_desc);
		data.setTypeface(boldTypeface);
		data.setTextColor(Color.WHITE);
		
		data = findViewById(R.id.layout_result_paramthee_desc);
		data.setTypeface(boldTypeface);
		data.setTextColor(Color.WHITE);
		
		commentView = findViewById(R.id.layout_result_single_comment);
		if(!isSpanish)
			commentView.setTypeface(vogue);
		commentView.setTextColor(Color.WHITE);
		
		titleView = findViewById(R.id.layout_result_single_title);
		
		if(!isSpanish)
			titleView.setTypeface(boldTypeface);
		titleView.setTextColor(Color.WHITE);
		
		
		// Unlike the couple case, the single result is a top-level RESULT int array with at least
		// three values.
		int[] results = getIntent().getExtras().getIntArray("RESULT");
		
		TextView paramVal = findViewById(R.id.layout_result_paramone_val);
		paramVal.setTypeface(boldTypeface);
		paramVal.setText(results[0] + "%");
		paramVal.setTextColor(Color.WHITE);
		
		paramVal = findViewById(R.id.layout_result_paramtwo_val);
		paramVal.setTypeface(boldTypeface);
		paramVal.setText(results[1] + "%");
		paramVal.setTextColor(Color.WHITE);
		
		paramVal = findViewById(R.id.layout_result_paramthee_val);
		paramVal.setTypeface(boldTypeface);
		paramVal.setText(results[2] + "%");
		paramVal.setTextColor(Color.WHITE);
		
		// The three values are summed, e.g. 70+80+90 gives 240, and the result gives the title and
		// comment resource ids.
		int[] content = ResultCalculator.getSingleTexts(results[0] + results[1] + results[2]);
		
		titleView.setText(content[0]);
		commentView.setText(content[1]);
		
	}
	
	/**
	 * Builds the plain-text share message from the same Intent data the fill methods use.
	 */
	private String buildShareText() {
		Resources r = getResources();
		// Each parameter suffix starts with "% ", so a value of 70 reads as "70% " followed by the
		// parameter name.
		String fst = "% " + r.getString(R.string.layout_result_param_one),
			   snd = "% " + r.getString(R.string.layout_result_param_two),
			   third = "% " + r.getString(R.string.layout_result_param_three);
		String share = "";
		
		// Couple text lists each name on its own line, then that person's three values, with a
		// blank line between the two people.
		if(coupleTest) {
			share = r.getString(R.string.couple_share_intro);
			Bundle bundle = getIntent().getExtras().getBundle("MY_BUNDLE");
			int[] firstResult = bundle.getIntArray("FRESULT");
			int[] secondResult = bundle.getIntArray("SRESULT");
			String[] names = bundle.getStringArray("KNAMES");
			
			share += "\n" + names[0] + ":\n" + firstResult[0] + fst + "\n" + firstResult[1] + snd +
					 "\n" + firstResult[2] + third + "\n" +
					 "\n" + names[1] + ":\n" + secondResult[0] + fst + "\n" + secondResult[1] + snd +
					 "\n" + secondResult[2] + third;
		} else {
			share = r.getString(R.string.single_share_intro);
			
			int[] results = getIntent().getExtras().getIntArray("RESULT");
			
			// For results {70,80,90} the body reads: the intro, a blank line, then "70% one", "80%
			// two", "90% three" on separate lines.
			share += "\n\n" + results[0] + fst + "\n" + results[1] + snd +
					 "\n" + results[2] + third;
		}
		
		// The outro goes after one line break in both cases.
		share += "\n" + r.getString(R.string.share_outro);
		
		return share;
	}
	
	/**
	 * Mirrors buildShareText but joins lines with <BR /> tags and uses the mail variants of the
	 * intro and outro.
	 */
	private String buildShareMailText() {
		Resources r = getResources();
		String fst = "% " + r.getString(R.string.layout_result_param_one),
			   snd = "% " + r.getString(R.string.layout_result_param_two),
			   third = "% " + r.getString(R.string.layout_result_param_three);
		String share = "";
		
		if(coupleTest) {
			share = r.getString(R.string.couple_share_intro_mail);
			Bundle bundle = getIntent().getExtras().getBundle("MY_BUNDLE");
			int[] firstResult = bundle.getIntArray("FRESULT");
			int[] secondResult = bundle.getIntArray("SRESULT");
			String[] names = bundle.getStringArray("KNAMES");
			
			// Same layout as the plain text, each newline replaced by a <BR /> tag.
			share += "<BR />" + names[0] + ":<BR />" + firstResult[0] + fst + "<BR />" + firstResult[1] + snd +
					 "<BR />" + firstResult[2] + third + "<BR />" +
					 "<BR />" + names[1] + ":<BR />" + secondResult[0] + fst + "<BR />" + secondResult[1] + snd +
					 "<BR />" + secondResult[2] + third;
		} else {
			share = r.getString(R.string.single_share_intro_mail);
			
			int[] results = getIntent().getExtras().getIntArray("RESULT");
			
			share += "<BR /><BR />" + results[0] + fst + "<BR />" + results[1] + snd +
					 "<BR />" + results[2] + third;
		}
		
		share += "<BR />" + r.getString(R.string.share_outro_mail);
		
		return share;
	}
	
	@Override
	protected void refreshShopItem(){
		super.refreshShopItem();
		// After the inherited refresh the banner container is hidden.
		findViewById(R.id.banner_container).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Both request builders only delegate to the inherited ones.
	 */
	@Override
	protected AdRequest buildAdRequest() {
		return super.buildAdRequest();
	}
	
	@Override
	protected AdRequest buildInterstitialRequest() {
		return super.buildInterstitialRequest();
	}
	
	@Override
	public void onBackPressed(){
		// While an interstitial flow is active, back presses are ignored so the ad callbacks alone
		// decide where to go.
		if (!interstitialShown) {
			Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
			startActivity(intent);
			soundActive = false;
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		
		// Loaded before the fill methods, which depend on it.
		boldTypeface = Typeface.createFromAsset(getAssets(), "vogue_bold.ttf");

		
		loaderView = findViewById(R.id.loader_view);
		loaderText = findViewById(R.id.loader_text);
		loaderView.setVisibility(View.GONE);
		loaderText.setTypeface(boldTypeface);
		
		ProgressBar progress = findViewById(R.id.progress);
		// Tints the spinner red by multiplying its colors with the color resource.
		progress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.MULTIPLY);

		Configuration config = getResources().getConfiguration();
		// Must be set before the fill methods, which read it.
		isSpanish = config.locale.toString().contains("es");

		
		// getExtras must be non-null; a missing key gives false and the single layout.
		coupleTest = getIntent().getExtras().getBoolean("COUPLE_TEST");
		
		if(coupleTest){
			resultFlipper = findViewById(R.id.result_flipper);
			// The couple layout is the flipper's next child, so it is shown before it is filled.
			resultFlipper.showNext();
			fillCoupleResult();
		}
		else{
			fillSingleResult();
		}
		
		// Buttons are wired after the layouts are filled, once the bold font is loaded.
		setupResultButtons();
		setupFacebookBanner();
	}
	
	private void setupFacebookBanner() {
		if(!ShareUtils.isPremium(this)) {
			AdSize adSize = AdSize.BANNER_HEIGHT_50;
			// Large screens get the 90-high banner, all others the 50-high one.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
				adSize = AdSize.BANNER_HEIGHT_90;
			
			bannerAd = new AdView(this, getString(R.string.facebook_banner_id), adSize);
			( (RelativeLayout)findViewById(R.id.banner_container) ).addView(bannerAd);
			bannerAd.setAdListener(new com.facebook.ads.AdListener() {
				
				@Override
				public void onAdLoaded(Ad ad) {
					Log.d("facebook ads", "loaded");
				}
				
				@Override
				public void onError(Ad ad, AdError error) { 
					   // Only a no-fill error hides the container and calls the inherited
					   // addFeatureFlags(1) and refreshAds(); other errors leave the banner as is.
					   if(error.getErrorCode() == AdError.NO_FILL_ERROR_CODE){
						   
						   Log.d("facebook ads", error.getErrorMessage());
						   
						    findViewById(R.id.banner_container).setVisibility(View.INVISIBLE);
							addFeatureFlags(1);
							refreshAds();
					   } 
				}
				
				@Override
				public void onAdClicked(Ad ad) {
					Log.d("facebook ads", "clicked");
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
			
			bannerAd.loadAd();
		} else {
			findViewById(R.id.banner_container).setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// bannerAd stays null for premium users, so it is destroyed only when one was created.
		if(bannerAd != null)
			bannerAd.destroy();
		super.onDestroy();
	}


	
}
