/*
 * A LinearLayout screen that projects what smoking costs over a chosen number of years.
 * onFinishInflate, which the framework runs when this view is inflated from XML, wires a seek bar
 * whose every change rebuilds the title and calls updateProgress. updateProgress reads the shared
 * CigData from the DataModule singleton and fills the per-cigarette, daily, weekly, monthly and
 * total cost fields. The chosen year count and total stay in fields, so getShareString and
 * showShare reuse the last computed values. adjustColors recolours the total and the header from a
 * PPalette.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

public class Years extends LinearLayout implements
		FlippableView {

	private TextView title;
	private TextView years;

	/**
	 * Seek bar range: max progress is (50 - 1) / 1 = 49, so progress 0..49 maps to 1..50 years.
	 */
	int step = 1;
	int max = 50;
	int min = 1;
	double pricePerDay;
	double pricePerSelectedYears;
	double pricePerWeek;
	double pricePerMonth;
	double pricePerYear;
	int selectedyears;
	private Palette palette;

	/**
	 * At most two decimals and no trailing zeros, so 7.0 prints as "7" and 12775.0056 as
	 * "12775.01"; separators follow the default locale.
	 */
	private DecimalFormat format = new DecimalFormat("#.##");
	private Fragment frag;

	public Years(Context con) {
		super(con);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	public Years(Context con, AttributeSet set) {
		super(con, set);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Unlike the other two constructors this one does not call initLayout, so nothing is inflated
	 * or registered here; the findViewById lookups in other methods need the layout to be added
	 * first.
	 */
	public Years(FragmentActivity mainActivity, Fragment yearsOverview) {
		super(mainActivity);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		this.frag = yearsOverview;
	
	}

	@Override
	public void deactivate() {
		
	}

	private void initLayout() {
		// Registers this view as the current flippable view in the DataModule singleton before
		// inflating.
		DataModule.getInstance().setCurrentFlippableView(this);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.years, this);
		Log.d("breathetest", "years init layout");
		// The inner layout is made visible only on API level 11 and above; on older levels it
		// keeps the visibility set in the layout XML.
		if (Build.VERSION.SDK_INT > 10) {
			findViewById(R.id.innerlay).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void doAnim() {

	}
	

	public void setAppBarWidth() {
		View v = findViewById(R.id.appbar);
		if (v != null) {
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// Sets the app bar height to a third of the display height (1920 gives 640) by
			// changing the existing params object in place; does nothing if the layout has no
			// appbar.
			lp.height = DataModule.getInstance().getDiplayHeight() / 3;
		}
	}

	public void tintWidget(View view, int color) {
		// Wrapping through DrawableCompat lets the tint apply on older API levels too; the wrapper
		// then replaces the original background.
		Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
		DrawableCompat.setTint(wrappedDrawable, color);
		view.setBackgroundDrawable(wrappedDrawable);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setAppBarWidth();
	}

	@Override
	public void onFinishInflate() {
		doAnim();
		// getContext() must be a MainActivity, or this cast throws ClassCastException.
		final MainActivity context = (MainActivity) getContext();
		TU.acc().setContext(getContext().getApplicationContext());
		SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar);
		title = (TextView) findViewById(R.id.textView8);
		years = (TextView) findViewById(R.id.years);
		// If recolouring the progress drawable fails, the exception is swallowed and the seek bar
		// keeps its default look.
		try {
			seekbar.getProgressDrawable().setColorFilter(
					getResources().getColor(R.color.darkGray),
					PorterDuff.Mode.SRC_IN);
		} catch (Exception e) {

		}
		seekbar.setMax((max - min) / step);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress to years: with min 1 and step 1, progress 4 gives 5 years.
				double value = min + step * progress;
				Log.d("seekbar", value + "");
				int iVal = (int) value;
				String text = TU.acc().text(R.string.yearstitle);
				text = text.replace("_years_", "<b>" + iVal + "</b>");
				title.setText(Html.fromHtml(text));
				// The total shows "0" plus the currency first; updateProgress overwrites it only
				// when CigData has a date, so without one it stays at zero.
				years.setText("0 "
						+ DataModule.getInstance().getCigData().waehrung);
				updateProgress(iVal);

			}
		});
		// Starts at progress 4, so the screen opens on 5 years and this call fills all fields
		// through the listener.
		seekbar.setProgress(4);
		Log.d("breathetest", "yearsa after onfinishinflate");
	}

	public void updateAfterQuit() {
		SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar);
		// SeekBar notifies its listener only when progress actually changes, so going to 0 and
		// back to 4 forces a recalculation from the current CigData even if the bar is already at
		// 4.
		seekbar.setProgress(0);
		seekbar.setProgress(4);
	}

	/**
	 * Takes the year count, not raw progress. Example with 20 cigarettes a day at 0.35: day 7,
	 * week 49, month 49 × 4.34524 = 212.92, year 2555.00, five years 12775.01. Without a CigData
	 * date, neither the text nor selectedyears changes.
	 */
	private void updateProgress(int progress) {
		TextView yearsZigsDay = (TextView) findViewById(R.id.yearsZigsDay);
		TextView yearsKostenZigs = (TextView) findViewById(R.id.yearsKostenZigs);
		TextView yearsKostenTag = (TextView) findViewById(R.id.yearsKostenTag);
		TextView yearsKostenWoche = (TextView) findViewById(R.id.yearsKostenWoche);
		TextView yearsKostenMonat = (TextView) findViewById(R.id.yearsKostenMonat);
		TextView years = (TextView) findViewById(R.id.years);
		CigData cd = DataModule.getInstance().getCigData();
		if (cd.getDate() != null) {
			selectedyears = progress;
			double price = cd.getPricePerCig();

			pricePerDay = cd.getConsumption() * price;
			pricePerWeek = pricePerDay * 7f;
			// average number of weeks per month
			pricePerMonth = pricePerWeek * 4.34524;
			pricePerYear = pricePerMonth * 12f;
			pricePerSelectedYears = pricePerYear * progress;

			yearsZigsDay.setText(cd.getConsumption() + "");
			yearsKostenZigs.setText(format.format(price) + " "
					+ cd.waehrung);
			yearsKostenTag.setText(format.format(pricePerDay) + " "
					+ cd.waehrung);
			yearsKostenWoche.setText(format.format(pricePerWeek) + " "
					+ cd.waehrung);
			yearsKostenMonat.setText(format.format(pricePerMonth) + " "
					+ cd.waehrung);
			years.setText(format.format(pricePerSelectedYears) + " "
					+ cd.waehrung);
		}

	}

	/**
	 * Uses selectedyears and pricePerSelectedYears from the last successful updateProgress; unlike
	 * the on-screen total, no space is put between the amount and the currency.
	 */
	String getShareString() {
		CigData cd = DataModule.getInstance().getCigData();

		String share = TU.acc().text(R.string.shareyears);
		share = share.replace("_years_", "" + selectedyears);
		share = share.replace("_money_",
				format.format(pricePerSelectedYears) + cd.waehrung);
		return share;
	}

	/**
	 * Shows a bottom sheet with two entries, community and others, and builds the share text once,
	 * before the dialog opens.
	 */
	public void showShare() {
		ArrayList<Item> item = new ArrayList<Item>();
		final String share = getShareString();
		final MainActivity m = (MainActivity) getContext();

		if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
		} 
		item.add(new SelectionData(TU.acc().text(R.string.community),
				R.drawable.abtip));
		item.add(new SelectionData(TU.acc().text(R.string.andere),
				R.drawable.share));
		NewDialogListAdapter myAdapter = new NewDialogListAdapter(getContext(), item);
		final DialogPlus dialog = DialogPlus
				.newDialog(getContext())
				.setHeader(R.layout.dialogheaderitem)
				.setGravity(Gravity.BOTTOM).setAdapter(myAdapter)
				.setPadding(50, 25, 50, 25).setContentHeight(600)
				.setContentBackgroundResource(R.drawable.appbackground)
				.setExpanded(false)
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(DialogPlus dialog, Object item,
							View view, int position) {

						SelectionData data = (SelectionData) item;
						// Dispatch compares the clicked item's label with localized strings, so
						// entry labels must equal those string resources to trigger an action; the
						// dialog is dismissed after any click.
						if (data.getDistance().equals(
								TU.acc().text(R.string.fb_pin))) {
							Utils.showFacebook(m);
						} else if (data.getDistance().equals(
								TU.acc().text(R.string.twittertweet))) {
							Utils.showTwitter(m);
						} else if (data.getDistance().equals(
								TU.acc().text(R.string.andere))) {
							Utils.showShareOtherButFacebookInfoBefore(share, m);
						} else if (data.getDistance().equals(
								TU.acc().text(R.string.community))) {
							Utils.showShareCommunity(m, share);
						}

						dialog.dismiss();

					}

				}).create();

		// The header exists only after create(), so its title is set here, before show().
		TextView title = (TextView) dialog.getHeaderView().findViewById(
				R.id.text);
		title.setText(TU.acc().text(R.string.status_teilen));

		dialog.show();
	}

	@Override
	public void activate() {
		if (DataModule.getInstance().getCigData().getDate() == null) {
		}
	}

	@Override
	public void setTitle() {

	}

	@Override
	public void init() {

	}

	/**
	 * Assumes the header ImageView holds a BitmapDrawable; any other drawable makes the cast
	 * throw.
	 */
	public Bitmap getPaletteBitmap() {
		View v = findViewById(R.id.doubleheader);
		ImageView headerImage = (ImageView) v.findViewById(R.id.header);
		return ((BitmapDrawable) headerImage.getDrawable()).getBitmap();
	}

	/**
	 * With a null palette nothing changes. With no vibrant swatch the total uses the theme's dark
	 * colour; darker with factor 1.0 keeps its brightness, passing it through HSV only.
	 */
	public void adjustColors(PPalette palette) {
		if (palette != null) {
			PPalette.Swatch vibrantSwatch = palette.getVibrantSwatch();
			if (vibrantSwatch != null) {
				years.setTextColor(vibrantSwatch.getRgb());
			} else {
				years.setTextColor(ColorUtils
						.darker(ColorUtils.getColorDark(DataModule
								.getInstance().getMainActivity()), 1.0f));
			}

			View stats = findViewById(R.id.userheader);
			// The user header background uses the light muted swatch, or the dingensfarbe colour
			// resource when the palette has none.
			PPalette.Swatch lightMutedSwatch = palette.getLightMutedSwatch();
			if (lightMutedSwatch != null) {
				stats.setBackgroundDrawable(new ColorDrawable(lightMutedSwatch
						.getRgb()));
			} else {
				stats.setBackgroundDrawable(new ColorDrawable(getResources()
						.getColor(R.color.dingensfarbe)));
			}
		}
	}

	public void updateStatusBar() {

	}

	@Override
	public void asyncCallback(AsyncTask task) {
		if (task instanceof ImageLoaded) {

		} else if (task instanceof LoadTipsAT) {

		}

	}
}
