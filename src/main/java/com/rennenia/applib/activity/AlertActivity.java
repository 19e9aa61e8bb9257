/*
 * Shows one of several full-screen prompts, chosen by a byte "TYPE" extra: rate-us, remove-ads,
 * update, share with preset or caller-supplied text, offline, thanks, and a list of recommended
 * apps. onCreate reads the type, and showContent inflates the matching content into a shared
 * frame. Each screen wires buttons that record state through ShareUtils, send broadcasts or start
 * other activities, and then finish. The mediaActive flag is shared by every screen and decides
 * whether the lifecycle callbacks stop the playing sound. For the apps list, LoadAppsTask picks
 * app IDs off the main thread and posts them through ResultPoster into a FreeAppsAdapter, while
 * tracker events record how the user left.
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.applib.a4u.A4UAppItem;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.a4u.A4UParser;
import com.rennenia.applib.a4u.A4UUtils;

import app.lib.common.DrawableRes;
import app.lib.common.IdRes;
import app.lib.common.LayoutRes;
import app.lib.common.StringRes;
import app.lib.common.prefs.PrefKeys;
import app.config.AnalyticsTracker;
import app.config.ShareUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AlertActivity extends Activity {
	/**
	 * Starts true in onCreate, so pausing, stopping, destroying or losing focus calls
	 * ShareUtils.stopSound. Handlers set it to false before finishing when those stopSound calls
	 * should be skipped.
	 */
	private boolean mediaActive;
	/**
	 * The screen kind read from the "TYPE" extra. It is checked again in onDestroy, onStop,
	 * onBackPressed and onKeyDown, so it must keep the value passed to showContent.
	 */
	private byte type;
	
	private SharedPreferences prefs;
	
	/**
	 * Read from the bundle in showFreeApps. It is passed to A4UUtils.getAppItem, and the value 1
	 * switches the "other apps" link to the other store.
	 */
	private byte appType = 0;
	private String appName =  "App by Sample Studio";
	private String googleLink = "https://play.google.com/store/apps/developer?id=Sample+Studio";
	/**
	 * The share links start empty and showShare replaces them. Any missing bundle value becomes
	 * the "nolink" sentinel, which the message builders test for to leave that store's line out.
	 */
	private String samsungLink = "";
	private String windowsLink = "";
	private String appStoreLink = "";
	
	/**
	 * Fallback apps supplied by the caller. They are indexed in parallel, so entry i of each array
	 * describes the same app.
	 */
	private int[] freeAppIcons;
	private String[] freeAppTitles;
	private String[] freeAppDescriptions;
	private String[] freeAppLinks;
	private int sourceId;
	/**
	 * Reset to false in onResume. It is set when the user leaves the apps screen through a tracked
	 * action, so onStop can report a leave that no action recorded as a home-button exit.
	 */
	private boolean leftApp;
	
	private AnalyticsTracker tracker;
	/**
	 * Written by LoadAppsTask on its background thread and read by trackEvent. It tells whether
	 * the displayed IDs came from the stored preference list.
	 */
	private boolean fromPreferences;
	
	/**
	 * isFeatureEnabled tests this bit mask against the stored "Feat" value.
	 */
	private int featureFlag = 1;
	/**
	 * -5 marks "not loaded yet". getAppsForYouMethod replaces it from preferences on first use,
	 * and the stored default there is -1.
	 */
	private int appsForYouMethod = -5;
	
	private SharedPreferences getPrefs(){
		// Lazily caches the preferences from ShareUtils, so later calls reuse the same instance.
		return prefs == null ? prefs = ShareUtils.getPrefs(this) : prefs;
	}
	
	private RelativeLayout shareContainer;
	private String[] shareTexts;
	private String shareTitle;
	
	public static String FINISH_AFTER_EXTRA = "finish_after";
	/**
	 * Chosen by the caller. When true, the closing handlers broadcast FINISH_REQUEST and leave
	 * mediaActive true, so the sound is also stopped as this screen closes.
	 */
	private boolean finishAfter;
	
	
	static public String ICON_EXTRA = "rate_us_app_icon";
	static public String LINK_EXTRA = "rate_us_app_link";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.applib_alert_activity);
		
		// getExtras() must not be null here. A missing "TYPE" key reads as 0, which shows the
		// rate-us screen.
		type = getIntent().getExtras().getByte("TYPE");
		mediaActive = true;
		showContent(type);
	}
	
	private void showContent(byte type){
		// Type values 2 and 3, and any value not listed, finish at once without inflating content.
		switch (type) {
		case 0:
			showRateUs();
			break;
		case 1:
			showRemoveAds();
			break;
		case 4:
			showUpdateScreen(false);
			break;
		case 5:
			showUpdateScreen(true);
			break;
		case 6:
			showShare();
			break;
		case 7:
			showShareText();
			break;
		case 8: 
			showOffline();
			break;
		case 9:
			showThanks();
			break;
		case 10:
			showFreeApps();
			break;
		default:
			finish();		
		}
	
	
	}
	
	private void showThanks(){
		// Defaults to true, so a missing extra makes every closing button also broadcast
		// FINISH_REQUEST.
		finishAfter =getIntent().getBooleanExtra(FINISH_AFTER_EXTRA, true);
		
		findViewById(IdRes.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(IdRes.alert_applib_exa_label).setVisibility(View.VISIBLE);
		findViewById(IdRes.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(IdRes.applib_alert_close_button).setVisibility(View.GONE);
		((TextView) findViewById(IdRes.alert_applib_title_label)).setText(StringRes.applib_rate_us_thanks);
		
		RelativeLayout content = findViewById(IdRes.applib_alert_content);
		// Reuses the offline layout with replaced message text and color, keeping its two buttons.
		View v = getLayoutInflater().inflate(LayoutRes.applib_content_you_are_offline, content, true);
		((TextView) v.findViewById(IdRes.applib_alert_offline_message)).setText(StringRes.applib_rate_us_thanks_msg);
		((TextView) v.findViewById(IdRes.applib_alert_offline_message)).setTextColor(Color.rgb(128, 12, 137));	
		
		View negative = v.findViewById(IdRes.applib_alert_offline_negative_button);
		View positive = v.findViewById(IdRes.applib_alert_offline_positive_button);
		negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(finishAfter)sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				// Copies finishAfter, so the sound is stopped on close only when the caller is
				// also asked to finish.
				mediaActive = finishAfter;
				finish();
				
			}
		});
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The positive button opens a web form in a browser, then closes the same way the
				// negative button does.
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						 Uri.parse("https://docs.google.com/a/company.example/spreadsheet/viewform?usp=drive_web&formkey=FORM_KEY#gid=0"));
				startActivity(intent);
				if(finishAfter)sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				mediaActive = finishAfter;
				finish();				
			}
		};
				
		positive.setOnClickListener(l);
	}
	
	private void showRateUs() {
		// -1 is the sentinel for "no icon extra"; in that case the title icon is hidden instead.
		int iconRes = getIntent().getExtras().getInt(ICON_EXTRA, -1);
		finishAfter = getIntent().getBooleanExtra(FINISH_AFTER_EXTRA, true);
		// The store link to open. It is read unchecked and is only parsed when the rate button is
		// pressed.
		final String link = getIntent().getExtras().getString(LINK_EXTRA);
		
		if(iconRes!=-1){
			((ImageView) findViewById(IdRes.alert_applib_title_icon)).setImageResource(iconRes);;
		}else{
			findViewById(IdRes.alert_applib_title_icon).setVisibility(View.GONE);
		}
		
		findViewById(IdRes.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(IdRes.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		
		((TextView) findViewById(IdRes.alert_applib_title_label)).setText(StringRes.applib_rate_us_title);
		
		findViewById(IdRes.applib_alert_close_button).setVisibility(View.INVISIBLE);
		
		RelativeLayout content = findViewById(IdRes.applib_alert_content);
		View v =  getLayoutInflater().inflate(LayoutRes.applib_content_rate_us, content, true);
		
		View.OnClickListener rateListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View vv) {
							
				// While offline, nothing is recorded and the screen stays open behind the offline
				// alert.
				if(ShareUtils.isOnline(AlertActivity.this)){
					// State 1 records that the user responded; the "later" button stores 0
					// instead.
					ShareUtils.setRateUsState(AlertActivity.this, 1);
					sendBroadcast(new Intent("RATE_US_CLICKED"));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(link)); 
					startActivity(intent);
					finish();
				}else{
					ShareUtils.showOfflineAlert(AlertActivity.this);
				}
			}
		};
		
		View.OnClickListener laterListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores state 0 even if it is offline, because no network action follows.
				ShareUtils.setRateUsState(AlertActivity.this, 0); 
				if(finishAfter)sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
				mediaActive = finishAfter;
				finish();
				
			}
		};
		
		View.OnClickListener noListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "no" path also stores state 1 and sends RATE_US_CLICKED, then opens this
				// screen again as type 9. It passes finishAfter on so the thanks screen closes the
				// caller the same way.
				if(ShareUtils.isOnline(AlertActivity.this)){					
					ShareUtils.setRateUsState(AlertActivity.this, 1);
					sendBroadcast(new Intent("RATE_US_CLICKED"));
					// Cleared before the relaunch so that the pause and destroy of this instance
					// skip stopSound.
					mediaActive = false;
					// Opens this activity again in the "thanks" mode (type 9)
					startActivity(new Intent(AlertActivity.this, AlertActivity.class).putExtra("TYPE", (byte) 9).putExtra(FINISH_AFTER_EXTRA, finishAfter));
					finish();
				}else{
					ShareUtils.showOfflineAlert(AlertActivity.this);
				}
			}
			
		};
		
		View rateUsButton = v.findViewById(IdRes.applib_rateus_button);
		View laterButton = v.findViewById(IdRes.applib_rateus_later);
		View buttonNo = v.findViewById(IdRes.applib_rateus_no);
		
		rateUsButton.setOnClickListener(rateListener);
		laterButton.setOnClickListener(laterListener);
		buttonNo.setOnClickListener(noListener);
		
	}
	
	private void showUpdateScreen(boolean force) {
		
		// force selects the firmer message for type 5; type 4 gets the soft wording. Type 5 is
		// also excluded from the alert result set in onDestroy.
		String message = getString(force ? StringRes.applib_alert_update_google_play : StringRes.applib_alert_update_google_play_soft); 
		
		((ImageView) findViewById(IdRes.alert_applib_title_icon)).setImageResource(DrawableRes.google_play_logo);
		findViewById(IdRes.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		
		findViewById(IdRes.alert_applib_title_label).setVisibility(View.INVISIBLE);
		findViewById(IdRes.applib_alert_close_button).setVisibility(View.INVISIBLE);
		
		RelativeLayout content = findViewById(IdRes.applib_alert_content);
		// Reuses the rate-us layout and relabels its three buttons as update, later and never.
		View v =  getLayoutInflater().inflate(LayoutRes.applib_content_rate_us, content, true);
		((TextView) v.findViewById(IdRes.applib_rateus_message)).setText(message);
		
		Button updateButton = v.findViewById(IdRes.applib_rateus_button);
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ShareUtils.isOnline(AlertActivity.this)){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Opens the store page of the Play services package, not the calling app.
					intent.setData(Uri.parse("market://details?id=com.google.android.gms")); 
					startActivity(intent);
					finish();
				}else{
					ShareUtils.showOfflineAlert(AlertActivity.this);
				}
			}
		});
		updateButton.setText(StringRes.applib_positive_button);
		
		Button later = v.findViewById(IdRes.applib_rateus_later);
		later.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mediaActive = false;
				finish();
										
			}
		});
		later.setText(StringRes.applib_neutral_button);
		
		Button no = v.findViewById(IdRes.applib_rateus_no);
		no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The "never" choice stores SHOW_UPDATE_ALERT as false in preferences; "later"
				// only closes.
				ShareUtils.saveBoolean(AlertActivity.this, PrefKeys.SHOW_UPDATE_ALERT, false);
				mediaActive = false;
				finish();
										
			}
		});
		no.setText(StringRes.applib_negative_button);
	}
	
	private void showOffline(){
		findViewById(IdRes.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(IdRes.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(IdRes.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(IdRes.applib_alert_close_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mediaActive = false;				
				finish();
			}
		});
		
		((TextView) findViewById(IdRes.alert_applib_title_label)).setText(StringRes.applib_alert_offline_title);
		
		RelativeLayout content = findViewById(IdRes.applib_alert_content);
		View v = getLayoutInflater().inflate(LayoutRes.applib_content_you_are_offline, content, true);
		
		View positive = v.findViewById(IdRes.applib_alert_offline_positive_button);
		View negative = v.findViewById(IdRes.applib_alert_offline_negative_button);
		
		
		negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mediaActive = false;				
				finish();
			}
		});
		
		positive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try{
		    		// Opens the wireless settings. A device with no such screen throws
		    		// ActivityNotFoundException, which is ignored so that the alert still
		    		// finishes.
		    		startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
		    	}catch (ActivityNotFoundException e) {
				}
		    	
				// mediaActive stays true on this path, so the pause that follows still stops the
				// sound.
				finish();
			}
		});
		
	}
	
	private void showRemoveAds(){
		findViewById(IdRes.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(IdRes.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(IdRes.applib_alert_close_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mediaActive = false;
				finish();
			}
		});
		
		((ImageView) findViewById(IdRes.alert_applib_title_icon)).setImageResource(DrawableRes.no_ads);
		((TextView) findViewById(IdRes.alert_applib_title_label)).setText(StringRes.applib_remove_ads_title);
		
		RelativeLayout content = findViewById(IdRes.applib_alert_content);
		getLayoutInflater().inflate(LayoutRes.applib_content_remove_ads, content, true)
				.findViewById(IdRes.alert_buy_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cleared before the online check, so an offline tap also skips stopSound when
				// this screen later pauses.
				mediaActive = false;
				if(ShareUtils.isOnline(AlertActivity.this)){
					// 127 is the same result value that onDestroy sets for every type except 5 and
					// 8.
					ShareUtils.setAlertResult((byte)127);
					sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"));
					finish();
				}else{
					ShareUtils.showOfflineAlert(AlertActivity.this);
				}
			}
		});
	}
	
	private void showShare(){
		findViewById(IdRes.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(IdRes.applib_alert_close_button).setVisibility(View.INVISIBLE);
		findViewById(IdRes.alert_applib_title_icon).setVisibility(View.GONE);
		
		
		Bundle bundle = getIntent().getExtras();
		// The app name is read without a null check and later concatenated into the share text as
		// given.
		appName = bundle.getString("share_app_name");
		googleLink = bundle.getString("share_google_app_link");
		if(googleLink==null) googleLink = "nolink";
		samsungLink = bundle.getString("share_samsung_app_link");
		if(samsungLink==null) samsungLink = "nolink";
		appStoreLink = bundle.getString("share_appstore_app_link");
		if(appStoreLink==null) appStoreLink = "nolink";
		windowsLink = bundle.getString("share_windowsphone_link");
		if(windowsLink==null) windowsLink = "nolink";
		
		((TextView) findViewById(IdRes.alert_applib_title_label)).setText(getString(StringRes.applib_share_alert_title));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// Each target in the list is set to a plain-text ACTION_SEND, and the same intent is used
		// to query which activities can handle it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareContainer = findViewById(IdRes.applib_alert_content);
		ListView listView = new ListView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setLayoutParams(params);
		shareContainer.addView(listView);

		// Every activity on the device that can receive a plain-text send becomes one row. An
		// empty result leaves the list empty.
		List<ResolveInfo> packages = getPackageManager().queryIntentActivities(intent, 0);

		final ShareAppAdapter adapter = new ShareAppAdapter(this,LayoutRes.applib_share_list_element, packages.toArray());

		listView.setAdapter(adapter);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		    @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		    {

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				ResolveInfo selectedItem = (ResolveInfo) adapter.getItem(position);
				String packageName = selectedItem.activityInfo.packageName;

				// A package name containing "android.gm" or "mail" is treated as an email client,
				// which receives a subject line and an HTML body with clickable links. All other
				// targets get plain text with one link per line.
				if (packageName.contains("android.gm") || packageName.contains("mail")) 
					{
					intent.putExtra(Intent.EXTRA_SUBJECT, appName + getString(StringRes.applib_share_subject));
					// Each store line is added only when its link is not "nolink". For example,
					// with only a Google link set, the body is part1, one Google Play anchor, then
					// the closing sentence.
					String text = getString(StringRes.applib_share_mail_part1) +
			    			    (googleLink.equals("nolink")?"":"<br />Google Play: <a href=\""+googleLink+"\">"+googleLink+"</a>") +
			    			    (samsungLink.equals("nolink")?"":"<br />Samsung Apps: <a href=\""+samsungLink+"\">"+samsungLink+"</a>") +
			    			    (appStoreLink.equals("nolink")?"":"<br />AppStore: <a href=\""+appStoreLink+"\">"+appStoreLink+"</a>") +
			    			    (windowsLink.equals("nolink")?"":"<br />Windows Phone: <a href=\""+windowsLink+"\">"+windowsLink+"</a>") +
			    			    "<br />" + getString(StringRes.applib_share_check_it_now);
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
				} else 
					{
					String text = getString(StringRes.applib_share_other_part1) + 
							" " + appName + 
							getString(StringRes.applib_share_other_part2) + 
							(googleLink.equals("nolink")?"":"\nGoogle Play: "+googleLink+"\n")+ 
							(samsungLink.equals("nolink")?"":"\nSamsung Apps: "+samsungLink+"\n")+ 
							(appStoreLink.equals("nolink")?"":"\nAppStore: "+appStoreLink+"\n")+ 
							(windowsLink.equals("nolink")?"":"\nWindows Phone: "+windowsLink+"\n") + 
							"\n" + 
							getString(StringRes.applib_share_check_it_now);
					intent.putExtra(Intent.EXTRA_TEXT, text);
				}

				// Broadcast for sharing.
				sendBroadcast(new Intent("SHARE_SELECTED"));
				// Targets the chosen activity directly, so no system chooser is shown a second
				// time.
				intent.setClassName(selectedItem.activityInfo.packageName,
						    selectedItem.activityInfo.name);
				startActivity(intent);
				finish();
		    }
		};
		listView.setOnItemClickListener(itemClickListener);
		
	}

	private void showShareText(){
		
		findViewById(IdRes.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
		findViewById(IdRes.applib_alert_close_button).setVisibility(View.INVISIBLE);
		findViewById(IdRes.alert_applib_title_icon).setVisibility(View.GONE);
		findViewById(IdRes.alert_applib_exa_label).setVisibility(View.GONE);
		
		Bundle bundle = getIntent().getExtras();
		shareTitle = bundle.getString("share_title");
		// Without a "share_title" extra, the title label keeps the text from the layout.
		if(shareTitle!=null) ((TextView) findViewById(IdRes.alert_applib_title_label)).setText(shareTitle);
		// Slot 0 is an empty fallback subject, slot 1 the default message, and slots 2 and 3 the
		// mail subject and body. The mail branch falls back to slots 0 and 1 when a mail value is
		// missing.
		shareTexts = new String[4];
		shareTexts[0] = "";
		shareTexts[1]= bundle.getString("def_msg");
		shareTexts[2]= bundle.getString("mail_title");
		shareTexts[3]= bundle.getString("mail_msg");
		

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		shareContainer = findViewById(IdRes.applib_alert_content);
		ListView listView = new ListView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setDivider(null);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setLayoutParams(params);
		shareContainer.addView(listView);

		List<ResolveInfo> packages = getPackageManager().queryIntentActivities(intent, 0);

		final ShareAppAdapter adapter = new ShareAppAdapter(this,LayoutRes.applib_share_list_element, packages.toArray());

		listView.setAdapter(adapter);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		    @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		    {

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				String[] textAndTitle = new String[2];
				ResolveInfo selectedItem = (ResolveInfo) adapter.getItem(position);
				String packageName = selectedItem.activityInfo.packageName;

				if (packageName.contains("android.gm") || packageName.contains("mail")) 
					{
					textAndTitle[0] = shareTexts[2]==null?shareTexts[0]:shareTexts[2];
					textAndTitle[1] = shareTexts[3]==null?shareTexts[1]:shareTexts[3];
					intent.putExtra(Intent.EXTRA_SUBJECT, textAndTitle[0]);
					// The mail body is parsed as HTML; other targets get the default message
					// unchanged.
					intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(textAndTitle[1]));
				} else 
					{
					// Non-mail targets get no subject, only the default message as text.
					textAndTitle[1]= shareTexts[1];
					intent.putExtra(Intent.EXTRA_TEXT, textAndTitle[1]);
				}

				// Broadcast for sharing.
				sendBroadcast(new Intent("SHARE_SELECTED"));
				intent.setClassName(selectedItem.activityInfo.packageName,
						    selectedItem.activityInfo.name);
				startActivity(intent);
				finish();
		    }
		};
		listView.setOnItemClickListener(itemClickListener);
		
	}
	
	private void showFreeApps(){
		Log.d("OnBackTest", "onBackPresed - a4u - activity - step start layout");
		Bundle bundle = getIntent().getExtras();
		// Parallel arrays of fallback apps. Any of them may be null, and LoadAppsTask checks them
		// before use.
		freeAppIcons = bundle.getIntArray("free_apps_icns");
		freeAppTitles = bundle.getStringArray("free_apps_titls");
		freeAppDescriptions = bundle.getStringArray("free_apps_descr");
		freeAppLinks = bundle.getStringArray("free_apps_links");
		// The source ID is resolved once here and handed to the task for parsing and choosing
		// defaults.
		sourceId = A4UParser.getSourceId(this);
		appType = bundle.getByte("free_apps_app_type");
		findViewById(IdRes.applib_alert_close_button).setVisibility(View.VISIBLE);
		findViewById(IdRes.alert_applib_exa_label).setVisibility(View.INVISIBLE);
		findViewById(IdRes.alert_applib_title_icon).setVisibility(View.GONE);
				
		((TextView) findViewById(IdRes.alert_applib_title_label)).setText(StringRes.applib_alert_free_apps_title);
		
		RelativeLayout content = findViewById(IdRes.applib_alert_content);
		getLayoutInflater().inflate(LayoutRes.applib_content_free_apps, content, true);
		
		// The adapter starts with a single progress row, so the list shows a spinner until the
		// task posts items.
		FreeAppsAdapter adapter = new FreeAppsAdapter();
		LoadAppsTask task = new LoadAppsTask(adapter, sourceId);
		
		ListView lv = findViewById(IdRes.applib_free_apps_list_view);
		lv.setAdapter(adapter);
		
		// The second label becomes a link to the publisher's full catalogue, which opens in the
		// store chosen by appType. Offline, it only shows the alert.
		findViewById(IdRes.alert_applib_exa_label2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ShareUtils.isOnline(AlertActivity.this)){
					leftApp = true;
					// Each tracked way out sets leftApp, so onStop does not also report it as a
					// home-button exit.
					if(tracker != null)tracker.sendEvent("Apps4You", "click_other", "OtherApps", 1L);
					Intent intent;

					// App type 1 opens the Samsung store instead of Google Play
					if (appType == 1) {
						intent = new Intent();
						intent.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://search?q=pub:Sample+Studio"));
					}
					startActivity(intent);
				}else{
					ShareUtils.showOfflineAlert(AlertActivity.this);
				}				
			}
		});
		
		findViewById(IdRes.applib_alert_close_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tracker != null)tracker.sendEvent("Apps4You", "click_other", "button \"X\"", 1L);
				leftApp = true;
				// Tells listeners that the apps screen is closing; mediaActive stays true, so the
				// sound is stopped.
				sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.A4UCLOSING"));
				finish();
			}
		});
		
		Log.d("OnBackTest", "onBackPresed - a4u - activity - layout done");
		Log.d("OnBackTest", "onBackPresed - a4u - activity - start async loading");
		// Started last, after the list and listeners are in place, because the task posts rows
		// into this adapter.
		task.execute(); 
	}
	
	private boolean isFeatureEnabled(){
		// A missing "Feat" value reads as 14, and 14 & 1 = 0, so by default the feature is off. A
		// stored 15 would give 15 & 1 = 1 and turn it on.
		int features = getPrefs().getInt("Feat", 14);
		return (features&featureFlag) == featureFlag;
	}
	
	private int getAppsForYouMethod(){
		// Loaded once and cached. A stored value below 0, including the default -1, makes
		// trackEvent skip recommendation reporting.
		if(appsForYouMethod == -5)appsForYouMethod = getPrefs().getInt("APPSFORYOUMETHOD", -1);
		return appsForYouMethod;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The tracker is obtained only when analytics are enabled; every use of it elsewhere
		// checks it for null.
		if(ShareUtils.isAnalyticsEnabled(this, true))tracker = AnalyticsTracker.getInstance(this);
	}
	
	@Override
	protected void onDestroy() {
		Log.i("Parrent", "onDestroy");
		// Every type except 8 (offline) and 5 (forced update) leaves alert result 127 when the
		// screen is destroyed.
		if(type!= 8&&type!= 5)ShareUtils.setAlertResult((byte)127);
		if(mediaActive)ShareUtils.stopSound();
		super.onDestroy();
	}
	
	
	
	@Override
	protected void onPause() {
		Log.i("Parrent", "onPause");
		if(mediaActive)ShareUtils.stopSound();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		if(mediaActive)ShareUtils.stopSound();
		// On the apps screen, a stop that no tracked action explained is reported as the home
		// button.
		if(type == 10 && !leftApp && tracker != null){  	
			tracker.sendEvent("Apps4You", "click_other", "button home", 1L);
		}
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing window focus while mediaActive is true stops the sound here and asks other
		// components to stop theirs by broadcast.
		if(!hasFocus&&mediaActive){
			ShareUtils.stopSound();
			sendBroadcast(new Intent("you_should_stop_sound"));
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onBackPressed() {
		// The back event is tracked only on the apps screen with a tracker. Every type clears
		// mediaActive and finishes without calling the superclass.
		if(type == 10 && tracker != null){  	
			leftApp = true;
			tracker.sendEvent("Apps4You", "click_other", "button back", 1L);
		}
		mediaActive = false;
		finish();
	}
	
	@Override
	protected void onResume() {
		// Cleared on each resume, so a later stop is judged only by what the user does after
		// returning.
		leftApp = false;
		// Initializes ShareUtils if it was not set up yet, because the click handlers and
		// lifecycle methods call into it.
		if(!ShareUtils.isInitialized(this)) ShareUtils.initialize(this);		
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The power key counts as a tracked exit on the apps screen. The key is then passed to the
		// default handling.
		if(type == 10 && keyCode==KeyEvent.KEYCODE_POWER){
			if(tracker != null)tracker.sendEvent("Apps4You", "click_other", "button power", 1L);
			leftApp = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Binds ResolveInfo rows to a name and an icon. The label and icon are loaded from the package
	 * manager each time a row is bound.
	 */
	class ShareAppAdapter extends ArrayAdapter<Object> {

		Activity activity;
		Object[] items;
		int layoutId;

		public ShareAppAdapter(Activity activity, int layoutId, Object[] items) {
			super(activity, layoutId, items);
			this.activity = activity;
			this.items = items;
			this.layoutId = layoutId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			// Recycled rows are reused as given; only the text and image are replaced.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(layoutId, parent, false);
			}
			TextView text1 = row.findViewById(IdRes.alert_app_name);
			text1.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());
			ImageView img = row.findViewById(IdRes.alert_app_img);
			img.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));
			return row;

		}
		
		
	}

	
	/**
	 * Keeps the progress item as the last row while the task runs. Each add removes it, appends
	 * the new entry, then puts it back. For example, [progress] becomes [app1, progress] and then
	 * [app1, app2, progress].
	 */
	class FreeAppsAdapter extends BaseAdapter{
		private LinkedList<A4UAppItem> items;
		private A4UAppItem progressItem;
		private View progressView;
		
		public FreeAppsAdapter(){
			items = new LinkedList<A4UAppItem>();
			progressItem = new A4UAppItem();
			items.add(progressItem);
			progressItem.isProgress = true;
		}
		
		/**
		 * Called once the loading ends, to drop the trailing progress row.
		 */
		public void removeLastItem(){
			items.removeLast();
			notifyDataSetChanged();
		}
		
		// The progress item always stays at the end of the list
		public void addAppItem(A4UAppItem item){
			items.removeLast();
			items.addLast(item);
			items.addLast(progressItem);
			notifyDataSetChanged();
		}
		
		public void addFreeApp(String title, String message, String appLink, int iconRes){
			items.removeLast();
			items.addLast(new A4UAppItem(title, message, appLink, iconRes));
			items.addLast(progressItem);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items != null ? items.size(): 0;
		}

		@Override
		public A4UAppItem getItem(int position) {
			return items!= null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return items != null ? position : -1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			A4UAppItem item = getItem(position);
			// The progress row and every app row are inflated fresh; convertView is not reused.
			if(item.isProgress){
				progressView = getLayoutInflater().inflate(LayoutRes.applib_alert_progress_element, parent, false);
				return progressView;
			}
			View view = getLayoutInflater().inflate(LayoutRes.applib_free_apps_list_element, parent, false);
			((TextView) view.findViewById(IdRes.applib_free_apps_appname1)).setText(item.title);
			((TextView) view.findViewById(IdRes.applib_free_apps_desc1)).setText(item.description);
			// Items carrying a downloaded bitmap show it; caller-supplied fallback apps show their
			// icon resource instead. Both branches attach the same click handling.
			if(item.iconBitmap != null){
				((ImageView) view.findViewById(IdRes.applib_free_apps_img1)).setImageBitmap(item.iconBitmap);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ShareUtils.isOnline(AlertActivity.this)){
							if(tracker != null){
								// Online clicks are reported both through trackEvent and as a
								// plain tracker event, then open the app link and start install
								// verification for that app ID.
								trackEvent(getAppsForYouMethod(),"CLICK_WHEN_ONLINE", items.get(position).getId()+"");
								tracker.sendEvent("Apps4You", "click_app_online", items.get(position).getId()+"", 1L);
							}
							leftApp = true;
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(items.get(position).link));
								startActivity(intent);
							A4UInstallVerifier.startVerification(AlertActivity.this, items.get(position).getId(), "METHOD_A4U");
						}else{
							if(tracker != null){
								trackEvent(getAppsForYouMethod(),"CLICK_WHEN_OFFLINE", items.get(position).getId()+"");
								tracker.sendEvent("Apps4You", "click_app_offline", items.get(position).getId()+"", 1L);
							}
							ShareUtils.showOfflineAlert(AlertActivity.this);
						}
					}
				});
			}else{
				((ImageView) view.findViewById(IdRes.applib_free_apps_img1)).setImageResource(item.iconRes);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(ShareUtils.isOnline(AlertActivity.this)){
							if(tracker != null){
								trackEvent(getAppsForYouMethod(),"CLICK_WHEN_ONLINE", items.get(position).getId()+"");
								tracker.sendEvent("Apps4You", "click_app_online", items.get(position).getId()+"", 1L);
							}
							leftApp = true;
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(items.get(position).link));
								startActivity(intent);
							A4UInstallVerifier.startVerification(AlertActivity.this, items.get(position).getId(), "METHOD_A4U");
						}else{
							if(tracker != null){
								trackEvent(getAppsForYouMethod(),"CLICK_WHEN_OFFLINE", items.get(position).getId()+"");
								tracker.sendEvent("Apps4You", "click_app_offline", items.get(position).getId()+"", 1L);
							}
							ShareUtils.showOfflineAlert(AlertActivity.this);
						}
					}
				});
			}
			return view;
		}
		
		
	}
	
	class LoadAppsTask extends AsyncTask<Void, Void, Void>{
		FreeAppsAdapter adapter;
		int sourceId;
		String locale;
		
		public LoadAppsTask(FreeAppsAdapter adapter, int sourceId) {
			super();
			this.adapter = adapter;
			this.sourceId = sourceId;
			// Keeps the first two letters of the locale in upper case. For example, "en_US"
			// becomes "EN", which is passed on to select default apps and item data.
			locale = getResources().getConfiguration().locale.toString().substring(0,2).toUpperCase();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		// Drops the apps that are already installed on the device
		private int[] filterInstalled(int[]result){
			boolean installed;
			int[] finalResult;
			ArrayList<String> filtered = A4UUtils.getPackageNames(AlertActivity.this, result);
			if(filtered.isEmpty())return null;
			try{
				List<ApplicationInfo> installedApps = ShareUtils.getInstalledApplications(AlertActivity.this, PackageManager.GET_META_DATA);
				for(ApplicationInfo info : installedApps){
					for(int j = 0 ; j < filtered.size() ; j++){
						{
							installed = filtered.get(j).equals(info.packageName);
							if(installed){
								// j-- undoes the step the loop is about to take. For example,
								// removing index 1 from [a, b, c] shifts c to index 1, which is
								// then checked.
								filtered.remove(j--);
							}
						}
					}
				}
				if(filtered.isEmpty())return null;
				finalResult = new int[filtered.size()];
				for(int i = 0; i < filtered.size(); i++){
					finalResult[i] = A4UUtils.getAppId(AlertActivity.this, filtered.get(i));
				}
				return finalResult;
			}catch (Exception ex) {
				return result;
			}
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			int[] appIds = null;
			// When the feature bit is on, the stored list is tried first. A value of two
			// characters or fewer is not parsed, so it falls through to the defaults.
			if(isFeatureEnabled()){
				fromPreferences = true;
				String list = getPrefs().getString("APPSFORYOULIST", "");
				if(list.length()>2){
					appIds = A4UParser.parseAppIds(list, sourceId);
				}
			}
			// An empty or missing stored list switches to the default IDs for this source and
			// locale, and records that the list did not come from preferences.
			if(appIds == null || appIds.length == 0){
				fromPreferences = false;
				appIds = A4UUtils.getDefaultAppIds(AlertActivity.this, sourceId, locale);
			}
			boolean listValid = false;
			if(appIds!=null){
				// Validity is checked on the unfiltered IDs, before installed apps are removed.
				listValid = A4UUtils.isListValid(AlertActivity.this, appIds);
				appIds = filterInstalled(appIds);				
			}
			
			// With a valid list, at most two items are shown. For IDs [5, 9, 12] left after
			// filtering, only 5 and 9 are posted. With one ID left, the caller's first fallback
			// app is added only if every fallback array is present.
			if(listValid && appIds != null && appIds.length > 0){
				if(appIds.length > 1){
					A4UAppItem appItem = A4UUtils.getAppItem(AlertActivity.this, appIds[0], appType, locale);
					A4UAppItem appItem2 = A4UUtils.getAppItem(AlertActivity.this, appIds[1], appType, locale);
					// Rows are added on the main thread, so the adapter's list and
					// notifyDataSetChanged are only touched there.
					runOnUiThread(new ResultPoster(appItem, adapter));
					runOnUiThread(new ResultPoster(appItem2, adapter));
				}else if(appIds.length == 1 && freeAppTitles != null && freeAppDescriptions != null
						&& freeAppLinks != null && freeAppIcons != null && freeAppTitles.length > 0){
					A4UAppItem appItem = A4UUtils.getAppItem(AlertActivity.this, appIds[0], appType, locale);
					runOnUiThread(new ResultPoster(appItem, adapter));
					runOnUiThread(new ResultPoster(freeAppTitles[0], freeAppDescriptions[0], freeAppLinks[0], freeAppIcons[0], adapter));
				}
			}else if(freeAppTitles != null && freeAppDescriptions != null
					&& freeAppLinks != null && freeAppIcons != null){
				for(int i = 0; i < freeAppTitles.length; i++){
					runOnUiThread(new ResultPoster(freeAppTitles[i], freeAppDescriptions[i], freeAppLinks[i], freeAppIcons[i],  adapter));
				}
			}
			return null;
		}

		
		@Override
		protected void onPostExecute(Void result) {
			// The runnables posted above are queued on the main thread before this result arrives.
			// By now the list is the loaded rows followed by the progress row, and this removes
			// that progress row.
			adapter.removeLastItem();
			if(tracker != null)
			for(A4UAppItem item: adapter.items){
				if(!item.isProgress){
					trackEvent(getAppsForYouMethod(), "DISPLAY", item.getId()+"");
					tracker.sendEvent("Apps4You", "display", item.getId()+"", 1L);
				}
			}
			Log.d("OnBackTest", "onBackPresed - a4u - activity - finish async loading");
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Carries one row to the main thread: either a loaded A4UAppItem or the four fields of a
	 * fallback app.
	 */
	class ResultPoster implements Runnable{
		String title, description, link;
		FreeAppsAdapter adapter;
		int iconRes;
		A4UAppItem app;
		
		
		public ResultPoster(String title, String description, String link, int iconRes, FreeAppsAdapter adapter) {
			super();
			this.title = title;
			this.description = description;
			this.link = link;
			this.iconRes = iconRes;
			this.adapter = adapter;
		}
		public ResultPoster(A4UAppItem app, FreeAppsAdapter adapter) {
			super();
			this.app = app;
			this.adapter = adapter;
		}
		
		@Override
		public void run() {
			// A non-null app means the A4UAppItem constructor was used; otherwise the fallback
			// fields are turned into a new item.
			if(app != null){
				adapter.addAppItem(app);
			}else{
				adapter.addFreeApp(title, description, link, iconRes);
			}
		}
		
	}
	
	private void trackEvent(int method, String label1, String label2){
		// Reporting needs both the feature bit and a stored method of 0 or more. Every call site
		// passes getAppsForYouMethod() as method.
		if(isFeatureEnabled() && getAppsForYouMethod() >= 0 ){
			// Method 11 is reported when the list did not come from the preferences
			if(tracker != null)tracker.sendRecommendationEvent(fromPreferences ? method : 11, label1, label2, 1L);
			A4UUtils.reportEvent(this, fromPreferences ? method : 11, label1, label2);
		}
	}
}
