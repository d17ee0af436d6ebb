/*
 * Shows newly earned trophy notifications in a vertical list under a collapsing toolbar with the
 * user's picture, and recolors the toolbar, date text, button and status bar from that picture.
 * The three-argument constructor inflates the layout and then stores the notifications and the
 * hosting fragment. On activation, initList hands the notifications to the DataModule, stores a
 * preference flag for each 50 or 100 percent milestone, and binds a NewEntryAdapter over the
 * DataModule's new trophy data. An ImageLoaded callback feeds the header bitmap into a Palette,
 * whose result passes through adjustColors into updateStatusBar via the stored palette field.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MsNotification;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewEntryAdapter;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.OwnTipView;

public class NewTrophys extends LinearLayout implements FlippableView, OwnTipView {
	RecyclerView list;
	/**
	 * frag and notifications are set only by the three-argument constructor; with the AttributeSet
	 * constructor both stay null, so isFromStartup and initList depend on that constructor.
	 */
	Fragment frag;
	Vector<MsNotification> notifications;
	/**
	 * Colored in initLayout and recolored by adjustColors.
	 */
	TextView text;
	public NewTrophys(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}
	/**
	 * initLayout runs before notifications and frag are assigned, so layout setup must not use
	 * them.
	 */
	public NewTrophys(Context ctx, Vector<MsNotification> ntifications,Fragment f) {
		super(ctx);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
		notifications = ntifications;
		frag = f;
	}
	public boolean isFromStartup() {
		// Reads "fromstartup" with false as the default; needs the fragment to carry an arguments
		// bundle, since getArguments returns null otherwise.
		return frag.getArguments().getBoolean("fromstartup",false);
	}
	@Override
	public RecyclerView getTrophyList() {
		return (RecyclerView) findViewById(R.id.healthListView);
	}
	/**
	 * Sets the app bar height to a third of the display height, truncated; e.g. 2400 gives 800.
	 * Skipped when the layout has no appbar.
	 */
	public void setAppBarWidth() {	View v =findViewById(R.id.appbar);
		if (v != null) {
			v.getLayoutParams().height = (int) (DataModule.getInstance().getDiplayHeight() / 3.0);
		}
	}
	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.newtrophyslist, this);
		setAppBarWidth();

		CollapsingToolbarLayout ct =  ((CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar));
		ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		CoordinatorLayout layout1 = (CoordinatorLayout) findViewById(R.id.back);

		text = (TextView) findViewById(R.id.smokeFreeDate);
		// Dark theme color passed through darker with 1.2; adjustColors restores exactly this
		// value when no vibrant swatch exists.
		text.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.2f));


		FloatingActionButton ab = ((FloatingActionButton) findViewById(R.id.ab));
		ab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataModule
						.getInstance()
						.getMainActivity()
						.switchToFragment(80);
			}
		});

		View v = findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);
		UserData d = DataModule.getInstance().getUser();
		// Loads the user's picture at 200 by 200 into the header with its own placeholder and
		// passes this view along; asyncCallback's ImageLoaded branch reads the result back for the
		// palette.
		DataModule
				.getInstance()
				.loadBitmap(DataModule.getInstance().getMainActivity(), this,
						d, 200, 200, iv1, R.drawable.nousergross);


		TextView view1 = (TextView) findViewById(R.id.text);

		ct.setTitle(TU.acc().text(R.string.newerfolge));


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

		// Builds the list only when no adapter is set or it is empty, so a populated list keeps
		// its adapter and the preference flags are not rewritten on reactivation.
		if (list.getAdapter()==null||list.getAdapter().getItemCount()==0) {
			initList();
		}
	}

	public void initList() {
		// Hands the notifications to the DataModule first; the adapter below then wraps
		// getNewTrophyData.
		DataModule.getInstance().loadNewTrophyData(notifications);
		// remember which trophy milestones have already been shown
		for (MsNotification not:notifications)
		{
			// Opens the preferences file and an editor for each notification, and commit writes it
			// synchronously once per notification.
			SharedPreferences settings = this.getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = settings.edit();
			// Only exactly 50.0 or 100.0 sets a flag; e.g. id 12 at 50.0 stores
			// "trophy_notified_12_50" as true, while 75.0 writes no key though commit still runs.
			if (not.perc==50.0)
			{
				edit.putBoolean("trophy_notified_"+ not.id +"_50",true);
			}
			else if  (not.perc==100.0)
			{
				edit.putBoolean("trophy_notified_"+ not.id +"_100",true);

			}
			edit.commit();
		}
		NewEntryAdapter adapter = new NewEntryAdapter(DataModule.getInstance()
				.getNewTrophyData(),list, this);
		list.setAdapter(adapter);

	}

	@Override
	public void asyncCallback(AsyncTask task) {
	// Only image loads are handled here; any other task type does nothing.
	if (task instanceof ImageLoaded) {
			Bitmap bit = getPaletteBitmap();
			if (bit!=null&&!bit.isRecycled()) {

				Palette.from(bit)
						.generate(paletteListener);
			}
		}
	}
	public void updateList() {
		list = (RecyclerView) findViewById(R.id.healthListView);
		// The cast requires the adapter set by initList, so this must not run before activation
		// has built the list.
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
	/**
	 * Last palette given to adjustColors; null until then, which makes updateStatusBar use the
	 * default color.
	 */
	private Palette palette;
	Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
		@Override
		public void onGenerated(Palette palette) {
			adjustColors(palette);
		}
	};
	public Bitmap getPaletteBitmap()
	{
		View v = findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView) v.findViewById(R.id.header);
		// Requires the header drawable, placeholder or loaded, to be a BitmapDrawable, or the cast
		// throws.
		return ((BitmapDrawable) iv1.getDrawable()).getBitmap();
	}
	/**
	 * Muted swatch colors the toolbar; the vibrant swatch colors the date text directly and the
	 * button through darker with 0.85. Missing swatches fall back to the same dark-theme values
	 * initLayout set.
	 */
	public void adjustColors(Palette palette) {
		FloatingActionButton abrotate = ((FloatingActionButton) findViewById(R.id.ab));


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
			text.setTextColor(swatch5.getRgb());
			abrotate.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(swatch5.getRgb(), 0.85f)));
		} else 	{
			text.setTextColor(ColorUtils.darker(ColorUtils
                    .getColorDark(DataModule.getInstance().getMainActivity()), 1.2f));
			abrotate.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils
					.getColorDark(DataModule.getInstance().getMainActivity()), 1f)));
		}




		// Stored first because updateStatusBar reads the field.
		this.palette = palette;
		updateStatusBar();

	}

	/**
	 * Order: muted swatch, then light muted swatch, each through darker with 0.85, then the
	 * activity's default when neither exists or no palette is stored.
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
