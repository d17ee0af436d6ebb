/*
 * Supplies a three-page pager titled Infos, Beiträge and Fotos, where every page is currently a
 * Splash view created on first request and cached by position. Later requests for the same
 * position detach, re-initialise and re-attach the cached view instead of building a new one.
 */
package org.lanririx.breathe.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.Splash;
import org.lanririx.breathe.setup.FlippableView;

public class ProfilePageAdapter extends PagerAdapter {

	TreeMap<Integer, FlippableView> leItems = new TreeMap<Integer, FlippableView>();

	private Context mContext;

	private Fragment frag;

	private boolean editable = true;
	private String userid;
	private boolean profile = false;

	/**
	 * Takes the user id from the current user in DataModule and keeps the defaults editable true
	 * and profile false.
	 */
	public ProfilePageAdapter(Context context) {
		mContext = context;
		userid = DataModule.getInstance().getUser().getId();
	}

	public ProfilePageAdapter(Context context, boolean edi, String username,
			boolean pro, Fragment fra) {
		mContext = context;
		frag = fra;
		editable = edi;
		userid = username;
		profile = pro;
	}

	public FlippableView getCurrentView(int ina) {
		return leItems.get(ina);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		Bundle data = new Bundle();
		data.putString("userid", userid);
		data.putInt("index", position);
		data.putBoolean("editable", editable);
		data.putBoolean("profile", profile);
		FlippableView lerow;

		// A new page goes through init, onFinishInflate and activate; a cached page only gets init
		// again, not activate.
		if (!leItems.containsKey(position)) {
			lerow = null;
			switch (position) {
			case 0:
				lerow = new Splash(mContext);
				break;
			case 1:
				lerow = new Splash(mContext);
				break;
			case 2:
				lerow = new Splash(mContext);
				break;
			default:
				break;
			}

			leItems.put(position, lerow);
			lerow.init();
			lerow.onFinishInflate();
			lerow.activate();

			collection.addView((View) lerow);
		} else {
			lerow = leItems.get(position);
			collection.removeView((View) lerow);
			lerow.init();
			collection.addView((View) lerow);

		}
		return lerow;

	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		// Only detaches; the view stays in leItems and is reused on the next instantiateItem for
		// this position.
		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside 0 to 2 keep this initial value.
		String title = "ohlohl";

		switch (position) {
		case 0:
			title = "Infos";
			break;
		case 1:
			title = "Beiträge";
			break;
		case 2:
			title = "Fotos";
			break;
		}

		return title;
	}

}
