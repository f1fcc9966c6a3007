/*
 * Runs the game's start screen: a banner ad, four menu buttons that grow while pressed, and a
 * background and font chosen from the device locale. The locale is read once in setAdShow and
 * reused by every later branch, so setAdShow must run before setButtonEvent. Start and settings
 * open other activities, while exit and Back both go through onBackPressed, which shows a loaded
 * exit promotion or opens ExitActivity. From the second onResume on, a fresh exit promotion is
 * loaded for the locale, and the activity finishes only when a com.lu.finishActivity broadcast
 * reaches its receiver.
 */
package com.lu.block;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lu.promotion.Promotion;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class WelcomeActivity extends Activity implements View.OnTouchListener {
	private Button exitBtn, startBtn, setBtn,moreBtn;//自定义按钮
	private RelativeLayout welcome;
	public final static int TEXT_SIZE = 20;//设置文字的大小
	Locale loc;
	private InterstitialAd mInterstitialAd;
	String uri = "http://housead.example/guestbook";
	String uri_en = "http://housead.example/housead.xml";
	
	/**
	 * Launch promotion feeds, one per language; ShowLaunchPromotion picks one by locale and falls
	 * back to uri_en.
	 */
	String uri_ar = "http://housead.example/housead_ar.xml";
	String uri_de = "http://housead.example/housead_de.xml";
	String uri_es = "http://housead.example/housead_es.xml";
	String uri_fr = "http://housead.example/housead_fr.xml";
	String uri_it = "http://housead.example/housead_it.xml";
	String uri_ja = "http://housead.example/housead_ja.xml";
	String uri_ko = "http://housead.example/housead_ko.xml";
	String uri_pt = "http://housead.example/housead_pt.xml";
	String uri_ru = "http://housead.example/housead_ru.xml";
	String uri_tr = "http://housead.example/housead_tr.xml";
	String uri_zhcn = "http://housead.example/housead_zhcngp.xml";
	String uri_zhtw = "http://housead.example/housead_zhtw.xml";
	
	/**
	 * Exit promotion feeds for the same languages, picked by LoadExitPromotion with uri_en_exit as
	 * the fallback.
	 */
	String uri_en_exit = "http://housead.example/housead_exit_gp.xml";
	String uri_ar_exit = "http://housead.example/housead_exit_ar_gp.xml";
	String uri_de_exit = "http://housead.example/housead_exit_de_gp.xml";
	String uri_es_exit = "http://housead.example/housead_exit_es_gp.xml";
	String uri_fr_exit = "http://housead.example/housead_exit_fr_gp.xml";
	String uri_it_exit = "http://housead.example/housead_exit_it_gp.xml";
	String uri_ja_exit = "http://housead.example/housead_exit_ja_gp.xml";
	String uri_ko_exit = "http://housead.example/housead_exit_ko_gp.xml";
	String uri_pt_exit = "http://housead.example/housead_exit_pt_gp.xml";
	String uri_ru_exit = "http://housead.example/housead_exit_ru_gp.xml";
	String uri_tr_exit = "http://housead.example/housead_exit_tr_gp.xml";
	String uri_zhcn_exit = "http://housead.example/housead_exit_zhcn_gp.xml";
	String uri_zhtw_exit = "http://housead.example/housead_exit_zhtw_gp.xml";
	
	/**
	 * Replaced by LoadExitPromotion on each qualifying resume and read by onBackPressed; while it
	 * is null or not loaded, Back opens ExitActivity instead.
	 */
	Promotion exitPromotion;
	
	/**
	 * Set to null by the receiver after it unregisters itself, so the null check in onDestroy
	 * skips a second unregister, which Android rejects with an exception.
	 */
	finishBroadCast receiveFinishBroadCast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// setAdShow assigns loc, which the font choice in setButtonEvent reads, so these two calls
		// must stay in this order.
		setAdShow();
		setButtonEvent();
		receiveFinishBroadCast = new finishBroadCast();
		IntentFilter receiveFinishFilter = new IntentFilter();
		receiveFinishFilter.addAction("com.lu.finishActivity");
		// Registered for the whole life of the activity; it is unregistered either in its own
		// onReceive or in onDestroy, whichever comes first.
		registerReceiver(receiveFinishBroadCast,receiveFinishFilter);
	}

	private void setAdShow() {
		loc=Locale.getDefault();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		AdView mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest.Builder builder = new AdRequest.Builder();
		adLayout.addView(mAdView);
		mAdView.loadAd(builder.build());
		
		welcome = (RelativeLayout) findViewById(R.id.welcome_layout);
		// Only zh-CN and zh-TW swap the background; every other locale keeps the one from the
		// layout, so a zh-HK device gets the default.
		if (loc != null)
		{
		if (loc.getLanguage().equals("zh")&&loc.getCountry().equals("CN")) {
			welcome.setBackgroundResource(R.drawable.back_cn);
		
		}
		else if (loc.getLanguage().equals("zh")&&loc.getCountry().equals("TW")) {
			welcome.setBackgroundResource(R.drawable.back_tw);
			
		}
	}
	}

	private void setButtonEvent() {
		// 按钮
		startBtn = (Button) findViewById(R.id.startBtn);
		exitBtn = (Button) findViewById(R.id.exitBtn);
		setBtn = (Button) findViewById(R.id.setBtn);
		moreBtn = (Button) findViewById(R.id.aboutBtn);
		startBtn.setOnTouchListener(this);
		exitBtn.setOnTouchListener(this);
		setBtn.setOnTouchListener(this);
		moreBtn.setOnTouchListener(this);
		// The button is hidden, but its touch and click listeners are still set below, so making
		// it visible again brings back its store links.
		moreBtn.setVisibility(View.GONE);
		// 设置按钮文字格式
		if (loc != null)
		{
		// Both Chinese locales get MENU.TTF; everything else, including a null locale, gets
		// HoboStd.otf, e.g. fr-FR takes the else branch.
		if ((loc.getLanguage().equals("zh")&&loc.getCountry().equals("CN"))||(loc.getLanguage().equals("zh")&&loc.getCountry().equals("TW"))) {
			Typeface mFace_cn = Typeface.createFromAsset(super.getAssets(),
					"fonts/MENU.TTF");
			
			startBtn.setTypeface(mFace_cn);
			exitBtn.setTypeface(mFace_cn);
			setBtn.setTypeface(mFace_cn);
			moreBtn.setTypeface(mFace_cn);
			
		} else {
			Typeface mFace_en = Typeface.createFromAsset(super.getAssets(),
					"fonts/HoboStd.otf");
			
			startBtn.setTypeface(mFace_en);
			exitBtn.setTypeface(mFace_en);
			setBtn.setTypeface(mFace_en);
			moreBtn.setTypeface(mFace_en);
		}
		}
		else {
			Typeface mFace_en = Typeface.createFromAsset(super.getAssets(),
					"fonts/HoboStd.otf");
			startBtn.setTypeface(mFace_en);
			exitBtn.setTypeface(mFace_en);
			setBtn.setTypeface(mFace_en);
			moreBtn.setTypeface(mFace_en);
		}
		// 设置开始按钮监听器
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The current music setting goes to LLKanActivity as the boolean extra "music".
				bundle.putBoolean("music", DataSet.music);
				intent.putExtras(bundle);
				intent.setClass(WelcomeActivity.this, LLKanActivity.class);
				WelcomeActivity.this.startActivity(intent);
			}
		});

		// 设置按钮监听器 跳转到游戏设置界面
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到设置界面
				Intent intent = new Intent();
				intent.setClass(WelcomeActivity.this, SetGameActivity.class);
				WelcomeActivity.this.startActivity(intent);
			}
		});
		
		moreBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				CommonUtil commonUtill = new CommonUtil(WelcomeActivity.this);
				
				// MARKET_SWITCH_GP picks which pair of CommonUtil link methods is used, and
				// MORE_SWITCH_GP picks within the pair: "off" opens the product page for
				// REC_APP_PACKAGE_NAME_GP, any other value opens the seller page.
				if(AppConstant.SETTING.MARKET_SWITCH_GP.equals("off"))
				{

					if(AppConstant.SETTING.MORE_SWITCH_GP.equals("off"))
					{
						commonUtill.LinkToSamsungAppsProductPage(AppConstant.SETTING.REC_APP_PACKAGE_NAME_GP);
					} 
					else
					{
						commonUtill.LinkToSamsungAppsSellerPage();
					}
				} 
				else
				{
					if(AppConstant.SETTING.MORE_SWITCH_GP.equals("off"))
					{
						commonUtill.LinkToMarket(AppConstant.SETTING.REC_APP_PACKAGE_NAME_GP);
					} 
					else
					{
						commonUtill.LinkToMarketSellerPage();
					}
				}
			}
		});
		// 设置退出按钮监听器
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The exit button shares the Back path, so it also shows the exit promotion or
				// opens ExitActivity instead of finishing.
				onBackPressed();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Analytics pause and resume calls are paired per lifecycle step; exceptions are only
			// printed so a failure there never stops the lifecycle call.
			MobclickAgent.onPause(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
	
			// the first resume only sets the flag; later resumes load the exit promotion
			if(!AppConstant.SETTING.isLoadExitPromotion)
			{
				AppConstant.SETTING.isLoadExitPromotion = true;
			}
			else
			{
				// These conditions match onBackPressed: zh-CN always loads the exit promotion,
				// other locales only when REC_HOUSEAD_ON_EXIT_SWITCH_GP is "on", and a null locale
				// always loads it.
				if (loc != null)
				{
					if(loc.getLanguage().equals("zh") && loc.getCountry().equals("CN"))
					{
						LoadExitPromotion();
					}
					else if(AppConstant.SETTING.REC_HOUSEAD_ON_EXIT_SWITCH_GP.equals("on"))
					{
						LoadExitPromotion();
					}
				}
				else
				{
					LoadExitPromotion();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null here means the receiver has already unregistered itself.
		if (receiveFinishBroadCast != null) {
			unregisterReceiver(receiveFinishBroadCast);
		}
	}

	/**
	 * Builds a launch promotion whose listener shows it as type 1 once loaded; a failed load does
	 * nothing, so no promotion appears.
	 */
	void ShowLaunchPromotion() {

		Promotion p = new Promotion(this);

		p.setListener(new Promotion.Listener() {
			@Override
			public void onPromotionLoaded(final Promotion promotion) {

				// promotion ready to show

				// this beginning of UI code, if you're in background thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// UI code goes here
						promotion.setType(1);
						promotion.show();
					}
				});
			}

			@Override
			public void onPromotionFailedToLoad(Promotion promotion,
					int errorCode) {
				// promotion failed to load
			}
		});

		// zh needs a matching country, other languages match on language alone: pt-BR gives "pt"
		// and loads uri_pt, while zh-HK matches no branch and loads uri_en.
		if (loc != null)
		{
		if (loc.getLanguage().equals("zh")&&loc.getCountry().equals("CN")) {
			p.loadCampaign(uri_zhcn);
		}
		else if (loc.getLanguage().equals("zh")&&loc.getCountry().equals("TW")) {
			p.loadCampaign(uri_zhtw);
		}
		else if (loc.getLanguage().equals("de")) {
				p.loadCampaign(uri_de);
			} 
		else if (loc.getLanguage().equals("ar")) {
			p.loadCampaign(uri_ar);
		} 
		
		else if (loc.getLanguage().equals("es")) {
			p.loadCampaign(uri_es);
		} 
		else if (loc.getLanguage().equals("fr")) {
			p.loadCampaign(uri_fr);
		} 
		else if (loc.getLanguage().equals("it")) {
			p.loadCampaign(uri_it);
		} 
		else if (loc.getLanguage().equals("ja")) {
			p.loadCampaign(uri_ja);
		} 
		else if (loc.getLanguage().equals("ko")) {
			p.loadCampaign(uri_ko);
		} 
		else if (loc.getLanguage().equals("tr")) {
			p.loadCampaign(uri_tr);
		} 
		else if (loc.getLanguage().equals("pt")) {
			p.loadCampaign(uri_pt);
		} 
		else if (loc.getLanguage().equals("ru")) {
			p.loadCampaign(uri_ru);
		} 
		
		
		else 
		{
			p.loadCampaign(uri_en);
		}
	}
	else
	{
		p.loadCampaign(uri_en);
	}
	}
	
	void LoadExitPromotion()
	{
		
		// Each call replaces the previous promotion, so onBackPressed always checks the one from
		// the latest resume.
		exitPromotion = new Promotion(this);

		
		if (loc != null)
		{
		// Same selection as ShowLaunchPromotion: a ru-RU device loads uri_ru_exit, zh-HK falls
		// back to uri_en_exit.
		if (loc.getLanguage().equals("zh")&&loc.getCountry().equals("CN")) {
			exitPromotion.loadCampaign(uri_zhcn_exit);
		}
		else if (loc.getLanguage().equals("zh")&&loc.getCountry().equals("TW")) {
			exitPromotion.loadCampaign(uri_zhtw_exit);
		}
		else if (loc.getLanguage().equals("de")) {
			exitPromotion.loadCampaign(uri_de_exit);
			} 
		else if (loc.getLanguage().equals("ar")) {
			exitPromotion.loadCampaign(uri_ar_exit);
		} 
		
		else if (loc.getLanguage().equals("es")) {
			exitPromotion.loadCampaign(uri_es_exit);
		} 
		else if (loc.getLanguage().equals("fr")) {
			exitPromotion.loadCampaign(uri_fr_exit);
		} 
		else if (loc.getLanguage().equals("it")) {
			exitPromotion.loadCampaign(uri_it_exit);
		} 
		else if (loc.getLanguage().equals("ja")) {
			exitPromotion.loadCampaign(uri_ja_exit);
		} 
		else if (loc.getLanguage().equals("ko")) {
			exitPromotion.loadCampaign(uri_ko_exit);
		} 
		else if (loc.getLanguage().equals("tr")) {
			exitPromotion.loadCampaign(uri_tr_exit);
		} 
		else if (loc.getLanguage().equals("pt")) {
			exitPromotion.loadCampaign(uri_pt_exit);
		} 
		else if (loc.getLanguage().equals("ru")) {
			exitPromotion.loadCampaign(uri_ru_exit);
		} 
		else {
			exitPromotion.loadCampaign(uri_en_exit);
		}
	}
	else
	{
		exitPromotion.loadCampaign(uri_en_exit);	
	}
		
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so Back never finishes this activity here; finish()
		// is only called from finishBroadCast.
		if (loc != null)
		{
			// Type 2 marks the exit display, unlike type 1 in ShowLaunchPromotion; if the
			// promotion has not loaded yet, ExitActivity opens with a fade instead.
			if(loc.getLanguage().equals("zh")&&loc.getCountry().equals("CN"))
			{
				if (exitPromotion != null && exitPromotion.isLoaded()) {
					exitPromotion.setType(2);
					exitPromotion.show();
				}
				else
				{
					Intent intent = new Intent(this,ExitActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
			else if(AppConstant.SETTING.REC_HOUSEAD_ON_EXIT_SWITCH_GP.equals("on"))
			{
				if (exitPromotion != null && exitPromotion.isLoaded()) {
					exitPromotion.setType(2);
					exitPromotion.show();
				} 
				else
				{
					Intent intent = new Intent(this,ExitActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
			else
			{
				Intent intent = new Intent(this,ExitActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
		else
		{
			if (exitPromotion != null && exitPromotion.isLoaded()) {
				exitPromotion.setType(2);
				exitPromotion.show();
			} 
			else
			{
				Intent intent = new Intent(this,ExitActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// setScaleX and setScaleY exist only from Honeycomb on, so older devices skip the press
		// effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press scales the button to 110% and release returns it to 100%, giving visual
				// feedback without its own animation.
				v.setScaleX(1.1f);
				v.setScaleY(1.1f);
				break;
			case MotionEvent.ACTION_UP:
				v.setScaleX(1f);
				v.setScaleY(1f);
				break;
			default:
				break;
			}
		}
		// Returning false leaves the event unconsumed, so the click listeners set in
		// setButtonEvent still fire.
		return false;
	}
	
	public class finishBroadCast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver unregisters itself before finishing; onDestroy unregisters it on every
			// other way out.
			unregisterReceiver(receiveFinishBroadCast);
			// Clearing the field stops onDestroy from unregistering the same receiver again after
			// finish().
			receiveFinishBroadCast = null;
			finish();
		}
		
	}

}
