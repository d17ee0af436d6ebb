/*
 * Stand-in for devlight.io.library.ntb.NavigationTabBar (the NavigationTabBar library, not served
 * by any registry). A row of tabs over a ViewPager: tapping a tab switches the page and calls the
 * listener, a swipe moves the selected tab; each tab shows its model's icon, title, colour and badge.
 */
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationTabBar extends LinearLayout implements ViewPager.OnPageChangeListener {

	public interface OnTabBarSelectedIndexListener {
		void onStartTabSelected(Model model, int index);

		void onEndTabSelected(Model model, int index);
	}

	public static class Model {
		private final Drawable icon;
		private int color;
		private String title;
		private String badgeTitle;
		private boolean badgeShown;
		private NavigationTabBar bar;

		Model(Builder builder) {
			icon = builder.icon;
			color = builder.color;
			title = builder.title;
			badgeTitle = builder.badgeTitle;
			badgeShown = badgeTitle != null;
		}

		public void setColor(int color) {
			this.color = color;
			if (bar != null) bar.refresh();
		}

		public void hideBadge() {
			badgeShown = false;
			if (bar != null) bar.refresh();
		}

		public static class Builder {
			private final Drawable icon;
			private final int color;
			private String title;
			private String badgeTitle;

			public Builder(Drawable icon, int color) {
				this.icon = icon;
				this.color = color;
			}

			public Builder title(String title) {
				this.title = title;
				return this;
			}

			public Builder badgeTitle(String badgeTitle) {
				this.badgeTitle = badgeTitle;
				return this;
			}

			public Model build() {
				return new Model(this);
			}
		}
	}

	private final List<Model> models = new ArrayList<>();
	private int inactiveColor = 0x80FFFFFF;
	private int index;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private OnTabBarSelectedIndexListener onTabBarSelectedIndexListener;

	public NavigationTabBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public NavigationTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setBgColor(int color) {
		setBackgroundColor(color);
	}

	public void setInactiveColor(int color) {
		inactiveColor = color;
		refresh();
	}

	/** Hiding the bar on scroll is not rebuilt. */
	public void setBehaviorEnabled(boolean enabled) {
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		onPageChangeListener = listener;
	}

	public void setOnTabBarSelectedIndexListener(OnTabBarSelectedIndexListener listener) {
		onTabBarSelectedIndexListener = listener;
	}

	public List<Model> getModels() {
		return models;
	}

	public void setModels(List<Model> newModels) {
		for (Model m : models) m.bar = null;
		models.clear();
		models.addAll(newModels);
		for (Model m : models) m.bar = this;
		index = 0;
		refresh();
	}

	public void setViewPager(ViewPager pager, int index) {
		if (viewPager != null) viewPager.removeOnPageChangeListener(this);
		viewPager = pager;
		viewPager.addOnPageChangeListener(this);
		setModelIndex(index);
	}

	/** Selects a tab: the listener hears start and end, and the pager follows. */
	private void setModelIndex(int newIndex) {
		if (models.isEmpty()) return;
		newIndex = Math.max(0, Math.min(newIndex, models.size() - 1));
		Model model = models.get(newIndex);
		if (onTabBarSelectedIndexListener != null) onTabBarSelectedIndexListener.onStartTabSelected(model, newIndex);
		index = newIndex;
		if (viewPager != null && viewPager.getAdapter() != null && viewPager.getCurrentItem() != newIndex)
			viewPager.setCurrentItem(newIndex, true);
		// onEndTabSelected follows at once, whereas the library calls it only after its selection
		// animation ends.
		if (onTabBarSelectedIndexListener != null) onTabBarSelectedIndexListener.onEndTabSelected(model, newIndex);
		refresh();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onPageChangeListener != null) onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// a swipe on the pager selects the tab as a tap would
		if (position != index) setModelIndex(position);
		if (onPageChangeListener != null) onPageChangeListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onPageChangeListener != null) onPageChangeListener.onPageScrollStateChanged(state);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/** Rebuilds the tab views from the models. */
	void refresh() {
		// The tabs are rebuilt as plain child views on each change, with the active cell filled in
		// the model colour; the library draws the bar itself, with an animated pointer.
		removeAllViews();
		for (int i = 0; i < models.size(); i++) {
			final int tab = i;
			Model m = models.get(i);
			boolean active = i == index;

			LinearLayout cell = new LinearLayout(getContext());
			cell.setOrientation(VERTICAL);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(dp(2), dp(4), dp(2), dp(4));
			if (active) cell.setBackgroundColor(m.color);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setModelIndex(tab);
				}
			});

			if (m.badgeShown) {
				TextView badge = new TextView(getContext());
				badge.setText(m.badgeTitle);
				badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
				badge.setTextColor(0xFFFFFFFF);
				badge.setBackgroundColor(m.color);
				badge.setPadding(dp(4), 0, dp(4), 0);
				badge.setSingleLine(true);
				cell.addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			ImageView icon = new ImageView(getContext());
			if (m.icon != null) {
				Drawable d = m.icon.getConstantState() != null ? m.icon.getConstantState().newDrawable().mutate() : m.icon;
				if (!active) d.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
				icon.setImageDrawable(d);
			}
			cell.addView(icon, new LayoutParams(dp(24), dp(24)));
			if (m.title != null) {
				TextView title = new TextView(getContext());
				title.setText(m.title);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				title.setTextColor(active ? 0xFFFFFFFF : inactiveColor);
				title.setSingleLine(true);
				cell.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
	}
}
