/*
 * One class serves both roles, switched by the brightness flag. The hue view holds its colour in
 * hsv and pushes hue and saturation to its linked brightness view whenever they change. The
 * brightness view keeps its own hsv and changes only the value part. Both draw a gradient along
 * their axis and a double ring at the chosen point. Every change ends with invalidate and a
 * listener call that carries the full colour.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker in two views. The main view picks hue (left to right) and saturation (top to
 * bottom); the view given to setBrightnessGradientView picks the brightness (left to right) of
 * that colour. Each view reports its colour to its OnColorChangedListener.
 */
public class GradientView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(GradientView view, int color);
	}

	/**
	 * Seven stops with red at both ends, spread evenly, so x from 0 to 1 maps to hue 0 to 360
	 * degrees.
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED };

	/**
	 * Hue in degrees from 0 to 360, saturation and value from 0 to 1; it starts at full red.
	 */
	private final float[] hsv = { 0f, 1f, 1f };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean brightness = false;
	private GradientView brightnessView;
	private OnColorChangedListener listener;

	public GradientView(Context context) {
		super(context);
	}

	public GradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBrightnessGradientView(GradientView view) {
		brightnessView = view;
		// Marks the other view as the brightness picker and gives it the current hue and
		// saturation, which also fires that view's listener.
		view.brightness = true;
		view.setHueSaturation(hsv[0], hsv[1]);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the colour; the brightness view, if any, takes it on too.
	 */
	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
		if (brightnessView != null)
			brightnessView.setColor(color);
		notifyColor();
	}

	private void setHueSaturation(float hue, float saturation) {
		hsv[0] = hue;
		hsv[1] = saturation;
		invalidate();
		notifyColor();
	}

	private void notifyColor() {
		if (listener != null)
			listener.onColorChanged(this, Color.HSVToColor(hsv));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getWidth() == 0 || getHeight() == 0)
			return false;
		// Touch positions are clamped to 0..1, so a drag outside the view stays pinned to the
		// edge. Example: x 150 on a view 300 wide gives 0.5.
		float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
		float y = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
		if (brightness) {
			hsv[2] = x;
			invalidate();
			notifyColor();
		} else {
			// Example: x 0.5 and y 0.25 give hue 180 and saturation 0.75; the value in hsv[2] is
			// kept.
			setHueSaturation(x * 360f, 1f - y);
			if (brightnessView != null)
				brightnessView.setHueSaturation(hsv[0], hsv[1]);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		if (brightness) {
			// Runs from black to the colour at full value, so the left edge is value 0 and the
			// right edge value 1.
			paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, Color.HSVToColor(new float[] { hsv[0], hsv[1], 1f }), Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
		} else {
			paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			// Saturation falls to white towards the bottom.
			paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
		}
		paint.setShader(null);

		// marker at the chosen value
		float mx = brightness ? hsv[2] * w : hsv[0] / 360f * w;
		// In the brightness strip the marker sits at mid height; in the main view full saturation
		// is at the top.
		float my = brightness ? h / 2f : (1f - hsv[1]) * h;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		paint.setColor(Color.BLACK);
		// The black ring is 4 px wider than the white one, so the marker shows on both light and
		// dark areas.
		canvas.drawCircle(mx, my, Math.min(w, h) / 6f + 4f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(mx, my, Math.min(w, h) / 6f, paint);
	}
}
