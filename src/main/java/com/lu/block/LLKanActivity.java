/*
 * Runs one timed game screen: a handler ticks every 200 ms and lowers a progress bar that mirrors
 * the view's process_value, and each tick checks for timeout or a cleared board. The isRun flag
 * gates that work, and the handler keeps rescheduling while it is false; dialogs, the back key and
 * onPause clear it. Music starts on a worker thread with a short cue, then a looping track.
 * Lifecycle callbacks and a call-state listener share the playing flag to start and pause it. A
 * timeout offers retry or quit, and a win raises the level, shortens the time and rebuilds the
 * board.
 */
package com.lu.block;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class LLKanActivity extends Activity implements OnTouchListener,MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener{
	
	/**
	 * Starting bar maximum, in ticks: at 200 ms per tick, 500 ticks give the first level 100
	 * seconds.
	 */
	public static final int MAX_VALUE=500;
	
	private RefreshHandler mRedrawHandler;
	private SpringProgressView pb;
	private CtrlView cv;
	/**
	 * Gates the countdown and the timeout and win checks; ticks still arrive while it is false but
	 * do nothing.
	 */
	private boolean isRun=true;
	private MediaPlayer player;
	/**
	 * True only while the looping track should be sounding, so pause, resume and the call listener
	 * never repeat a start or pause.
	 */
	private boolean playing=false;
	// What isRun was when the activity paused, so resume keeps a dialog's freeze.
	private boolean runBeforePause=true;
	/**
	 * Kept in a field so onDestroy can unregister the same listener.
	 */
	private PhoneStateListener phoneStateListener;
	
	Animation  animation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);   
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.play);
		
		mRedrawHandler = new RefreshHandler(); 
		setViews();
		// Starts the tick loop. run() reschedules itself at its end, so this one call keeps it
		// going until onDestroy removes the pending tick.
		mRedrawHandler.sleep(200);
		
		// Copies the music setting so the view's own sound effects follow it.
		cv.musicOn=DataSet.music;
		// Runs off the UI thread so the 1.8 second wait for the ready cue does not freeze the
		// screen.
		new Thread(new Runnable(){
			@Override
			public void run() {
				if(DataSet.music){
					player=MediaPlayer.create(LLKanActivity.this, R.raw.ready);
					if(player!=null){
						playing=true;
						player.start();
						try {
							Thread.sleep(1800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Back on the UI thread, so pause, resume and destroy can't run midway.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// onDestroy has released the player and cleared it: play nothing.
								if(player==null){
									return;
								}
								player.release();
								// Plays "go" once and releases it when it ends.
								cv.play(R.raw.go);
								player=MediaPlayer.create(LLKanActivity.this, R.raw.back);
								// While paused or in a call, resume or the idle line starts it.
								if(playing){
									player.start();
								}
								player.setLooping(true);
							}
						});
					}
				}
			}
		}).start();
		
		TelephonyManager telephonyManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		phoneStateListener=new PhoneStateListener(){
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					if(player!=null&&playing){
						playing=false;
						player.pause();
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					if(player!=null&&!playing){
						playing=true;
						player.start();
					}
					break;
				}
			}
		};
		// Pauses the track while a call rings or is active, and restarts it when the line goes
		// idle.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
	}

	private void setViews(){
		this.cv=(CtrlView)findViewById(R.id.cv);
		cv.initGame();
		cv.invalidate();
		
		pb=(SpringProgressView)findViewById(R.id.pb);
		pb.setMax(MAX_VALUE);
		// Each level starts with a full bar.
		pb.setProgress(pb.getMax());
	}
	
	/**
	 * Message code 0 is the only tick; sleep removes any pending tick first, so at most one is
	 * queued at a time.
	 */
	class RefreshHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			LLKanActivity.this.run();
		}
		public void sleep(long delayMillis){
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0),delayMillis);
		}
	}
	
	/**
	 * Each tick counts down one step, then ends the game on timeout or advances the level on a
	 * win, and always queues the next tick.
	 */
	private void run(){
		if(isRun){
			if(pb.getProgress()>0){
				//设置进度条
				cv.process_value--;
				pb.setProgress(cv.process_value);
				
				// Below a quarter left: with max 500, progress 124 gives 0.248 and starts the
				// warning.
				if(((double)pb.getProgress()/pb.getMax())<0.25){
					// noticeCount rises on every low tick, so the warning animation and vibration
					// fire only on the first one.
					cv.noticeCount++;
					if(cv.noticeCount==1){
						
						animation = AnimationUtils.loadAnimation(this, R.anim.progress);
						animation.setRepeatCount(3);
						if(DataSet.vibrator){
							new Thread(){
								@Override
								public void run() {
									Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
									long[] pattern={300,400,300,400,300,400};
									vibrator.vibrate(pattern,3);
									try {
										Thread.sleep(2100);
									} catch (InterruptedException e) {
									}
									vibrator.cancel();
								}
							}.start();
						}
						pb.setAnimation(animation);
					}
				}
			}
			// Checked after the decrement, so the tick that reaches 0 ends the game at once.
			if(pb.getProgress()<=0){
				//时间已到
				if(DataSet.vibrator){
					new Thread(){
						@Override
						public void run() {
							Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
							long[] pattern={0,2000};
							vibrator.vibrate(pattern,1);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
							vibrator.cancel();
						}
					}.start();
				}
				
				// Freezes the countdown until Again sets it back.
				isRun=false;
				LayoutInflater inflater=LayoutInflater.from(LLKanActivity.this);
				RelativeLayout layout=(RelativeLayout)inflater.inflate(R.layout.overdialog, null);
				
				final Dialog dialog=new AlertDialog.Builder(LLKanActivity.this).create();
				dialog.setCanceledOnTouchOutside(false);
				// Not cancelable, so only the two buttons can close it.
				dialog.setCancelable(false);
				dialog.show();
				// The content view is set after show because the dialog's window is filled only
				// once shown.
				dialog.getWindow().setContentView(layout);
				
				Button button_quit=(Button)dialog.findViewById(R.id.over_quit);
				Button button_again=(Button)dialog.findViewById(R.id.over_again);
				
				button_quit.setOnTouchListener(this);
				button_again.setOnTouchListener(this);
				
				Typeface lcdFont;
				Locale loc = Locale.getDefault();
				// Chinese locales for mainland China and Taiwan get one font; every other locale
				// gets the second.
				if(loc != null && 
						((loc.getLanguage().equals("zh") && loc.getCountry().equals("CN")) || 
								(loc.getLanguage().equals("zh") && loc.getCountry().equals("TW")))){
					lcdFont = Typeface.createFromAsset(getAssets(),"fonts/MENU.TTF");
				}else{
					lcdFont = Typeface.createFromAsset(getAssets(),"fonts/HoboStd.otf");
				}
				button_quit.setTypeface(lcdFont);
				button_again.setTypeface(lcdFont);
				
				button_quit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppConstant.SETTING.isLoadExitPromotion = false;
						LLKanActivity.this.finish();
					}
				});
				
				button_again.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Restarts the countdown on a full bar and a fresh board.
						isRun=true;
						pb.setProgress(pb.getMax());
						cv.initGame();
					}
				});
				
			}else if(cv.process_value!=0&&cv.isWin){
				
				// Win branch: taken only with time left and the view reporting the board cleared.
				if(DataSet.vibrator){
					new Thread(){
						@Override
						public void run() {
							Vibrator vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
							long[] pattern={0,800,400,500};
							vibrator.vibrate(pattern,2);
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
							}
							vibrator.cancel();
						}
					}.start();
				}
				// The bonus grows with the time left and the level, using integer division:
				// process_value 200 at count 3 adds 200*3/5 = 120.
				cv.score=cv.score+cv.process_value*cv.count/5;
				cv.count++;
				int max=0;
				MyControl.showDialog(getText(R.string.win).toString()+getText(R.string.next).toString()
						+cv.count+getText(R.string.level).toString(), 1000, 1, LLKanActivity.this);
				// Levels 1 to 5 lose 100 each (500 down to 100); levels 6 to 15 restart at 500 and
				// lose 35 each (level 15 gets 185); later levels get 150.
				if(cv.count>=1&&cv.count<=5){
					max=MAX_VALUE-100*(cv.count-1);
				}else if(cv.count>=6&&cv.count<=15){
					max=MAX_VALUE-35*(cv.count-6);
				}else{
					max=150;
				}
				pb.setMax(max);
				pb.setProgress(pb.getMax());
				cv.initGame();
				// The next tick shows this value on the bar, so the 10 extra counts give 2 more
				// seconds.
				cv.process_value=cv.process_value+10;
			}
		}
		// Always reschedules, even while isRun is false, so the loop outlives dialogs and pauses.
		mRedrawHandler.sleep(200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back freezes the countdown and asks for confirmation; returning true keeps the activity
		// from closing right away.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			isRun=false;
			LayoutInflater inflater=LayoutInflater.from(LLKanActivity.this);
			RelativeLayout layout=(RelativeLayout)inflater.inflate(R.layout.exitdialog, null);
			
			final Dialog dialog=new AlertDialog.Builder(LLKanActivity.this).create();
			dialog.setCancelable(false);//不可以用“返回键”取消
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			dialog.getWindow().setContentView(layout);
			
			final Button button_ok=(Button)dialog.findViewById(R.id.exit_yes);
			final Button button_cancle=(Button)dialog.findViewById(R.id.exit_no);
			button_ok.setOnTouchListener(this);
			button_cancle.setOnTouchListener(this);
			
			Typeface lcdFont;
			 Locale loc = Locale.getDefault();
			if(loc != null && 
					((loc.getLanguage().equals("zh") && loc.getCountry().equals("CN")) || 
							(loc.getLanguage().equals("zh") && loc.getCountry().equals("TW")))){
				lcdFont = Typeface.createFromAsset(getAssets(),"fonts/MENU.TTF");
			}else{
				lcdFont = Typeface.createFromAsset(getAssets(),"fonts/HoboStd.otf");
			}
			button_ok.setTypeface(lcdFont);
			button_cancle.setTypeface(lcdFont);
			
			button_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppConstant.SETTING.isLoadExitPromotion = false;
					LLKanActivity.this.finish();
				}
			});
			
			button_cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// No resets: the countdown continues from where it was frozen.
					isRun=true;
					dialog.dismiss();
				}
			});
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override   
	protected void onPause() {
		super.onPause();
		// Saved so that onResume restores a freeze set by an open dialog instead of restarting the
		// countdown.
		runBeforePause=isRun;
		isRun=false;

	    MobclickAgent.onPause(this);
	    if(player!=null&&playing){
	    	playing=false;
			player.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isRun=runBeforePause;
		
		MobclickAgent.onResume(this);
		if(player!=null&&!playing){
			playing=true;
			player.start();
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Removes the pending tick, the only thing that keeps the loop alive.
		mRedrawHandler.removeMessages(0);
		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		playing=false;
		if(player!=null){
			player.stop();
			player.release();
			// Cleared so the worker's UI callback sees that the player is gone and does not create
			// another one.
			player=null;
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts the shared player field rather than mp once preparation completes.
		player.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled here.
		player.stop();
		return false;
	}

	/**
	 * Lets other code read and set the countdown freeze.
	 */
	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// setScaleX and setScaleY need API 11, so older devices get no press effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			switch(event.getAction()) {  
		        case MotionEvent.ACTION_DOWN:  
		            v.setScaleX(1.1f);  
		            v.setScaleY(1.1f);  
		            break;  
		        case MotionEvent.ACTION_UP:   
		            v.setScaleX(1f);  
		            v.setScaleY(1f);  
		            break;  
		    	}  
		}
		// Returning false lets the click listener still receive the touch.
		return false;
	}

}
