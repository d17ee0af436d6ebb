/*
 * Builds a screen that shows a vertical list of custom entries under a collapsing toolbar whose
 * header is the current user's picture, and recolors the toolbar, save button and status bar from
 * that picture. Construction inflates the layout, sizes the app bar, applies default dark colors,
 * starts the header image load and wires two floating buttons. activate() binds a NewEntryAdapter
 * over the DataModule's listed custom data when the list shows nothing, and updateView() later
 * only notifies that adapter. When an ImageLoaded task reports back, the header bitmap feeds a
 * Palette whose result flows through adjustColors into updateStatusBar, with the last palette kept
 * in a field.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.WishlistAsyncTask;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewEntryAdapter;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.OwnTipView;
import org.lanririx.breathe.setup.Utils;

public class NewGeneratorList extends LinearLayout implements FlippableView, OwnTipView {
	/**
	 * Assigned from the layout by installListPopupTip, activate and updateList; initList and the
	 * WishlistAsyncTask branch of asyncCallback use whatever value it holds, so one of those must
	 * have run first.
	 */
	RecyclerView list;


	/**
	 * Last palette given to adjustColors; while it is still null, updateStatusBar falls back to
	 * the activity's default status bar color.
	 */
	private Palette palette;

	public NewGeneratorList(Context ctx) {
		super(ctx);

		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}
	public NewGeneratorList(Context ctx,AttributeSet attrs) {
		super(ctx, attrs);

		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}
	@Override
	public RecyclerView getTrophyList() {
		return (RecyclerView) findViewById(R.id.healthListView);
	}
	/**
	 * Sets the app bar's height to a third of the display height, truncated to int; e.g. 1920
	 * gives 640 and 1000 gives 333. Does nothing when the layout has no appbar view.
	 */
	public void setAppBarWidth() {
		View v =findViewById(R.id.appbar);
		if (v != null) {
			v.getLayoutParams().height = (int) (DataModule.getInstance().getDiplayHeight() / 3.0);
		}
	}
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this LinearLayout itself, so every later findViewById in the class
		// searches these inflated children.
		inflater.inflate(R.layout.generatorlist, this);

		setAppBarWidth();

		CollapsingToolbarLayout ct =  ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));
		// Default dark colors that stay until adjustColors receives a palette.
		ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		CoordinatorLayout layout1 = (CoordinatorLayout) findViewById(R.id.back);

		View v = findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);
		UserData d = DataModule.getInstance().getUser();
		// Requests the user's picture at 200 by 200 into the header ImageView, with a placeholder
		// drawable, and passes this view along; the ImageLoaded branch of asyncCallback later
		// reads the header's bitmap back for palette extraction.
		DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this,
				d, 200, 200, iv1, R.drawable.placeholder2);

		TextView view1 = (TextView) findViewById(R.id.text);

		FloatingActionButton ab = ((FloatingActionButton) findViewById(R.id.absave));
		ab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataModule
						.getInstance()
						.getMainActivity()
						.switchToFragment(70);
			}
		});
		// Initial green tint only; adjustColors replaces it, and its fallback there is the dark
		// theme color, not this green.
		ab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.abgreen)));

		FloatingActionButton abAmaz  = ((FloatingActionButton) findViewById(R.id.abamazon));
		abAmaz .setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.showAmazonDlg(DataModule.getInstance().getMainActivity(), true, NewGeneratorList.this);
			}
		});
		ct.setTitle(TU.acc().text(R.string.ownerfolge));
	}
	@Override
	public void setTitle() {
		((MainActivity) getContext()).setMyTitle(TU.acc().text(R.string.erfolgor));
	}
	@Override
	public void onFinishInflate() {

		doAnim();
		installListPopupTip();

	}


	public void installListPopup() {
		list = (RecyclerView) findViewById(R.id.healthListView);

	}
	/**
	 * A RecyclerView lays out no items without a layout manager, so this must run before the
	 * adapter is expected to show anything.
	 */
	public void installListPopupTip() {
		list = (RecyclerView) findViewById(R.id.healthListView);
		list.setHasFixedSize(true);


		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		list.setLayoutManager(llm);
	}

	@Override
	public void activate() {
		Evaluator.getEvaluator().setCustomInfo(this);

		list = (RecyclerView) findViewById(R.id.healthListView);

		// Builds the adapter only when none is set or it has no items, so reactivating a populated
		// list keeps its adapter, while an empty one is rebuilt and its data reloaded on each
		// activation.
		if (list.getAdapter()==null||list.getAdapter().getItemCount()==0) {
			initList();
		}
		Evaluator.getEvaluator().updateTrophyData();
		// Triggers on exactly one listed element, not on zero.
		if (DataModule.getInstance().getListedCustom().size() == 1) {
			showNoEntriesMessage();
		}
	}

	/**
	 * Reloads the DataModule's custom data before wrapping the listed result in a new adapter;
	 * list must already be assigned, as activate does just before calling this.
	 */
	public void initList() {
		DataModule.getInstance().loadCustomData();
		NewEntryAdapter adapter = new NewEntryAdapter(DataModule.getInstance()
				.getListedCustom(),list, this);
		list.setAdapter(adapter);

	}

	@Override
	public void asyncCallback(AsyncTask task) {
		// An image load starts palette extraction and a WishlistAsyncTask refreshes the list; any
		// other task is ignored.
		if (task instanceof ImageLoaded) {
			Bitmap bit = getPaletteBitmap();
			// A missing or recycled bitmap cannot be read, so palette extraction is skipped and
			// the default colors remain.
			if (bit!=null&&!bit.isRecycled()) {

				// generate with a listener works asynchronously and hands the result to
				// paletteListener, which forwards it to adjustColors.
				Palette.from(bit)
						.generate(paletteListener);
			}
		} else if (task instanceof WishlistAsyncTask) {
			// The cast requires the adapter set by initList; before that, getAdapter returns null.
			NewEntryAdapter adapter = (NewEntryAdapter) list.getAdapter();
			adapter.notifyDataSetChanged();

		}
	}
	/**
	 * Re-reads the RecyclerView and signals a full data change; the adapter must already exist.
	 */
	public void updateList() {
		list = (RecyclerView) findViewById(R.id.healthListView);
		NewEntryAdapter a = (NewEntryAdapter) list.getAdapter();
		a.notifyDataSetChanged();

	}

	public void showNoEntriesMessage() {
	}

	@Override
	public void deactivate() {

	}

	@Override
	public void doAnim() {

	}

	@Override
	public void init() {

	}

	@Override
	public void updateView() {

		updateList();
	}
	Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
		@Override
		public void onGenerated(Palette palette) {
			adjustColors(palette);
		}
	};
	/**
	 * Requires the header's drawable to be a BitmapDrawable, whether placeholder or loaded image,
	 * or the cast throws.
	 */
	public Bitmap getPaletteBitmap()
	{
		View v = findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);
		return ((BitmapDrawable) iv1.getDrawable()).getBitmap();
	}
	/**
	 * The toolbar takes the muted swatch and the save button the vibrant swatch passed through
	 * darker with 0.85; a missing swatch falls back to the dark theme color, for the button passed
	 * through darker with 1.
	 */
	public void adjustColors(Palette palette) {
		FloatingActionButton abrotate = ((FloatingActionButton) findViewById(R.id.absave));


		CollapsingToolbarLayout ct =  ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));


		Palette.Swatch swatch3 = palette.getMutedSwatch();
		if (swatch3!=null) {
			ct.setBackgroundColor(swatch3.getRgb());
			ct.setContentScrimColor(swatch3.getRgb());
		} else {
			ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
			ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		}

		Palette.Swatch swatch5 = palette.getVibrantSwatch();
		if (swatch5 != null) {
			abrotate.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(swatch5.getRgb(), 0.85f)));
		} else 	{
			abrotate.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils
					.getColorDark(DataModule.getInstance().getMainActivity()), 1f)));
		}




		// Stored before updateStatusBar because that method reads the field, not a parameter.
		this.palette = palette;
		updateStatusBar();

	}

	/**
	 * Picks the status bar color in order: muted swatch, then light muted swatch, each through
	 * darker with 0.85, then the activity's default when neither swatch exists or no palette is
	 * stored yet.
	 */
	public void updateStatusBar()
	{
		if (palette != null) {
			Palette.Swatch swatch4 = palette.getMutedSwatch();
			Palette.Swatch swatch3 = palette.getLightMutedSwatch();
			if (swatch4 != null) {
				DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch4.getRgb(), 0.85f));

			} else if (swatch3 != null) {
				DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch3.getRgb(), 0.85f));
			}
			else  {
				DataModule.getInstance().getMainActivity().setStatusBarColor();
			}
		}
		else
		{
			DataModule.getInstance().getMainActivity().setStatusBarColor();
		}
	}


}
