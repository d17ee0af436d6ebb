/*
 * Supplies the pages of a challenge pager from a position-keyed cache of FlippableView pages. The
 * three-argument constructor builds both pages up front, a challenge detail and its participants
 * list, running init, the inflate hook and activate on each. The other constructors leave the
 * cache empty, so instantiateItem builds a summary, poisons, years, costs or gallery page on first
 * request. getCount is 2 on every platform version, so the pager asks only for positions 0 and 1.
 * adjustColors and updateInfoView forward to cached pages of the matching type.
 */
package org.lanririx.breathe.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.layout.ChallengeParticipants;
import org.lanririx.breathe.layout.Costs;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.layout.NewChallengeDetail;
import org.lanririx.breathe.layout.Poisons;
import org.lanririx.breathe.layout.SummaryEmbedded;
import org.lanririx.breathe.layout.Years;
import org.lanririx.breathe.setup.FlippableView;

public class ChallengePageAdapter extends PagerAdapter
{
	private String userid ;
	private boolean editable = true;
	private boolean profile = false;
	FlippableView view; 
	
	private Context mContext;
	

	TreeMap<Integer, FlippableView> leItems = new TreeMap<Integer, FlippableView>();

	public ChallengePageAdapter(Context ctx)
	{
		this.mContext = ctx;
		
		// Reads the current user's id from the shared data module, which must already hold a user.
		this.userid = DataModule.getInstance().getUser().getId();
	}
	
	
	public ChallengePageAdapter(Context ctx, FlippableView view, Bundle data)
	{	
		this.mContext = ctx;
		this.view = view;
		
		this.userid = DataModule.getInstance().getUser().getId();
		
		// Builds pages 0 and 1 eagerly from the passed data, so they exist before the pager asks
		// for them and instantiateItem takes its cached branch.
		for (int i = 0; i < 2; i++) {

			FlippableView vw = null;

			switch (i) {

	
			case 0:

				vw = new NewChallengeDetail(
						mContext, data , view, this);
				
				break;

			case 1:

				vw = new ChallengeParticipants(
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

	public ChallengePageAdapter(Context ctx, boolean editable, String userid, boolean profile)
	{
		this.mContext = ctx;
		this.editable = editable;
		this.userid = userid;
		this.profile = profile;
	}
	
	
	public ChallengePageAdapter(Context ctx, boolean editable, String userid, boolean profile, FlippableView view)
	{
		this.view = view;
		this.mContext = ctx;
		this.editable = editable;
		this.userid = userid;
		this.profile = profile;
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
		
		Bundle data = new Bundle();
		
		data.putString("userid", this.userid);
		data.putInt("index", position);
		data.putBoolean("editable", this.editable);
		data.putBoolean("profile", this.profile);

		// An uncached position creates a page by type: 0 summary, 1 poisons, 2 years, 3 costs, and
		// anything higher a gallery that receives the extras built above.
		if (! leItems.containsKey(position)) {
			
			
			switch (position) {

			case 0:

				vw = new SummaryEmbedded(mContext);
				
				break;

			case 1:

				vw = new Poisons(mContext);
				break;

			case 2:

				vw = new Years(mContext);
				
				break;

			case 3:

				vw = new Costs(mContext, this.view);
				
				break;

			default:

				vw = new GaleryView(mContext, data, this.view);
				break;
			}

			leItems.put(position, vw);

			vw.init();

			vw.onFinishInflate();

			vw.activate();

			collection.addView((View) vw);

		} else {

			vw = leItems.get(position);

			// Detaching before re-adding keeps the view from being added twice if it is still a
			// child of the collection.
			collection.removeView((View) vw);

			vw.init();
			vw.activate();

			collection.addView((View) vw);
		}
		
		
		return vw;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view)
	{
		collection.removeView((View)view);
	}
	
	
	
	
	/**
	 * Only challenge detail pages receive the palette; other cached pages are skipped.
	 */
	public void adjustColors(PPalette p)
	{
		for (FlippableView fv : leItems.values())
		{

			if (fv instanceof NewChallengeDetail)
			{
				((NewChallengeDetail)fv).adjustColors(p);
			}
		}
	}
	
	
	@Override
	public int getCount()
	{
		if (Build.VERSION.SDK_INT > 10)
		{
			return 2;
		}
		else
		{	
			return 2;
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
		Log.d("breathetest", "Adapteer get Page Title");
		
		// Positions 0 to 4 take their titles from string resources through TU; any other position
		// gets an empty title.
		return position == 0 ? TU.acc().text(R.string.commentssignle) :
			position == 1 ? TU.acc().text(R.string.participantstitle) :
				position == 2 ? TU.acc().text(R.string.weltweit) : 
					position == 3 ? TU.acc().text(R.string.ueberjahre) : 
						position == 4 ? TU.acc().text(R.string.kostenprozig) : 
					 "";
	}
	
	
	/**
	 * Refreshes cost and year pages after a quit; other page types are left as they are.
	 */
	public void updateInfoView()
	{
		for (FlippableView fv : leItems.values())
		{
			if (fv instanceof Costs)
			{
				((Costs)fv).updateAfterQuit();
			}
			else if (fv instanceof Years)
			{
				((Years)fv).updateAfterQuit();
			}
		}
	}
	
}
