/*
 * Supplies the summary pager: an overview page followed by poison, worldwide death, yearly and
 * cost pages, five pages on SDK levels above 10 and only the first two below that. The constructor
 * that takes a host view builds all five pages up front, while the others leave the cache empty so
 * instantiateItem creates pages lazily. Pages live in leItems by position and destroyItem only
 * detaches them, so later calls reuse them. adjustColors and updateInfoView reach into the cached
 * pages and the host view to push a palette or refresh cost and year data.
 */
package org.lanririx.breathe.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.layout.Costs;
import org.lanririx.breathe.layout.Deaths;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.layout.Poisons;
import org.lanririx.breathe.layout.SummaryEmbedded;
import org.lanririx.breathe.layout.SummaryEmbeddedNew;
import org.lanririx.breathe.layout.Years;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;

public class SummaryPageAdapteer extends PagerAdapter {

	TreeMap<Integer, FlippableView> leItems = new TreeMap<Integer, FlippableView>();

	private Context mContext;

	private boolean editable = true;
	private String userid;
	private boolean profile = false;
	/**
	 * Host view passed on to the Costs and GaleryView pages and searched by adjustColors for the
	 * share button; it stays null in the constructors that do not take it.
	 */
	FlippableView view;

	public SummaryPageAdapteer(Context context) {
		mContext = context;
		userid = DataModule.getInstance().getUser().getId();
	}

	/**
	 * Prebuilds pages 0 to 4 in order, page 0 as SummaryEmbeddedNew, each initialised, inflated
	 * and activated before it is cached.
	 */
	public SummaryPageAdapteer(Context context, FlippableView activ) {
		mContext = context;
		view = activ;
		userid = DataModule.getInstance().getUser().getId();
		for (int i = 0; i < 5; i++) {
			Bundle data = new Bundle();
			data.putString("userid", userid);
			data.putInt("index", i);
			data.putBoolean("editable", editable);
			data.putBoolean("profile", profile);
			FlippableView lerow;

			switch (i) {
			case 0:
				lerow = new SummaryEmbeddedNew(mContext);
				break;
			case 1:
				lerow = new Poisons(mContext);
				break;
			case 2:
				lerow = new Deaths(mContext);
				break;
			case 3:
				lerow = new Years(mContext);
				break;
			case 4:
				lerow = new Costs(mContext, activ);
				break;
			default:
				lerow = new GaleryView(mContext, data, activ);
				break;
			}

			lerow.init();
			lerow.onFinishInflate();
			lerow.activate();
			leItems.put(i, lerow);
		}
	}

	public SummaryPageAdapteer(Context context, boolean edi, String username,
			boolean pro) {
		mContext = context;

		editable = edi;
		userid = username;
		profile = pro;

	}

	public SummaryPageAdapteer(Context context, boolean edi, String username,
			boolean pro, FlippableView activ) {
		view = activ;
		mContext = context;

		editable = edi;
		userid = username;
		profile = pro;
	}

	/**
	 * Returns null for a position that has not been built yet, which happens in adapters filled
	 * lazily by instantiateItem.
	 */
	public FlippableView getCurrentView(int ina) {
		return leItems.get(ina);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {

		Bundle data = new Bundle();

		data.putString("userid", userid);
		data.putInt("index", position);
		data.putBoolean("editable", editable);
		data.putBoolean("profile", profile);
		FlippableView lerow;

		// Only reached when the page was not prebuilt. This mapping differs from the
		// constructor's only at 0, which is SummaryEmbedded; 5 or above is a GaleryView that
		// receives the bundle above.
		if (!leItems.containsKey(position)) {
			switch (position) {
			case 0:
				lerow = new SummaryEmbedded(mContext);
				break;
			case 1:
				lerow = new Poisons(mContext);
				break;
			case 2:
				lerow = new Deaths(mContext);
				break;
			case 3:
				lerow = new Years(mContext);
				break;
			case 4:
				lerow = new Costs(mContext, view);
				break;
			default:
				lerow = new GaleryView(mContext, data, view);
				break;
			}

			leItems.put(position, lerow);
			lerow.init();
			lerow.onFinishInflate();
			lerow.activate();
			collection.addView((View) lerow);
		} else {
			// A cached page is re-initialised and reactivated before it is attached again.
			lerow = leItems.get(position);
			lerow.init();
			lerow.activate();
			collection.addView((View) lerow);

		}
		return lerow;

	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		
		collection.removeView((View) view);
	}

	public void restore() {

	}

	/**
	 * Tints the share button inside the host view, then forwards the palette to every cached page
	 * of a known type; pages not built yet get no colours. Needs a constructor that set the host
	 * view, since findViewById is called on it.
	 */
	public void adjustColors(PPalette swatch)
	{
		FloatingActionButton fab = (FloatingActionButton) ((View) view).findViewById(R.id.abshareyears);
		// Uses the vibrant swatch colour when there is one; with no palette or no vibrant swatch
		// the tint is the main activity's dark colour passed through ColorUtils.darker with factor
		// 0.88.
		if(swatch!=null)
		{
			PPalette.Swatch vib = swatch.getVibrantSwatch();
			if(vib!=null){
				fab.setBackgroundTintList(ColorStateList.valueOf(vib.getRgb()));
			}
			else
			{
				fab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),.88f)));		
			}
		}
		else
		{fab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),.88f)));
		}

		
		for (FlippableView child : leItems.values())
		{
			if(child instanceof GaleryView)
				((GaleryView)child).adjustColors(swatch);
			else if(child instanceof SummaryEmbeddedNew)
				((SummaryEmbeddedNew)child).adjustColors(swatch);
			else if(child instanceof Costs)
				((Costs)child).adjustColors(swatch);
			else if(child instanceof Years)
				((Years)child).adjustColors(swatch);
			else if(child instanceof Poisons)
				((Poisons)child).adjustColors(swatch);
			else if(child instanceof Deaths)
				((Deaths)child).adjustColors(swatch);
		}
	}
	
	@Override
	public int getCount() {
		// Below SDK 11 only the overview and poison pages are offered, so the pager never requests
		// positions 2 to 4.
		if (Build.VERSION.SDK_INT > 10)
		{
			return 5;
		}

		else
			return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0 to 4 return an empty title.
		String title = "";
		Log.d("breathetest","Adapteer get Page Title");
		if (position == 0) {
			title = TU.acc().text(R.string.ueberblick);
		} else if (position == 1) {
			title = TU.acc().text(R.string.giftstoffe);
		} else if (position == 2) {
			title = TU.acc().text(R.string.weltweit);
		} else if (position == 3) {
			title = TU.acc().text(R.string.ueberjahre);
		} else if (position == 4) {
			title = TU.acc().text(R.string.kostenprozig);
		}

		return title;
	}

	public void updateInfoView() {
		// Only Costs and Years pages are refreshed, and only if they are already cached.
		for (FlippableView child : leItems.values())
		{
			if(child instanceof Costs)
				((Costs)child).updateAfterQuit();
			else if(child instanceof Years)
				((Years)child).updateAfterQuit();

		}
	}
}
