/*
 * Each page's GaleryView gets a Bundle with the user id, slot index, editable and profile flags,
 * plus the owner view. Views are cached in leItems by position. When the pager asks for a cached
 * view again, it is initialised and activated again but not inflated again. The page count comes
 * from the shared DataModule gallery size, not from the cache, and adjustColors reaches only views
 * already built.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.setup.FlippableView;

/**
 * Pager over a user's gallery images, one GaleryView per slot. Pages are built on first request
 * and kept, so destroyItem only detaches them.
 */
public class GaleryPageAdapter extends PagerAdapter {

	/**
	 * Sorted by slot position, and nothing removes entries, so every page ever shown stays in
	 * memory.
	 */
	TreeMap<Integer, GaleryView> leItems = new TreeMap<Integer, GaleryView>();

	private Context mContext;
	private boolean editable;
	private String userid;
	private boolean profile;
	private FlippableView owner;

	public GaleryPageAdapter(Context context, boolean edi, String userid, boolean pro, FlippableView owner) {
		mContext = context;
		editable = edi;
		this.userid = userid;
		profile = pro;
		this.owner = owner;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		GaleryView item = leItems.get(position);
		if (item == null) {
			Bundle data = new Bundle();
			data.putString("userid", userid);
			data.putInt("index", position);
			data.putBoolean("editable", editable);
			data.putBoolean("profile", profile);
			item = new GaleryView(mContext, data, owner);
			leItems.put(position, item);
			item.init();
			item.onFinishInflate();
			item.activate();
		} else {
			item.init();
			item.activate();
		}
		collection.addView(item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	/**
	 * Applies the palette to the pages built so far.
	 */
	public void adjustColors(PPalette palette) {
		for (GaleryView vw : leItems.values()) {
			vw.adjustColors(palette);
		}
	}

	@Override
	public int getCount() {
		// Read on every call, so a changed gallery size takes effect only after the pager is told
		// that the data set changed.
		return DataModule.getInstance().getGalerySize();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Position 0 gives "1. " followed by the localised word, so titles count from one.
		return (position + 1) + ". " + TU.acc().text(R.string.bild);
	}
}
