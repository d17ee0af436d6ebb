/*
 * Holds one AppBarLayout offset listener and registers it with the parent AppBarLayout twice: when
 * the listener is set and when the view is attached to a window. Registering at attach covers a
 * listener set before the view sits under an AppBarLayout. Without a parent of that type, nothing
 * is registered.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

/**
 * CollapsingToolbarLayout that passes an offset listener on to its parent AppBarLayout (the
 * callers use it to keep the app bar's shadow while it collapses).
 */
public class CollapsingToolbarShadow extends CollapsingToolbarLayout {

	/**
	 * Kept so that it can be registered again on attach; null until set.
	 */
	private AppBarLayout.OnOffsetChangedListener offsetListener;

	public CollapsingToolbarShadow(Context context) {
		super(context);
	}

	public CollapsingToolbarShadow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollapsingToolbarShadow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnOffsetChangeListener(AppBarLayout.OnOffsetChangedListener listener) {
		this.offsetListener = listener;
		addListenerToAppBar();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		addListenerToAppBar();
	}

	// AppBarLayout adds a listener only once, so calling this again is harmless.
	private void addListenerToAppBar() {
		if (offsetListener != null && getParent() instanceof AppBarLayout)
			((AppBarLayout) getParent()).addOnOffsetChangedListener(offsetListener);
	}
}
