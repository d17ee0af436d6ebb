/*
 * Supplies a ViewPager with one avatar page per drawable in the images list. Each page is built
 * once and cached by position in leItems. destroyItem only detaches a page from the pager, so a
 * later instantiateItem re-adds the same cached object. Each page serves as its own key object,
 * which is why isViewFromObject compares by identity.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.TreeMap;

import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.layout.AvatarView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.setup.FlippableView;

/**
 * this class is the adapter for the avatar view pager
 * 
 */
public class AvatarPageAdapter extends PagerAdapter {
	private ArrayList<Drawable> images;
	private Context mContext;
	/**
	 * Cache keyed by page position; entries are never removed, even when a page is destroyed.
	 */
	TreeMap<Integer,FlippableView> leItems = new TreeMap<Integer,FlippableView>();
	private final CDDialog dia; 

	/**
	 * creates the AvatarPageAdapter, and sets the avatar images, the context and the dialog
	 * 
	 * @param context
	 * @param images
	 * @param dia
	 */
	public AvatarPageAdapter(Context context, ArrayList<Drawable> images, CDDialog dia) {
		this.mContext = context;
		this.images = images;
		this.dia = dia;
	}

	@Override
	public void startUpdate(ViewGroup collection) {
		super.startUpdate(collection);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		Object result = null;

		// A new page is initialised, inflated and activated; a cached page gets init and activate
		// again but not onFinishInflate.
		if (leItems.containsKey(position) == false) {
			FlippableView item = new AvatarView(mContext,images.get(position),dia);
			result = item;
			leItems.put(position, item);
			item.init();
			item.onFinishInflate();
			item.activate();
			collection.addView((View) item);

		} else {
			FlippableView item = leItems.get(position);
			result = item;
			item.init();
			item.activate();
			collection.addView((View) item);


		}
		return result;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

	/**
	 * this applies the color palette to the gallery views created so far
	 * 
	 */
	public void adjustColors(PPalette pal2) {

		// Only pages built so far are recoloured, and only those that are GaleryView instances.
		for (FlippableView vw : leItems.values()) {
			if (vw instanceof GaleryView) {
				((GaleryView) vw).adjustColors(pal2);
			}
		}
	}

	@Override
	public int getCount() {
		return this.images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Titles are one-based: position 0 gives "Avatar 1".
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		return "Avatar "+(position+1);
	}
}
