/*
 * Supplies the help pager with one history-list page, built eagerly in the constructor and cached
 * by position. instantiateItem always takes the cached page, detaches it, reruns init and
 * activate, and attaches it again. The cache therefore must hold every position that getCount
 * reports, which is 1 on all platform versions.
 */
package org.lanririx.breathe.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.layout.HelpHistoryList;
import org.lanririx.breathe.setup.FlippableView;

public class HelpPageAdapter extends PagerAdapter
{

	
	private Context mContext;
	

	TreeMap<Integer, FlippableView> leItems = new TreeMap<Integer, FlippableView>();
	
	
	
	
	
	public HelpPageAdapter(Context ctx)
	{
		this.mContext = ctx;
		

		
		// Runs once, for position 0; the page gets init, the inflate hook and activate before it
		// is cached.
		for (int i = 0; i < 1; i++) {

			FlippableView vw = null;

			switch (i) {

	
			case 0:

				vw = new HelpHistoryList(
						mContext);
				break;
			case 1:

				vw = new HelpHistoryList(
						mContext);
				break;
		
			default:

				break;
			}

			vw.init();

			vw.onFinishInflate();

			vw.activate();

			leItems.put(i, vw);
		}
		

	}
	
	
	
	

	public FlippableView getCurrentView(int index){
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
	

		vw = leItems.get(position);

		collection.removeView((View) vw);

		vw.init();
		vw.activate();

		collection.addView((View) vw);

		
		
		return vw;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view)
	{
		collection.removeView((View)view);
	}
	

	@Override
	public int getCount()
	{
		if (Build.VERSION.SDK_INT > 10)
		{
			return 1;
		}
		else
		{	
			return 1;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == (View) object;
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		
		// Position 0 gets the history title, position 1 a second title, and any other position an
		// empty string.
		return position == 0 ? TU.acc().text(R.string.historylast) :
			position == 1 ? TU.acc().text(R.string.bestanfragen) :
					"";  
	}

	
}
