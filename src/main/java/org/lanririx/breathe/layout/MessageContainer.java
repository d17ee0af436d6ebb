/*
 * Hosts the messages screen: it inflates a coordinator layout with a collapsing toolbar, a
 * ViewPager of MessagePageFragment pages and a hidden tab bar, then colors the header.
 * onFinishInflate wires the pager, adapter and listeners, and it needs the fragment passed to the
 * three-argument constructor to reach the child fragment manager. It requests the user's header
 * image into the header ImageView. When asyncCallback later gets an ImageLoaded task, a Palette is
 * generated from that bitmap off the main thread. The result is kept in palette and repaints the
 * collapsing toolbar and status bar; updateStatusBar reuses it or falls back to the activity
 * default.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.SubtitleCollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;
import java.util.TreeMap;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MessagePageFragment;
import org.lanririx.breathe.MyPagerAdapter;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.ZoomOutPageTransformer;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class MessageContainer extends LinearLayout implements FlippableView, FlippableContainer
{
	/**
	 * getCount returns this, so only position 0 exists: the inbox title and section 61 are the
	 * only ones reached while it stays 1.
	 */
	private static final int	NUM_PAGES	= 1;

	/**
	 * Builds one tab model to match the single page; the icon's color is the theme's dark color
	 * passed through ColorUtils.darker with a factor of 0.88.
	 */
	public ArrayList<NavigationTabBar.Model> createTabModels() {
		final ArrayList<NavigationTabBar.Model> mmodels = new ArrayList<NavigationTabBar.Model>();
		int thcol = ColorUtils.getColorDark(DataModule.getInstance().getMainActivity());
		thcol = ColorUtils.darker(thcol, .88f);
		mmodels.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.msgmsall_w), thcol).title(TU
			.acc().text(R.string.messagescenter)).build());
		return mmodels;
	}

	/**
	 * The pager widget, which handles animation and allows swiping horizontally between pages.
	 */
	private ViewPager										mPager;
	/**
	 * The pager adapter, which provides the pages to the view pager widget.
	 */
	private PagerAdapter									mPagerAdapter;

	private SubtitleCollapsingToolbarLayout					ct;
	private NavigationTabBar								navigationTabBar;

	private android.support.v7.widget.Toolbar				toolbar;

	/**
	 * Kept so getOnPageChangeListener can hand out the same listener that maps pages to section
	 * numbers.
	 */
	ViewPager.OnPageChangeListener							pageChangeListener;

	private Fragment										fragment;

	private int												initialPage;

	/**
	 * Last palette applied by adjustColors; it is null until a header palette is generated, and
	 * while null, updateStatusBar uses the activity's default color.
	 */
	private PPalette										palette;

	@Override
	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return pageChangeListener;
	}

	public void updateStatusBar() {
		if (palette != null) {
			Utils.updateStatusbarBackground(this, palette);
		} else {
			DataModule.getInstance().getMainActivity().setStatusBarColor();
		}
	}

	/**
	 * Reads the bitmap shown in the header ImageView inside the doubleheader view, returning null
	 * while that view has no drawable; the cast expects a BitmapDrawable.
	 */
	public Bitmap getPaletteBitmap() {
		final View dh = this.findViewById(R.id.doubleheader);
		final ImageView cbip = (ImageView) dh.findViewById(R.id.header);
		final Drawable dr = cbip.getDrawable();
		return dr == null ? null : ((BitmapDrawable) cbip.getDrawable()).getBitmap();
	}

	/**
	 * Returns a height in dp: tablet portrait 275, tablet landscape 125, phone portrait 200, phone
	 * landscape 75, and 155 for any other orientation value.
	 */
	public int getAppBarHeight() {
		final int orientation = getContext().getResources().getConfiguration().orientation;
		final boolean ist = this.getResources().getBoolean(R.bool.isTablet);
		return ist && orientation == Configuration.ORIENTATION_PORTRAIT ? 275 : ist
			&& orientation == Configuration.ORIENTATION_LANDSCAPE ? 125 : !ist
			&& orientation == Configuration.ORIENTATION_PORTRAIT ? 200 : !ist
			&& orientation == Configuration.ORIENTATION_LANDSCAPE ? 75 : 155;
	}

	/**
	 * Sets the app bar's layout height, not its width, and returns without change if the app bar
	 * or collapsing toolbar is not in the inflated layout.
	 */
	public void setAppBarWidth() {
		final View vab = this.findViewById(R.id.appBarLayout);
		final SubtitleCollapsingToolbarLayout ct = (SubtitleCollapsingToolbarLayout) this.findViewById(R.id.ct);
		if (vab == null || ct == null) {
			return;
		}

		boolean ist = getResources().getBoolean(R.bool.isTablet);

		int dp = getAppBarHeight();
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding, e.g. 200 dp at density 2.0 gives 400.5, truncated
		// to 400 px.
		dp = (int) ((float) dp * scale + 0.5f);
		if (vab != null) {
			vab.getLayoutParams().height = dp;
		}
	}

	/**
	 * Only ImageLoaded tasks are handled; any other task is ignored, and a missing or recycled
	 * bitmap leaves the current colors unchanged.
	 */
	@Override
	public void asyncCallback(AsyncTask ast) {
		if (ast instanceof ImageLoaded) {

			// image loaded -> async recalculate Palette

			final Palette.PaletteAsyncListener pl = new Palette.PaletteAsyncListener() {
				@Override
				public void onGenerated(Palette pt) {
					// The palette arrives asynchronously, so colors are applied only if the
					// container is still on screen when generation finishes.
					if (MessageContainer.this.isShown()) {
						adjustColors(PPalette.createFromPalette(getContext(), pt, 0));
					}
				}
			};
			final Bitmap bmp = this.getPaletteBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				Palette.from(bmp).generate(pl);
			}
		}
	}

	/**
	 * Stores the palette even when null, so a null value makes later updateStatusBar calls fall
	 * back to the default color.
	 */
	private void adjustColors(PPalette pp) {
		palette = pp;
		if (pp != null) {
			Utils.updateCollapsingToolbarBackground(this, pp, ct);
			Utils.updateStatusbarBackground(this, pp);
		}
	}

	/**
	 * The fragment supplies the child fragment manager for the pager adapter; initialPage is the
	 * page activate moves to.
	 */
	public MessageContainer(Context context, Fragment wp, int initialpage) {
		super(context);
		this.fragment = wp;
		this.initialPage = initialpage;
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	public MessageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Inflates the layout with this container as root, so the findViewById calls elsewhere search
	 * these inflated children; the floating action button is hidden.
	 */
	private void initLayout() {

		final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_horizontal_coordinator_ntb, this);
		this.findViewById(R.id.fab).setVisibility(View.GONE);
		toolbar = (Toolbar) this.findViewById(R.id.toolbar);
	}

	@Override
	public void doAnim() {
	}

	@Override
	public void onFinishInflate() {
		doAnim();
		final MainActivity ma = (MainActivity) this.getContext();

		ct = (SubtitleCollapsingToolbarLayout) this.findViewById(R.id.ct);

		ct.setTitle(TU.acc().text(R.string.messagescenter));
		ct.setSubtitle(TU.acc().text(R.string.chaverlaeufe));

		// Instantiate a ViewPager and a PagerAdapter.
		mPager = (ViewPager) this.findViewById(R.id.vp_horizontal_ntb);
		// Runs after ct is looked up; setAppBarWidth returns early if either view is missing.
		this.setAppBarWidth();
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// map the page position to its section number
				int sectionNumber = 0;
				// Position 0 maps to section 61, position 1 to 62, and any other position to 0.
				switch (position) {
					case 0:
						sectionNumber = 61;
						break;
					case 1:
						sectionNumber = 62;
						break;
				}

				DataModule.getInstance().getMainActivity().onSectionAttached(sectionNumber);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		};
		mPager.setOnPageChangeListener(pageChangeListener);

		// Requires fragment to be non-null, as set by the three-argument constructor.
		mPagerAdapter = new ScreenSlidePagerAdapter(this.fragment.getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		// Called by hand so the activity gets section 61 for the first page without waiting for a
		// swipe.
		pageChangeListener.onPageSelected(0);
		mPager.setPageTransformer(true, new ZoomOutPageTransformer());

		navigationTabBar = (NavigationTabBar) this.findViewById(R.id.ntb_horizontal);
		navigationTabBar.setInactiveColor(ContextCompat.getColor(getContext(), R.color.white_less));
		navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
			@Override
			public void onStartTabSelected(NavigationTabBar.Model model, int index) {

			}

			@Override
			public void onEndTabSelected(NavigationTabBar.Model model, int index) {
				// Clears a tab's badge once its selection finishes.
				model.hideBadge();
			}
		});
		navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(final int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		navigationTabBar.setModels(this.createTabModels());
		navigationTabBar.setViewPager(mPager, 1);
		navigationTabBar.setBehaviorEnabled(true);

		final UserData us = DataModule.getInstance().getUser();

		if (ct != null) {
			ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
			ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		} else {
			final Toolbar thtb = (Toolbar) this.findViewById(R.id.toolbar);
			thtb.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		}
		final View dh = this.findViewById(R.id.doubleheader);
		if (dh != null) {
			final ImageView cbip = (ImageView) dh.findViewById(R.id.header);
			// Requests the user's image at 200 by 200 with placeholder2 shown meanwhile;
			// asyncCallback later reads the bitmap back from this same ImageView to build the
			// palette.
			DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, us, 200, 200, cbip,
				R.drawable.placeholder2);
		}
		// INVISIBLE keeps the tab bar's space in the layout while hiding it.
		navigationTabBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void activate() {
		// Shows the page given to the constructor; ViewPager clamps values outside the adapter's
		// range, so with one page anything above 0 lands on page 0.
		mPager.setCurrentItem(initialPage);
		TU.acc().text(R.string.nachrichten);
	}

	@Override
	public void setTitle() {

	}

	public void loadBackground() {

	}

	@Override
	public void init() {

	}

	@Override
	public void deactivate() {

	}

	public void setImageData(byte[] imoff) {

	}

	@Override
	public ViewPager getPager() {
		return mPager;
	}

	/**
	 * A pager adapter that supplies {@link MessagePageFragment} pages.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter
	{
		// TreeMap to hold Fragments references for each position
		TreeMap<Integer, Fragment>	leItems	= new TreeMap<Integer, Fragment>();

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Caches one fragment per position and returns the same instance on later calls, creating
		 * a new one when the entry is missing or null.
		 */
		@Override
		public Fragment getItem(int position) {
			// create the fragment, remembering it in position reference map
			if (!leItems.containsKey(position) || leItems.get(position) == null) {
				leItems.put(position, MessagePageFragment.newInstance(position));
			}

			return leItems.get(position);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Position 0 gives the inbox title, 1 the outbox title, and any other position an
			// empty string.
			return position == 0 ? TU.acc().text(R.string.inbox) : position == 1 ? TU.acc().text(R.string.outbox) : "";
		}
	}
}
