/*
 * Stand-in for android.support.design.widget.SubtitleCollapsingToolbarLayout (a third-party
 * extension of the support library's CollapsingToolbarLayout, not served by any registry). The
 * support library's CollapsingToolbarLayout does the title, scrims and text appearances; this adds
 * a subtitle drawn under the expanded title that fades out as the bar collapses.
 */
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewParent;

public class SubtitleCollapsingToolbarLayout extends CollapsingToolbarLayout {

	private CharSequence subtitle;
	private final TextPaint subtitlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private int offset;
	private AppBarLayout.OnOffsetChangedListener offsetListener;

	public SubtitleCollapsingToolbarLayout(Context context) {
		this(context, null);
	}

	public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		subtitlePaint.setColor(Color.WHITE);
		subtitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		setWillNotDraw(false);
	}

	public void setSubtitle(CharSequence subtitle) {
		this.subtitle = subtitle;
		invalidate();
	}

	/** Takes text size and colour of the given TextAppearance style for the subtitle. */
	public void setExpandedSubtitleTextAppearance(int resId) {
		// attribute ids in ascending order, as obtainStyledAttributes needs
		TypedArray a = getContext().obtainStyledAttributes(resId, new int[] {android.R.attr.textSize, android.R.attr.textColor});
		if (a.hasValue(0)) subtitlePaint.setTextSize(a.getDimension(0, subtitlePaint.getTextSize()));
		if (a.hasValue(1)) subtitlePaint.setColor(a.getColor(1, subtitlePaint.getColor()));
		a.recycle();
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewParent parent = getParent();
		if (parent instanceof AppBarLayout) {
			if (offsetListener == null) {
				offsetListener = new AppBarLayout.OnOffsetChangedListener() {
					@Override
					public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
						offset = verticalOffset;
						invalidate();
					}
				};
			}
			((AppBarLayout) parent).addOnOffsetChangedListener(offsetListener);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (getParent() instanceof AppBarLayout && offsetListener != null)
			((AppBarLayout) getParent()).removeOnOffsetChangedListener(offsetListener);
		super.onDetachedFromWindow();
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (TextUtils.isEmpty(subtitle)) return;
		int range = Math.max(1, getHeight() - getMinimumHeight());
		float collapsed = Math.min(1f, -offset / (float) range);
		int alpha = (int) (Color.alpha(subtitlePaint.getColor()) * Math.max(0f, 1f - 2f * collapsed));
		if (alpha == 0) return;
		TextPaint paint = new TextPaint(subtitlePaint);
		paint.setAlpha(alpha);
		float width = getWidth() - getExpandedTitleMarginStart() - getExpandedTitleMarginEnd();
		CharSequence text = TextUtils.ellipsize(subtitle, paint, Math.max(0f, width), TextUtils.TruncateAt.END);
		float y = getHeight() - getExpandedTitleMarginBottom() + paint.getTextSize() * 1.2f;
		canvas.drawText(text, 0, text.length(), getExpandedTitleMarginStart(), Math.min(y, getHeight() - paint.descent()), paint);
	}
}
