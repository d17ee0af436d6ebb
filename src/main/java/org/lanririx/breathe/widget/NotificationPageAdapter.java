/*
 * Supplies a two-page pager whose pages are notification lists built once in the constructor and
 * then reused. Page 0 is built with the condition "where seen = 0" and page 1 with an empty
 * condition. Each page is kept in a map by position, so the pager only attaches and detaches the
 * same view objects.
 */
package org.lanririx.breathe.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.dialogplus.DialogPlus;

import java.util.TreeMap;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.layout.NotificationList;
import org.lanririx.breathe.setup.FlippableView;

public class NotificationPageAdapter extends PagerAdapter {

	TreeMap<Integer, FlippableView> leItems = new TreeMap<Integer, FlippableView>();

	private Context mContext;

	
	private final DialogPlus mDialog;


	public NotificationPageAdapter(Context context, DialogPlus dia) {
		mContext = context;
		mDialog = dia;
		for (int j=0; j<=1; j++)
			{
				FlippableView lerow = null;
				switch (j) {
				case 0:
					lerow =new NotificationList(mContext,mDialog,"where seen = 0");
					break;
				case 1:
					lerow =new NotificationList(mContext,mDialog,"");

					break;
				default:
					break;
				}

				// Each page runs init, onFinishInflate and activate before it is stored, so it is
				// ready before the pager first asks for it.
				lerow.init();
				lerow.onFinishInflate();
				lerow.activate();
				leItems.put(j, lerow);
			}
	}

	public FlippableView getCurrentView(int ina) {
		// TreeMap.get returns null for any position other than 0 or 1.
		return leItems.get(ina);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		FlippableView lerow = leItems.get(position);

		// Detaching first keeps a page that is still a child of this container from being added a
		// second time; the page is then re-initialised and reactivated before it is attached
		// again.
		collection.removeView((View) lerow);
		lerow.init();

		lerow.activate();
		collection.addView((View) lerow);
		return lerow;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {

		collection.removeView((View) view);
	}

	@Override
	public int getCount() {
		if (Build.VERSION.SDK_INT > 10)
		{
		}
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity check works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";

		if (position == 0) {
			title = TU.acc().text(R.string.newnewnotifications);
		} else if (position == 1) {
			title = TU.acc().text(R.string.oldnotifications);
		}

		return title;
	}
}
