/*
 * Starts WelcomeActivity under a chosen default locale and checks its buttons, banner and
 * background, the screens its buttons open, the exit promotion loaded on a later resume, and the
 * store link with its toast fallback. setUp resets the static promotion flag and switch, and
 * tearDown restores the locale and the music flag, because these statics outlive a single test.
 */
package com.lu.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	/**
	 * Saved so tearDown can put back the JVM default locale that start() changes.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		AppConstant.SETTING.isLoadExitPromotion = false;
		AppConstant.SETTING.REC_HOUSEAD_ON_EXIT_SWITCH_GP = "on";
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
		DataSet.music = true;
	}

	private ActivityController<WelcomeActivity> start(Locale startLocale) {
		Locale.setDefault(startLocale);
		// The locale is set before setup(), so the activity already sees it while creating its
		// views.
		return Robolectric.buildActivity(WelcomeActivity.class).setup();
	}

	@Test
	public void launchShowsButtonsBannerAndLocaleBackground() {
		WelcomeActivity welcome = start(Locale.SIMPLIFIED_CHINESE).get();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.startBtn).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.setBtn).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.exitBtn).getVisibility());
		assertEquals(View.GONE, welcome.findViewById(R.id.aboutBtn).getVisibility());
		// The banner is the first child of adLayout.
		assertTrue(((LinearLayout) welcome.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		// getCreatedFromResId tells which drawable the background came from: back_cn for
		// simplified Chinese and back for US.
		assertEquals(R.drawable.back_cn, shadowOf(welcome.findViewById(R.id.welcome_layout).getBackground()).getCreatedFromResId());

		assertEquals(R.drawable.back, shadowOf(start(Locale.US).get().findViewById(R.id.welcome_layout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void startOpensTheGame() {
		WelcomeActivity welcome = start(Locale.US).get();
		welcome.findViewById(R.id.startBtn).performClick();
		// getNextStartedActivity returns the first intent the activity started and removes it from
		// the queue.
		assertEquals(LLKanActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void setOpensSettingsWhereMusicCanBeTurnedOff() {
		WelcomeActivity welcome = start(Locale.US).get();
		welcome.findViewById(R.id.setBtn).performClick();
		Intent set = shadowOf(welcome).getNextStartedActivity();
		assertEquals(SetGameActivity.class.getName(), set.getComponent().getClassName());

		SetGameActivity settings = Robolectric.buildActivity(SetGameActivity.class, set).setup().get();
		shadowOf(settings.getListView()).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is music. Choice 0 is checked because music is on.
		assertEquals(0, dialog.getListView().getCheckedItemPosition());
		// Choice 1 means off.
		shadowOf(dialog).clickOnItem(1);
		assertFalse(DataSet.music);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void exitOpensExitScreenWhoseOkClosesTheAppAndCancelGoesBack() {
		WelcomeActivity welcome = start(Locale.US).get();
		welcome.findViewById(R.id.exitBtn).performClick();
		Intent exit = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

		ExitActivity cancelled = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		cancelled.findViewById(R.id.button_cancle).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancel finishes only the exit screen.
		assertFalse(welcome.isFinishing());

		ExitActivity confirmed = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		confirmed.findViewById(R.id.button_ok).performClick();
		// The broadcast is delivered on the main looper, so the looper must idle before the
		// welcome screen has finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed.isFinishing());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void secondResumeLoadsTheLocalesExitPromotion() {
		ActivityController<WelcomeActivity> chinese = start(Locale.SIMPLIFIED_CHINESE);
		// The first resume loads no promotion; the pause and resume after it load the campaign for
		// the locale.
		assertNull(chinese.get().exitPromotion);
		chinese.pause().resume();
		assertEquals(chinese.get().uri_zhcn_exit, chinese.get().exitPromotion.getCampaignUrl());

		ActivityController<WelcomeActivity> german = start(Locale.GERMANY).pause().resume();
		assertEquals(german.get().uri_de_exit, german.get().exitPromotion.getCampaignUrl());

		// With the switch off, even the second resume loads nothing.
		AppConstant.SETTING.REC_HOUSEAD_ON_EXIT_SWITCH_GP = "off";
		assertNull(start(Locale.GERMANY).pause().resume().get().exitPromotion);
	}

	@Test
	public void moreOpensTheMarketOrToastsWithoutOne() {
		WelcomeActivity welcome = start(Locale.US).get();
		// The more button is GONE, but performClick still runs its listener.
		welcome.findViewById(R.id.aboutBtn).performClick();
		Intent market = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pub:" + AppConstant.SETTING.SELLER_NAME_GP, market.getDataString());

		// From here on, startActivity throws when no activity matches the intent, which sends
		// CommonUtil down its toast path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		welcome.findViewById(R.id.aboutBtn).performClick();
		assertEquals(welcome.getString(R.string.market_notfound), ShadowToast.getTextOfLatestToast());
	}
}
