/*
 * Shows the challenges screen: a header image above a RecyclerView of challenges, inside a
 * collapsing toolbar with a floating button. Glide loads the header, and a delayed callback
 * extracts a Palette from it. adjustColors then tints the button, toolbar and status bar from that
 * Palette. updateList clears DataModule's shared challenge data and starts a LoadChallengesAT for
 * the current year. asyncCallback later repaints, recolours or reloads depending on which task
 * finished. activate must install the list adapter before any reload runs, because every posted
 * repaint casts list.getAdapter() to ChallengesAdapter.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.bumptech.glide.request.target.Target;

import java.util.Calendar;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadChallengesAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.at.UpdateChallengeStatusAT;
import org.lanririx.breathe.data.ChallengesAdapter;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class Challenges extends LinearLayout implements FlippableView, SwipeRefreshLayout.OnRefreshListener, MyRefreshableView {

	static String filter;

	/**
	 * Set only by the two-argument constructor, so onFinishInflate checks it for null.
	 */
	Fragment frag;

	private SwipeRefreshLayout swipeLayout;
	private PPalette palette;

	/**
	 * Runs when Palette.generate finishes; it wraps the result as a PPalette and passes it on to
	 * adjustColors.
	 */
	Palette.PaletteAsyncListener paletteListener  = new Palette.PaletteAsyncListener() {
		@Override
		public void onGenerated(Palette palette) {

			PPalette ppal = PPalette.createFromPalette(getContext(), palette, 1);

			adjustColors(ppal);
		}
	};

	public Challenges(Context ctx) {
		super(ctx);

		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);

		initLayout();
	}

	public Challenges(Context ctx, Fragment f) {
		super(ctx);

		this.frag = f;

		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);

		initLayout();
	}
	public Challenges(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);

		initLayout();
	}

	public void checkAndUpdateList() {
		updateList();
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.challenges, this);


		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
		// SRC_ATOP keeps the spinner's shape and alpha but paints it in the dark theme colour; the
		// spinner starts hidden.
		pb.getIndeterminateDrawable().setColorFilter(ColorUtils.getColorDark(getContext()), PorterDuff.Mode.SRC_ATOP);
		pb.setVisibility(GONE);

	}

	public void setAppBarWidth() {
		View anchor = findViewById(R.id.appbar);
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Converts 225 dp to pixels, rounding to nearest; e.g. density 2.0 gives 225*2+0.5 =
		// 450.5, truncated to 450. The value is applied as the app bar's height.
		int pixels = (int) (225 * scale + 0.5f);
		if (anchor != null) {
			anchor.getLayoutParams().height = pixels;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// The app bar height depends on display density, so it is applied again whenever the
		// configuration changes.
		setAppBarWidth();

	}

	@Override
	public void onFinishInflate() {

		getContext().getSharedPreferences("WutPreferences",
				Context.MODE_PRIVATE);

		init();

		final View doubleheader = findViewById(R.id.doubleheader);
		ImageView header = (ImageView) doubleheader.findViewById(R.id.header);
		ImageView header2 = (ImageView) doubleheader.findViewById(R.id.header2);

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.ab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.showChallengesInfoDlg(getContext());
			}
		});

		CollapsingToolbarShadow toolbar = (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar);

		toolbar.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
				// Re-applies the app bar's target elevation on every scroll offset change.
				ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());
			}
		});

		header2.setVisibility(GONE);
		// Background and scrim start in the theme's dark colour until the header palette replaces
		// them through adjustColors.
		toolbar.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		toolbar.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));

		toolbar.setTitle(TU.acc().text(R.string.challenges));

		DataModule.getInstance().getUser();

		// Both listener methods return false, so Glide still does its own handling: it sets the
		// drawable with the fade animation, or shows its error handling.
		Glide.with(getContext()).load(R.drawable.challengesimage2).listener(new RequestListener<Integer, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, Integer model, Target<GlideDrawable> target, boolean isFirstResource) {
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, Integer model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				// The listener fires before Glide hands the drawable to header, so reading the
				// bitmap at once could find nothing; the 175 ms delay lets the drawable land
				// first.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						createPalette();
					}
				}, 175);
				return false;
			}
		}).animate(R.anim.myfadeinfast).into(header);

		if (frag != null) {
			frag.getArguments();
		}


		header2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		setAppBarWidth();

		toolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		toolbar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

		// Hands this view to the Evaluator singleton.
		Evaluator.getEvaluator().setChallenges(this);


	}

	/**
	 * Wraps the background with DrawableCompat so the tint also takes effect on older API levels,
	 * then sets the wrapped drawable back as the background.
	 */
	public void tintWidget(View view, int color) {
		Drawable drawable = DrawableCompat.wrap(view.getBackground());
		DrawableCompat.setTint(drawable, color);
		view.setBackgroundDrawable(drawable);
	}
	@Override
	public void doAnim() {

	}

	@Override
	public void init() {

	}


	/**
	 * Requires the app bar to sit in a CoordinatorLayout, or the cast throws. Offset 0 is the
	 * fully expanded position. The one-pixel pre-scroll with a throwaway consumed array then
	 * passes the change through the behavior's scroll handling.
	 */
	public void expandToolbar() {

		CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) findViewById(R.id.appbar).getLayoutParams();
		AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
		if (behavior != null) {
			behavior.setTopAndBottomOffset(0);
			behavior.onNestedPreScroll((CoordinatorLayout) findViewById(R.id.back), (AppBarLayout) findViewById(R.id.appbar), null, 0, 1, new int[2]);



		}
	}

	/**
	 * Builds a vertical list whose ChallengesAdapter wraps DataModule's shared challenge data and
	 * knows this view. A reload starts only when DataModule's archive adapter is empty; otherwise
	 * the data already held is shown.
	 */
	@Override
	public void activate() {


		getContext().getSharedPreferences("WutPreferences",
				Context.MODE_PRIVATE);

		if (getContext() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getContext();
		}

		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(llm);

		ChallengesAdapter adapter = new ChallengesAdapter(DataModule.getInstance().getChallengesAdapter(), list);
		list.setAdapter(adapter);
		adapter.setFlippableView(this);

		if (DataModule.getInstance().getArchiveAdapter().size()==0) {
			updateList();
		}

	}

	/**
	 * When visible, the button is anchored to the app bar. Otherwise the anchor is cleared (-1 is
	 * View.NO_ID) and the button is removed from layout with GONE.
	 */
	public void setFloatingActionButtonVisibility2(FloatingActionButton fab, int vis) {

		CoordinatorLayout.LayoutParams layoutParams =
				(CoordinatorLayout.LayoutParams) fab.getLayoutParams();

		if (vis == View.VISIBLE) {

			layoutParams.setAnchorId(R.id.appbar);

			fab.setVisibility(View.VISIBLE);
		} else {
			layoutParams.setAnchorId(-1);
			fab.setVisibility(View.GONE);
		}
	}

	@Override
	public void deactivate() {

	}

	@Override
	public void setTitle() {

	}

	private void scrollMyListViewToBottom() {
	}

	/**
	 * Clearing the shared data first means the list shows empty until the load completes.
	 */
	public void updateList() {

		DataModule.getInstance().getChallengesAdapter().clear();

		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

		// The repaint is posted so it runs on the UI thread after the current pass; it needs
		// activate to have set the adapter, or the cast result is null.
		list.post(new Runnable() {
			@Override
			public void run() {
				ChallengesAdapter ad = (ChallengesAdapter) list.getAdapter();
				ad.notifyDataSetChanged();

			}
		});

		ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar1);

		LoadChallengesAT t = new LoadChallengesAT(getContext(), this, Calendar.getInstance().get(Calendar.YEAR));

		// From Honeycomb on, the task runs on the parallel thread pool rather than queuing behind
		// other AsyncTasks on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			t.execute();
		}


	}

	/**
	 * Null or recycled bitmaps are skipped because Palette cannot read them; generation is
	 * asynchronous and ends in paletteListener.
	 */
	public void createPalette() {

		Bitmap bitmap = getPaletteBitmap();

		if (bitmap != null && bitmap.isRecycled() == false) {

			Palette.from(bitmap)
					.generate(paletteListener);
		}
	}

	@Override
	public void asyncCallback(AsyncTask task) {

		if (task instanceof ImageLoaded) {

			Bitmap bitmap = getPaletteBitmap();


			if (bitmap != null && bitmap.isRecycled() == false) {

				Palette.from(bitmap)
						.generate(paletteListener);


			}

		} else if (task instanceof LoadChallengesAT) {

			final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

			list.post(new Runnable() {
				@Override
				public void run() {
					ChallengesAdapter ad = (ChallengesAdapter) list.getAdapter();
					ad.notifyDataSetChanged();

				}
			});

		} else if (task instanceof  UpdateChallengeStatusAT) {
			// reload data.
			updateList();
		}
	}


	@Override
	public SwipeRefreshLayout getSwipeLayout() {
		return swipeLayout;
	}

	@Override
	public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
		this.swipeLayout = swipeLayout;
	}

	@Override
	public void onRefresh() {
		updateList();
	}

	/**
	 * Read and written only through its accessors here; nothing in this class acts on it.
	 */
	private boolean bUpdateList=false;

	public boolean isbUpdateList() {
		return bUpdateList;
	}

	public void setbUpdateList(boolean bUpdateList) {
		this.bUpdateList = bUpdateList;
	}

	/**
	 * Repaints without reloading, posting to the list so the change reaches the adapter on the UI
	 * thread.
	 */
	public void repaintList() {

		final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

		list.post(new Runnable() {
			@Override
			public void run() {
				ChallengesAdapter ad = (ChallengesAdapter) list.getAdapter();
				ad.notifyDataSetChanged();

			}
		});


	}

	/**
	 * Glide may give the header a GlideBitmapDrawable directly, or one wrapped in a
	 * SquaringDrawable that is unwrapped with getCurrent. Any other drawable, or none, yields
	 * null.
	 */
	public Bitmap getPaletteBitmap() {
		Bitmap res = null;

		final View doubleheader = findViewById(R.id.doubleheader);
		ImageView header = (ImageView) doubleheader.findViewById(R.id.header);

		Drawable d = header.getDrawable();
		if (d != null) {
			if (d instanceof GlideBitmapDrawable) {
				res = ((GlideBitmapDrawable) header.getDrawable()).getBitmap();
			} else if (d instanceof SquaringDrawable) {
				if (d.getCurrent() instanceof GlideBitmapDrawable) {
					res = ((GlideBitmapDrawable) d.getCurrent()).getBitmap();
				}
			}
		}
		return res;
	}

	/**
	 * The palette is kept for updateStatusBar. The button fades from gray to the vibrant swatch,
	 * falling back to the light muted swatch, then to plain gray. Toolbar and status bar colours
	 * are then derived from the same palette.
	 */
	public void adjustColors(PPalette palette) {

		this.palette = palette;

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.ab);

			CollapsingToolbarLayout toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

			PPalette.Swatch swatch = palette.getVibrantSwatch();
			if (swatch != null) {

				Utils.animateAbColor(getContext(), fab, ContextCompat.getColor(getContext(), R.color.gray), swatch.getRgb());

			} else {
				swatch = palette.getLightMutedSwatch();
				if (swatch != null) {
					Utils.animateAbColor(getContext(), fab, ContextCompat.getColor(getContext(), R.color.gray), swatch.getRgb());
				} else {
					Utils.animateAbColor(getContext(), fab, ContextCompat.getColor(getContext(), R.color.gray), ContextCompat.getColor(getContext(), R.color.gray));
				}
			}


			swatch = palette.getLightMutedSwatch();

		this.palette = palette;

		Utils.updateCollapsingToolbarBackground(this, palette, toolbar);
		Utils.updateStatusbarBackground(this, palette);

	}

	/**
	 * Picks the muted swatch, falling back to the light muted swatch, and darkens it by factor
	 * 0.85. If there is no palette or neither swatch exists, the activity's default status bar
	 * colour is used.
	 */
	public void updateStatusBar() {

		if (palette != null) {

			PPalette.Swatch swatch = palette.getMutedSwatch();
			if (swatch != null) {
				DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch.getRgb(), 0.85f));
				return;
			} else {
				swatch = palette.getLightMutedSwatch();
				if (swatch != null) {
					DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch.getRgb(), 0.85f));
					return;
				}
			}
		}

		DataModule.getInstance().getMainActivity().setStatusBarColor();

	}

}
