package com.lu.block;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The board. Two tiles with the same picture go when a path of at most three straight segments
 * joins them through empty cells or the ring of cells just outside the board.
 */
public class CtrlView extends View {
	static final int ROWS = 8, COLS = 6, PICTURES = 12;

	public boolean musicOn;
	public int process_value;
	public int noticeCount;
	public boolean isWin;
	public int score;
	public int count = 1;

	// Picture number (1 to PICTURES) of each cell, 0 when empty; row 0, column 0 and the last row
	// and column are the ring around the board and stay empty.
	int[][] map = new int[ROWS + 2][COLS + 2];
	// Cell size and where the ring's top left cell starts.
	int cell, left, top;
	private int selectedRow = -1, selectedCol = -1;
	private Drawable[] pictures = new Drawable[PICTURES + 1];
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint selectPaint = new Paint();

	public CtrlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(WelcomeActivity.TEXT_SIZE * getResources().getDisplayMetrics().density);
		selectPaint.setColor(Color.WHITE);
		selectPaint.setStyle(Paint.Style.STROKE);
		selectPaint.setStrokeWidth(4);
	}

	/**
	 * A new shuffled board of the tile set of level count, with the time of that level. score and
	 * count stay.
	 */
	public void initGame() {
		int set = (count - 1) % 6 + 1;
		List<Integer> tiles = new ArrayList<Integer>();
		for (int p = 1; p <= PICTURES; p++) {
			pictures[p] = getResources().getDrawable(getResources().getIdentifier("p" + set + "_" + p, "drawable", getContext().getPackageName()));
			for (int i = 0; i < ROWS * COLS / PICTURES; i++) {
				tiles.add(p);
			}
		}
		Collections.shuffle(tiles);
		for (int r = 1; r <= ROWS; r++) {
			for (int c = 1; c <= COLS; c++) {
				map[r][c] = tiles.get((r - 1) * COLS + c - 1);
			}
		}
		selectedRow = -1;
		isWin = false;
		noticeCount = 0;
		// The bar length that LLKanActivity.run() gives this level.
		process_value = count <= 5 ? LLKanActivity.MAX_VALUE - 100 * (count - 1)
				: count <= 15 ? LLKanActivity.MAX_VALUE - 35 * (count - 6) : 150;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		top = (int) (textPaint.getTextSize() * 2);
		cell = Math.min(w / (COLS + 2), (h - top) / (ROWS + 2));
		left = (w - cell * (COLS + 2)) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(getContext().getString(R.string.count, count, score), left + cell, textPaint.getTextSize() * 1.5f, textPaint);
		for (int r = 1; r <= ROWS; r++) {
			for (int c = 1; c <= COLS; c++) {
				if (map[r][c] != 0) {
					Drawable picture = pictures[map[r][c]];
					picture.setBounds(left + c * cell, top + r * cell, left + (c + 1) * cell, top + (r + 1) * cell);
					picture.draw(canvas);
				}
			}
		}
		if (selectedRow >= 0) {
			canvas.drawRect(left + selectedCol * cell, top + selectedRow * cell,
					left + (selectedCol + 1) * cell, top + (selectedRow + 1) * cell, selectPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || cell == 0) {
			return true;
		}
		int r = ((int) event.getY() - top) / cell, c = ((int) event.getX() - left) / cell;
		if (r < 1 || r > ROWS || c < 1 || c > COLS || map[r][c] == 0 || (r == selectedRow && c == selectedCol)) {
			return true;
		}
		if (selectedRow >= 0 && map[r][c] == map[selectedRow][selectedCol] && link(selectedRow, selectedCol, r, c)) {
			map[r][c] = 0;
			map[selectedRow][selectedCol] = 0;
			selectedRow = -1;
			play(R.raw.ok);
			isWin = true;
			for (int[] row : map) {
				for (int picture : row) {
					isWin &= picture == 0;
				}
			}
		} else {
			selectedRow = r;
			selectedCol = c;
			play(R.raw.select);
		}
		invalidate();
		return true;
	}

	/**
	 * Whether a path of at most three straight segments joins the two cells. Such a path turns
	 * in cells (r1, x) and (r2, x) for some column x, or in (y, c1) and (y, c2) for some row y.
	 */
	boolean link(int r1, int c1, int r2, int c2) {
		int first = map[r1][c1], second = map[r2][c2];
		map[r1][c1] = 0;
		map[r2][c2] = 0;
		boolean linked = false;
		for (int x = 0; x < COLS + 2 && !linked; x++) {
			linked = map[r1][x] == 0 && map[r2][x] == 0 && clear(r1, c1, r1, x) && clear(r1, x, r2, x) && clear(r2, x, r2, c2);
		}
		for (int y = 0; y < ROWS + 2 && !linked; y++) {
			linked = map[y][c1] == 0 && map[y][c2] == 0 && clear(r1, c1, y, c1) && clear(y, c1, y, c2) && clear(y, c2, r2, c2);
		}
		map[r1][c1] = first;
		map[r2][c2] = second;
		return linked;
	}

	// Whether every cell between two cells of one row or one column is empty.
	private boolean clear(int r1, int c1, int r2, int c2) {
		int dr = Integer.signum(r2 - r1), dc = Integer.signum(c2 - c1);
		for (int r = r1 + dr, c = c1 + dc; r != r2 || c != c2; r += dr, c += dc) {
			if (map[r][c] != 0) {
				return false;
			}
		}
		return true;
	}

	void play(int sound) {
		if (musicOn) {
			MediaPlayer player = MediaPlayer.create(getContext(), sound);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				player.start();
			}
		}
	}
}
