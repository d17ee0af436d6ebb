/*
 * Pager adapter that supplies up to three pages, ConsumeOne, Years and Costs, and caches each
 * created page in leItems by position. On the first request for a position, instantiateItem
 * creates the page, runs init, onFinishInflate and activate, and adds it to the container. Later
 * requests reuse the cached page and run only init and activate before adding it again.
 * destroyItem only removes the view from the container, so the cached instance survives for reuse.
 * updateInfoView tells the cached Costs and Years pages to refresh.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.TreeMap;

import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.ConsumeOne;
import org.lanririx.breathe.layout.Costs;
import org.lanririx.breathe.layout.GaleryView;
import org.lanririx.breathe.layout.Years;
import org.lanririx.breathe.setup.FlippableView;

public class ConsumePageAdapter extends PagerAdapter
{
    private Context mContext;
    private boolean editable = true;
    private boolean profile = false;
    private String userid;

    /**
     * Returns null for a position whose page has not been instantiated yet.
     */
    public FlippableView getCurrentView(int position) {
        return leItems.get(position);
    }


    /**
     * Pages by position; entries are never removed, so each position is built at most once per
     * adapter.
     */
    TreeMap<Integer,FlippableView> leItems = new TreeMap<>();
    FlippableView view;

    public ConsumePageAdapter(Context context)
    {
        mContext = context;

        // The user id is read once here, so every page Bundle carries the id that was current when
        // the adapter was created.
        userid = DataModule.getInstance().getUser().getId();
    }

    public ConsumePageAdapter(Context context, FlippableView view)
    {
        mContext = context;
        this.view = view;

        userid = DataModule.getInstance().getUser().getId();
    }


    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position)
    {
        FlippableView vw = null;
        // A Bundle is built on every call, but only the GaleryView branch uses it.
        Bundle data = new Bundle();
        data.putString("userid", userid);
        data.putInt("index", position);
        data.putBoolean("editable", editable);
        data.putBoolean("profile", profile);



        if (!leItems.containsKey(position) ) {


            switch (position)
            {
                case 0:
                    vw = new ConsumeOne(mContext);
                    break;

                case 1:
                    vw = new Years(mContext);
                    break;

                case 2:
                    vw = new Costs(mContext, view);
                    break;


                default:
                    // The pager only requests positions below getCount, so with at most 3 pages
                    // this branch is not reached.
                    vw = new GaleryView(mContext, data,view);

            }

            leItems.put(position,vw);

                vw.init();
                vw.onFinishInflate();
                vw.activate();
                collection.addView((View)vw);

        } else {
            // A cached page skips onFinishInflate and gets only init and activate again before it
            // is added back.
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

    public void adjustColors(Palette p) {
        for (FlippableView v : this.leItems.values()) {
        }
    }


    @Override
    public int getCount()
    {

        int endline = 3;

        // On SDK 10 and lower only the first page, ConsumeOne, is shown.
        if(Build.VERSION.SDK_INT <=  10) {
            endline = 1;
        }

        return endline;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == (object);
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        Log.d("breathetest","Adapteer get Page Title");
        // Positions 0 to 2 map to the three page titles, and any other position gets an empty
        // title.
        CharSequence f =  position == 0  ?
                TU.acc().text(R.string.ueberblick) :
                position == 1  ?
                        TU.acc().text(R.string.ueberjahre) : position == 2 ?
                        TU.acc().text(R.string.kostenprozig) :
                        "";
        return f;
    }

    public void updateInfoView() {

        // Only cached pages are refreshed; a Costs or Years page that has never been instantiated
        // is skipped.
        for (FlippableView view : leItems.values()) {
            if (view instanceof Costs) {
                ((Costs)view).updateAfterQuit();
            } else if ( view instanceof Years ) {
                ((Years)view).updateAfterQuit();
            }

        }
    }
}
