/*
 * A three-page tabbed container under a collapsing toolbar, whose colours follow the user's header
 * image. The constructor only inflates the layout, and onFinishInflate wires the pager, its
 * fragment adapter, the tab bar and both floating buttons, then starts loading the header bitmap.
 * When an ImageLoaded task reports back through asyncCallback, Palette samples that bitmap in the
 * background. adjustColors then stores the result and tints the toolbar, status bar, tabs and
 * buttons. The stored palette is shared with updateStatusBar, and activate() jumps to the page
 * chosen at construction.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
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
import org.lanririx.breathe.MyPagerAdapter;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TrophyPageFragment;
import org.lanririx.breathe.ZoomOutPageTransformer;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class TrophyContainer extends LinearLayout implements FlippableView, FlippableContainer {
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * The adapter's page count; the tab models, page titles and page listener cover the same
	 * positions 0 to 2.
	 */
	int NUM_PAGES = 3;
	private Fragment fragment;

	/**
	 * This listener is created in onFinishInflate and stays null until that has run.
	 */
	@Override
	public ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return opcl;
	}

	/**
	 * The page that activate() selects; only the three-argument constructor sets it, and otherwise
	 * it stays 0.
	 */
	private int initialPage;

	public TrophyContainer(final Context ctx, Fragment fragment, int initialPage) {
		super(ctx);
		this.fragment = fragment;
		this.initialPage = initialPage;
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Until a palette has been generated, this falls back to the activity's own status bar colour.
	 */
	public void updateStatusBar() {
		if (palette != null) {
			Utils.updateStatusbarBackground(this, palette);
		} else {
			DataModule.getInstance().getMainActivity().setStatusBarColor();
		}
	}

	public ArrayList<NavigationTabBar.Model> createTabModels() {
		ArrayList<NavigationTabBar.Model> models = new ArrayList<>();
		// All three tabs share one colour, the activity's dark colour darkened by the factor 0.88.
		int color = ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f);
		models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_favorite_white_24dp), color).title(TU.acc().text(R.string.gesundheit)).build());
		models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_school_white_24dp), color).title(TU.acc().text(R.string.erfolgor)).build());
		models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.ic_cake_white_24dp), color).title(TU.acc().text(R.string.ownerfolge)).build());
		return models;
	}

	private NavigationTabBar navigationTabBar;

	public TrophyContainer(final Context ctx, final AttributeSet attrs) {
		super(ctx, attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	private Toolbar toolbar;
	private FloatingActionButton ab, am;

	/**
	 * A null drawable returns null; any other drawable is cast to BitmapDrawable.
	 */
	public Bitmap getPaletteBitmap() {
		View v = (View) findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);
		Drawable d = iv1.getDrawable();
		return d == null ? null : ((BitmapDrawable) iv1.getDrawable()).getBitmap();
	}

	private SubtitleCollapsingToolbarLayout ct;
	private PPalette palette;

	/**
	 * Returns a height in dp chosen by the tablet flag and the orientation, where 1 is portrait
	 * and 2 is landscape: tablet portrait 275, tablet landscape 125, phone portrait 200, phone
	 * landscape 75, and 155 for any other value.
	 */
	public int getAppBarHeight() {
		int ori = getContext().getResources().getConfiguration().orientation;
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
		return tabletSize && ori == 1 ? 275 : tabletSize && ori == 2 ? 125 : !tabletSize && ori == 1 ? 200 : !tabletSize && ori == 2 ? 75 : 155;
	}

	public void setAppBarWidth() {
		View v = findViewById(R.id.appBarLayout);
		SubtitleCollapsingToolbarLayout ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.ct);
		if (v != null && ct != null) {
			boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
			int pix = getAppBarHeight();// app bar height in dp
			float scale = getContext().getResources().getDisplayMetrics().density;
			// Converts dp to pixels, rounding half up; for example, 200 dp at density 2.0 gives
			// 400.5, which truncates to 400 px.
			int pixels = (int) (pix * scale + 0.5f);
			if (v != null) {
				v.getLayoutParams().height = pixels;
			}
		}
	}

	@Override
	public void asyncCallback(AsyncTask task) {
		// Only ImageLoaded tasks react; the listener skips recolouring when the container is no
		// longer shown, which leaves the stored palette as it was.
		if (task instanceof ImageLoaded) {
			Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {

				public void onGenerated(Palette palette) {
					// Here we can update the background of the toolbar and the
					// tab layout to match the most
					// dominant color from the bitmap given the Palette.
					if (TrophyContainer.this.isShown()) {
						TrophyContainer.this.adjustColors(PPalette.createFromPalette(getContext(), palette, 0));
					}
				}
			};
			// Send this bitmap as a param for the Palette analyser. Returns a
			// PaletteAsyncListener. This will do
			// the analyzis in background - NOT in UI thread
			Bitmap bit = this.getPaletteBitmap();
			// Skips sampling when there is no bitmap or it has been recycled, since a recycled
			// bitmap's pixels can no longer be read.
			if (bit != null && !bit.isRecycled()) {
				Palette.from(bit).generate(paletteListener);
			}
		}
	}

	/**
	 * Relies on ct, navigationTabBar, ab and am having been set in onFinishInflate; a null palette
	 * is stored, so updateStatusBar falls back to the default colour.
	 */
	private void adjustColors(PPalette p) {
		this.palette = p;
		if (p != null) {
			Utils.updateCollapsingToolbarBackground(this, p, this.ct);
			Utils.updateStatusbarBackground(this, p);
			Utils.colorizeTabs(getContext(), p, this.navigationTabBar.getModels());

			PPalette.Swatch vibrant = p.getVibrantSwatch();
			if (vibrant != null) {
				ab.setBackgroundTintList(ColorStateList.valueOf(vibrant.getRgb()));
			} else {
				// Without a vibrant swatch, the add button gets the same darkened colour that
				// createTabModels gives the tabs.
				ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f)));
			}

			PPalette.Swatch darkMutedSwatch = p.getDarkMutedSwatch();
			// navigationTabBar
			if (darkMutedSwatch != null) {
				navigationTabBar.setBgColor(darkMutedSwatch.getRgb());
			} else {
				navigationTabBar.setBgColor(ContextCompat.getColor(getContext(), R.color.block));
			}

			PPalette.Swatch lightMuted = p.getLightMutedSwatch();
			// With no light muted swatch, the second button keeps whatever tint it already had.
			if (lightMuted != null) {
				am.setBackgroundTintList(ColorStateList.valueOf(lightMuted.getRgb()));
			}
		}
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the toolbar is looked up here; every other view is looked up in onFinishInflate.
		inflater.inflate(R.layout.activity_horizontal_coordinator_ntb, this);
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
	}

	@Override
	public void doAnim() {
	}

	ViewPager.OnPageChangeListener opcl;

	@Override
	public void onFinishInflate() {
		this.doAnim();
		MainActivity context = (MainActivity) getContext();
		ct = (SubtitleCollapsingToolbarLayout) findViewById(R.id.ct);
		ct.setTitle(TU.acc().text(R.string.tab_erfolge));
		ct.setSubtitle(TU.acc().text(R.string.gesundheit));

		this.mPager = (ViewPager) findViewById(R.id.vp_horizontal_ntb);
		// Applies the computed app bar height before the first layout pass.
		this.setAppBarWidth();
		ab = (FloatingActionButton) findViewById(R.id.fab);
		ab.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_input_add));
		ab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The value 70 is passed to the activity as it stands to open another fragment.
				DataModule.getInstance().getMainActivity().switchToFragment(70);
			}
		});
		ab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.abgreen)));
		am = (FloatingActionButton) findViewById(R.id.abamazon);
		// Maps page 0, 1 and 2 to sections 81, 82 and 83 for onSectionAttached, and shows both
		// buttons only on page 2. Any other index reports 0 and leaves the buttons' visibility
		// unchanged.
		opcl = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				int section = 0;
				switch (arg0) {
				case 0:
					section = 81;
					ab.setVisibility(View.GONE);
					am.setVisibility(View.GONE);
					break;
				case 1:
					section = 82;
					ab.setVisibility(View.GONE);
					am.setVisibility(View.GONE);
					break;
				case 2:
					section = 83;
					ab.setVisibility(View.VISIBLE);
					am.setVisibility(View.VISIBLE);
					am.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The dialog is shown by Utils, with the activity's current view
							// passed along.
							Utils.showAmazonDlg(DataModule.getInstance().getMainActivity(), true, DataModule.getInstance().getMainActivity().getCurrentView());
						}
					});
					break;
				default:
					break;
				}
				DataModule.getInstance().getMainActivity().onSectionAttached(section);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		};
		this.mPager.setOnPageChangeListener(opcl);
		// Pages are child fragments of the host fragment, which must be non-null here; the
		// two-argument constructor never sets it.
		this.mPagerAdapter = new ScreenSlidePagerAdapter(fragment.getChildFragmentManager());
		this.mPager.setAdapter(mPagerAdapter);
		// Calls the listener directly so that page 0's section and button visibility apply at
		// once.
		opcl.onPageSelected(0);
		mPager.setPageTransformer(true, new ZoomOutPageTransformer());
		navigationTabBar = (NavigationTabBar) findViewById(R.id.ntb_horizontal);
		// These default tab bar colours stay until adjustColors replaces the background with a
		// palette swatch.
		navigationTabBar.setBgColor(ContextCompat.getColor(getContext(), R.color.block));
		navigationTabBar.setInactiveColor(ContextCompat.getColor(getContext(), R.color.white_less));
		navigationTabBar.setOnTabBarSelectedIndexListener(new NavigationTabBar.OnTabBarSelectedIndexListener() {
			@Override
			public void onStartTabSelected(final NavigationTabBar.Model model, final int index) {
			}

			@Override
			public void onEndTabSelected(final NavigationTabBar.Model model, final int index) {
				model.hideBadge();
			}
		});
		navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the toolbar subtitle in step with the selected tab's title; any position
				// past 2 gives an empty subtitle.
				String name = "";
				if (position == 0)
					name = TU.acc().text(R.string.gesundheit);
				if (position == 1)
					name = TU.acc().text(R.string.erfolgor);
				if (position == 2)
					name = TU.acc().text(R.string.ownerfolge);
				final String nname = name;
				ct.setSubtitle(nname);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		navigationTabBar.setModels(createTabModels());
		// Binds the tab bar to the pager with index 1 as the starting tab.
		navigationTabBar.setViewPager(mPager, 1);
		navigationTabBar.setBehaviorEnabled(true);

		UserData d = DataModule.getInstance().getUser();
		// When there is no collapsing layout, only the plain toolbar gets the dark colour.
		if (ct != null) {
			ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
			ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		} else {
			Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
			toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		}
		View v = findViewById(R.id.doubleheader);
		if (v != null) {
			ImageView iv1 = (ImageView) v.findViewById(R.id.header);
			// Loads the user's image into the header at 300 by 300, with a placeholder drawable,
			// and passes this container along; asyncCallback later samples the header bitmap when
			// an ImageLoaded task reports.
			DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d, 300, 300, iv1, R.drawable.nousergross);
		}
		// The palette is usually still null at this point, since it is only set once adjustColors
		// runs.
		Utils.colorizeTabs(getContext(), palette, navigationTabBar.getModels());
	}

	@Override
	public void activate() {
		this.mPager.setCurrentItem(initialPage);
	}

	@Override
	public void setTitle() {
	}

	public void loadBackground() {
	}

	@Override
	public void init() {
	}

	public void setImageData(byte[] b) {
	}

	/**
	 * Each page's fragment is cached by position in a TreeMap, so getItem returns the same
	 * instance on repeated calls and only creates a new one when the slot is missing or null.
	 */
	public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter {
		TreeMap<Integer, Fragment> leItems = new TreeMap<>();

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (!leItems.containsKey(position) || leItems.get(position) == null)
				leItems.put(position, TrophyPageFragment.newInstance(position));
			return leItems.get(position);
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Uses the same titles as the tab models, and an empty title for any position outside
			// 0 to 2.
			return position == 0 ? TU.acc().text(R.string.gesundheit) : position == 1 ? TU.acc().text(R.string.erfolgor) : position == 2 ? TU.acc().text(R.string.ownerfolge) : "";
		}
	}

	@Override
	public void deactivate() {
	}

	@Override
	public ViewPager getPager() {
		return mPager;
	}
}
