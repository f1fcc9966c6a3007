/*
 * Drives the game screen under Robolectric. start() builds LLKanActivity, finds its board and time
 * bar, and settles the main looper. idle() moves the looper clock forward so the activity's posted
 * work runs. Each test sets the DataSet flags before start(), because the screen reads them when
 * it starts, and tearDown puts both back to true. linked() and touch() drive the board through
 * real touch events at cell centres, so tests check CtrlView and LLKanActivity together.
 */
package com.lu.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class LLKanActivityTest {
	private ActivityController<LLKanActivity> controller;
	private LLKanActivity game;
	private CtrlView cv;
	private SpringProgressView pb;

	@Before
	public void setUp() {
		// Sound and vibration are off by default, so most tests create no players. Tests that need
		// them turn them on before start().
		DataSet.music = false;
		DataSet.vibrator = false;
	}

	@After
	public void tearDown() {
		DataSet.music = true;
		DataSet.vibrator = true;
	}

	private void start() {
		// setup() runs create, start and resume and makes the window visible, so the board has a
		// size and touches map to cells.
		controller = Robolectric.buildActivity(LLKanActivity.class).setup();
		game = controller.get();
		cv = (CtrlView) game.findViewById(R.id.cv);
		pb = (SpringProgressView) game.findViewById(R.id.pb);
		idle(0);
	}

	private void idle(long millis) {
		// Moves the paused main looper's clock forward by millis and runs every task that falls
		// due by then. A value of 0 runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// Fills the board from the top: '#' a tile of picture 12, '.' empty, 'a' picture 1, 'b'
	// picture 2; rows not given are full. Touches the first and the second letter and tells
	// whether they went.
	private boolean linked(String... rows) {
		List<int[]> touched = new ArrayList<int[]>();
		for (int r = 1; r <= CtrlView.ROWS; r++) {
			for (int c = 1; c <= CtrlView.COLS; c++) {
				char cell = r <= rows.length ? rows[r - 1].charAt(c - 1) : '#';
				cv.map[r][c] = cell == '.' ? 0 : cell == '#' ? 12 : cell - 'a' + 1;
				if (Character.isLetter(cell)) {
					touched.add(new int[] {r, c});
				}
			}
		}
		// The letters are found in reading order, so the first letter is selected and the second
		// is tried against it.
		touch(touched.get(0)[0], touched.get(0)[1]);
		touch(touched.get(1)[0], touched.get(1)[1]);
		// After a link, CtrlView empties both cells. After a failed try, the second tap only
		// becomes the selection and the first cell keeps its picture.
		return cv.map[touched.get(0)[0]][touched.get(0)[1]] == 0;
	}

	private void touch(int r, int c) {
		// Centre of cell (r, c) in view coordinates. For example, cell 100, left 0 and top 60 put
		// (1, 1) at (150, 210).
		float x = cv.left + c * cv.cell + cv.cell / 2f, y = cv.top + r * cv.cell + cv.cell / 2f;
		cv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void theLinkRule() {
		start();
		assertTrue("straight", linked("######", "#a..a#"));
		assertFalse("blocked", linked("######", "#a##a#"));
		assertTrue("one turn", linked("######", "#a..##", "###.##", "###a##"));
		assertTrue("two turns", linked("######", "#a.###", "##.###", "##..a#"));
		// Reaching (4,4) from (2,2) here takes right, down, right, down: four segments, one more
		// than link allows.
		assertFalse("three turns", linked("######", "#a.###", "##..##", "###a##"));
		// Both letters are in row 1, so the path goes up into the empty ring row 0, across it, and
		// back down.
		assertTrue("around the outside", linked("a####a"));
		assertFalse("different pictures", linked("######", "#ab###"));
		// The '#' tiles always remain, so no case empties the board.
		assertFalse(cv.isWin);
	}

	@Test
	public void clearingTheBoardStartsTheNextLevel() {
		start();
		assertEquals(LLKanActivity.MAX_VALUE, pb.getMax());
		for (int[] row : cv.map) {
			// Emptying every cell, ring included, and then placing one pair leaves a board that a
			// single link clears.
			Arrays.fill(row, 0);
		}
		cv.map[1][1] = 3;
		cv.map[1][2] = 3;
		touch(1, 1);
		touch(1, 2);
		assertTrue(cv.isWin);

		idle(200);
		assertEquals(2, cv.count);
		assertEquals((LLKanActivity.MAX_VALUE - 1) / 5, cv.score);
		assertEquals(400, pb.getMax());
		assertEquals(400, pb.getProgress());
		// 410 is initGame's MAX_VALUE - 100 * (count - 1) for count 2, which together with this
		// test makes MAX_VALUE 510 and the score (510 - 1) / 5 = 101.
		assertEquals(410, cv.process_value);
		assertFalse(cv.isWin);
		// The level dialog is showing now and closes by itself within the next second.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle(1000);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void runningOutOfTimeOffersAgainAndQuit() throws Exception {
		DataSet.vibrator = true;
		start();
		// A quarter of MAX_VALUE left triggers the warning: the bar's animation repeats 3 times,
		// and so does the vibration pattern.
		cv.process_value = LLKanActivity.MAX_VALUE / 4;
		idle(200);
		assertTrue(pb.getProgress() < LLKanActivity.MAX_VALUE / 4);
		assertEquals(3, shadowOf(pb).getAnimations().get(0).getRepeatCount());
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		// Polls up to 100 times, 10 ms apart, until the vibrator records a pattern.
		for (int wait = 0; wait < 100 && shadowOf(vibrator).getPattern() == null; wait++) {
			Thread.sleep(10);
		}
		assertEquals(3, shadowOf(vibrator).getRepeat());

		cv.process_value = 1;
		idle(200);
		assertEquals(0, pb.getProgress());
		assertFalse(game.isRun());
		Dialog over = ShadowDialog.getLatestDialog();
		int shown = ShadowDialog.getShownDialogs().size();
		// A pause and resume after game over must neither restart the clock nor show another
		// dialog.
		controller.pause().resume();
		idle(400);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		assertFalse(game.isRun());
		// Again closes the dialog, runs the game, and refills both the bar and process_value to
		// the bar's max.
		over.findViewById(R.id.over_again).performClick();
		assertFalse(over.isShowing());
		assertTrue(game.isRun());
		assertEquals(pb.getMax(), pb.getProgress());
		assertEquals(pb.getMax(), cv.process_value);

		cv.process_value = 1;
		idle(200);
		ShadowDialog.getLatestDialog().findViewById(R.id.over_quit).performClick();
		assertTrue(game.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() {
		start();
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle(400);
		assertEquals(pb.getMax(), pb.getProgress());

		ShadowDialog.getLatestDialog().findViewById(R.id.exit_no).performClick();
		idle(200);
		assertEquals(pb.getMax() - 1, pb.getProgress());

		AppConstant.SETTING.isLoadExitPromotion = true;
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_yes).performClick();
		assertTrue(game.isFinishing());
		assertFalse(AppConstant.SETTING.isLoadExitPromotion);
	}

	// Turns music on, makes every sound a minute long, so none ends by itself, and records each
	// player made.
	private List<MediaPlayer> recordPlayers() {
		// Synchronized, so players added by the create listener are seen by the tests' polling
		// loops.
		final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// The media lasts 60000 ms and takes 0 ms to prepare.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		DataSet.music = true;
		return players;
	}

	@Test
	public void musicPlaysAndPausesForACall() throws Exception {
		List<MediaPlayer> players = recordPlayers();
		start();
		// Waits up to about 5 s for the ready and go clips and then the looping background player.
		for (int wait = 0; wait < 500 && !(players.size() == 3 && players.get(2).isLooping()); wait++) {
			Thread.sleep(10);
			idle(0);
		}
		assertEquals(source(R.raw.ready), shadowOf(players.get(0)).getDataSource());
		assertEquals(source(R.raw.go), shadowOf(players.get(1)).getDataSource());
		assertTrue(players.get(2).isLooping());
		ShadowMediaPlayer back = shadowOf(players.get(2));
		assertEquals(source(R.raw.back), back.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, back.getState());

		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses the background music, and going idle starts it again; an activity
		// pause and resume do the same.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle(0);
		assertEquals(ShadowMediaPlayer.State.PAUSED, back.getState());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle(0);
		assertEquals(ShadowMediaPlayer.State.STARTED, back.getState());
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, back.getState());
		controller.resume();
		assertEquals(ShadowMediaPlayer.State.STARTED, back.getState());

		assertTrue(linked("a.a..."));
		assertEquals(source(R.raw.select), shadowOf(players.get(3)).getDataSource());
		assertEquals(source(R.raw.ok), shadowOf(players.get(4)).getDataSource());
		// The ok sound is still STARTED because the minute-long media has not completed, so its
		// completion listener has not released it.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(4)).getState());
	}

	@Test
	public void leavingDuringTheReadyClipStopsMusicAndTicks() throws Exception {
		List<MediaPlayer> players = recordPlayers();
		start();
		controller.pause().stop().destroy();
		// The real sleep gives delayed work time to run. After it, no player may still be playing.
		Thread.sleep(2000);
		idle(0);
		for (MediaPlayer player : players) {
			assertFalse(shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
		}
		// ZERO means nothing is left queued on the main looper, so no game tick outlives destroy.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	private DataSource source(int raw) {
		return DataSource.toDataSource("android.resource://com.lu.block/" + raw);
	}
}
