/*
 * Stand-in for com.getkeepsafe.taptargetview.TapTarget (TapTargetView; the served versions take
 * AndroidX toolbars, the code passes support-library ones). One step of a tutorial: the title and
 * description shown for a view or a toolbar item, with their colours, text sizes, typeface and
 * icon; TapTargetSequence shows them. The target circle itself is not drawn.
 */
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class TapTarget {

	final CharSequence title;
	final CharSequence description;
	int outerCircleColor = 0xFF3F51B5;
	float outerCircleAlpha = 0.96f;
	int titleTextSize = 20;
	int titleTextColor = 0xFFFFFFFF;
	int descriptionTextSize = 18;
	int descriptionTextColor = 0xFFFFFFFF;
	Typeface typeface;
	boolean cancelable = true;
	Drawable icon;

	protected TapTarget(CharSequence title, CharSequence description) {
		this.title = title;
		this.description = description;
	}

	/**
	 * The view is ignored, as are the toolbar and item id in the factories below; the library
	 * places the target over it, but here a step is tied to no view.
	 */
	public static TapTarget forView(View view, CharSequence title, CharSequence description) {
		return new TapTarget(title, description);
	}

	public static TapTarget forToolbarNavigationIcon(Toolbar toolbar, CharSequence title, CharSequence description) {
		return new TapTarget(title, description);
	}

	public static TapTarget forToolbarMenuItem(Toolbar toolbar, int menuItemId, CharSequence title, CharSequence description) {
		return new TapTarget(title, description);
	}

	public static TapTarget forToolbarOverflow(Toolbar toolbar, CharSequence title, CharSequence description) {
		return new TapTarget(title, description);
	}

	public TapTarget outerCircleColorInt(int color) {
		outerCircleColor = color;
		return this;
	}

	public TapTarget outerCircleAlpha(float alpha) {
		outerCircleAlpha = alpha;
		return this;
	}

	public TapTarget targetCircleColorInt(int color) {
		return this;
	}

	public TapTarget titleTextSize(int sp) {
		titleTextSize = sp;
		return this;
	}

	public TapTarget titleTextColorInt(int color) {
		titleTextColor = color;
		return this;
	}

	public TapTarget descriptionTextSize(int sp) {
		descriptionTextSize = sp;
		return this;
	}

	public TapTarget descriptionTextColorInt(int color) {
		descriptionTextColor = color;
		return this;
	}

	/** Colour of both title and description. */
	public TapTarget textColorInt(int color) {
		titleTextColor = color;
		descriptionTextColor = color;
		return this;
	}

	public TapTarget textTypeface(Typeface typeface) {
		this.typeface = typeface;
		return this;
	}

	public TapTarget drawShadow(boolean draw) {
		return this;
	}

	public TapTarget cancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public TapTarget tintTarget(boolean tint) {
		return this;
	}

	public TapTarget icon(Drawable icon) {
		this.icon = icon;
		return this;
	}

	public TapTarget transparentTarget(boolean transparent) {
		return this;
	}

	public TapTarget targetRadius(int radius) {
		return this;
	}
}
