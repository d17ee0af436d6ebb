/*
 * Supplies the welcome pages to a pager. It builds one view per position on first request and
 * keeps it in a sorted map, so later requests reuse it. Each page is a WelcomeView over the same
 * layout, given its position so it can pick its own image and text. The pager reference passed
 * through setPager lets nextView step through the pages, wrapping from the last back to the first.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

import org.lanririx.breathe.R;

public class WelcomePageAdapter extends PagerAdapter
{
	private String userid = "";
	private boolean editable = true;
	private boolean profile = false;
	FlippableView view;
	private ViewPager pager;

	private Context mContext;
	/**
	 * Cache of built pages keyed by position; entries are never removed, so destroyItem only
	 * detaches a view and the same instance is attached again later.
	 */
	TreeMap<Integer, FlippableView> leItems = new TreeMap<Integer, FlippableView>();

	public WelcomePageAdapter(Context ctx)
	{

	}

	public WelcomePageAdapter(Context ctx, FlippableView view)
	{
		this.mContext = ctx;
		this.view = view;
	}

	public FlippableView getCurrentView(int index)
	{
		return leItems.get(index);
	}

	@Override
	public void startUpdate(ViewGroup view)
	{
		super.startUpdate(view);

	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		FlippableView vw = null;

		Bundle data = new Bundle();

		data.putString("userid", this.userid);
		data.putInt("index", position);
		data.putBoolean("editable", this.editable);
		data.putBoolean("profile", this.profile);

		// On the first visit the view is built and cached, then init, the inflate hook and
		// activate run in that order before it is attached; later visits rerun init and activate
		// on the cached view.
		if (! leItems.containsKey(position)) {
			switch (position) {

			case 0:
				vw = new WelcomeView(mContext, R.layout.welcome_first,
						position, this);
				break;
				
			case 1:
				vw = new WelcomeView(mContext, R.layout.welcome_first,
						position, this);
				break;

			case 2:
				vw = new WelcomeView(mContext, R.layout.welcome_first,
						position, this);
				break;

			case 3:
				vw = new WelcomeView(mContext, R.layout.welcome_first,
						position, this);
				break;
				
			case 4:
				vw = new WelcomeView(mContext, R.layout.welcome_first,
						position, this);
				break;
				
			case 5:
				vw = new WelcomeView(mContext, R.layout.welcome_first,
						position, this);
				break;

			default:

				vw = new WelcomeView(mContext, R.layout.welcome_first,
						position, this);
				break;
			}

			leItems.put(position, vw);
			vw.init();
			vw.onFinishInflate();
			vw.activate();
			collection.addView((View) vw);

		} else {

			vw = leItems.get(position);

			vw.init();
			vw.activate();

			collection.addView((View) vw);
		}
		return vw;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view)
	{
		collection.removeView((View) view);
	}
	
	

	
	public void adjustColors(Palette p)
	{
		for (FlippableView fv : leItems.values()) 
		{
            if (fv instanceof  WelcomeView )
            {
            }

		}
	}


	@Override
	public int getCount()
	{
		// Six pages on API level 11 and above, a single page on older versions; nextView's wrap
		// bound of 5 matches the six-page case.
		if (Build.VERSION.SDK_INT > 10)
		{
			return 6;
		}
		else
		{	
			return 1;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// Pages are the views themselves, so instantiateItem returns the view as its key and an
		// identity comparison is enough.
		return view == (View) object;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		Log.d("breathetest", "Adapteer get Page Title");
		return "";
	}

	public void updateInfoView()
	{
		for (FlippableView fv : leItems.values()) {

			if (fv instanceof WelcomeView) {

			}
		}
	}

	public void setPager(ViewPager p) {
		pager =p;
	}

	// advances to the next page, wrapping back to the first after the last one
	public void nextView() {
		// E.g. current item 5 gives 6, which is past 5 and wraps to 0.
		int next = pager.getCurrentItem()+1;
		if (next > 5){
			next = 0;
		}
		pager.setCurrentItem(next);
	}
}
