/*
 * Stand-in for org.selrador.lib.breathe.games.SnakeView (the game view of a separate library module
 * that is not in this tree and not served). A small snake game: the snake moves one tile per tick
 * while the mode is RUNNING, the four direction calls steer it, an apple makes it grow and the game
 * speeds up; hitting a wall or itself ends the game. The status text shows the mode and the score.
 */
package org.selrador.lib.breathe.games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Random;

public class SnakeView extends View {

	public static final int PAUSE = 0;
	public static final int READY = 1;
	public static final int RUNNING = 2;
	public static final int LOSE = 3;
	/** The game needs landscape and the device is not in it. */
	public static final int CANCELLED = 4;

	private static final int TILE_DP = 16;

	private final LinkedList<Point> snake = new LinkedList<>();
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			update();
		}
	};
	private Point apple;
	private int dx = 1, dy = 0;
	private int nextDx = 1, nextDy = 0;
	private int columns = 20, rows = 20;
	private int score;
	private long delay;
	private int mode = READY;
	private TextView status;

	public SnakeView(Context context) {
		super(context);
	}

	public SnakeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		status = textView;
		showStatus();
	}

	public void initNewGame() {
		snake.clear();
		int y = rows / 2;
		for (int x = 4; x >= 2; x--) snake.add(new Point(x, y));
		dx = nextDx = 1;
		dy = nextDy = 0;
		score = 0;
		delay = 300;
		placeApple();
		invalidate();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int newMode) {
		int old = mode;
		mode = newMode;
		removeCallbacks(tick);
		if (mode == RUNNING && old != RUNNING) postDelayed(tick, delay);
		showStatus();
	}

	/** One tick: moves the snake and schedules the next tick, while running. */
	public void update() {
		removeCallbacks(tick);
		if (mode != RUNNING) return;
		move();
		invalidate();
		if (mode == RUNNING) postDelayed(tick, delay);
	}

	public void up() {
		if (dy == 0) { nextDx = 0; nextDy = -1; }
	}

	public void down() {
		if (dy == 0) { nextDx = 0; nextDy = 1; }
	}

	public void left() {
		if (dx == 0) { nextDx = -1; nextDy = 0; }
	}

	public void right() {
		if (dx == 0) { nextDx = 1; nextDy = 0; }
	}

	private void move() {
		if (snake.isEmpty()) initNewGame();
		dx = nextDx;
		dy = nextDy;
		Point head = new Point(snake.getFirst().x + dx, snake.getFirst().y + dy);
		if (head.x < 0 || head.y < 0 || head.x >= columns || head.y >= rows || snake.subList(0, snake.size() - 1).contains(head)) {
			setMode(LOSE);
			return;
		}
		snake.addFirst(head);
		if (head.equals(apple)) {
			score++;
			delay = Math.max(80, delay * 9 / 10);
			placeApple();
			showStatus();
		} else {
			snake.removeLast();
		}
	}

	private void placeApple() {
		if (snake.size() >= columns * rows) return;
		Point p;
		do {
			p = new Point(random.nextInt(columns), random.nextInt(rows));
		} while (snake.contains(p));
		apple = p;
	}

	private void showStatus() {
		if (status == null) return;
		switch (mode) {
			case PAUSE:
				status.setText("Paused\nScore: " + score);
				break;
			case READY:
				status.setText("Ready");
				break;
			case LOSE:
				status.setText("Game over\nScore: " + score);
				break;
			case CANCELLED:
				status.setText("Turn the device to landscape to play");
				break;
			default:
				status.setText("Score: " + score);
		}
	}

	private int tileSize() {
		return Math.max(1, Math.round(TILE_DP * getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		columns = Math.max(5, w / tileSize());
		rows = Math.max(5, h / tileSize());
		if (!snake.isEmpty()) initNewGame();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int t = tileSize();
		paint.setColor(Color.rgb(220, 40, 40));
		if (apple != null) canvas.drawCircle(apple.x * t + t / 2f, apple.y * t + t / 2f, t / 2f - 1, paint);
		paint.setColor(Color.rgb(40, 160, 60));
		for (Point p : snake) canvas.drawRect(p.x * t + 1, p.y * t + 1, (p.x + 1) * t - 1, (p.y + 1) * t - 1, paint);
	}
}
