/*
 * Shows two swipeable pages for a single user in a pager with a tab strip, using the screen_slide
 * layout that both constructors inflate into this view. onFinishInflate then wires the pager. Its
 * adapter creates one UserPageFragment per position under the child fragment manager of the
 * fragment given to the three-argument constructor. Its page listener reports a section code for
 * each selected page to the main activity. activate later moves the pager to the page chosen at
 * construction.
 */
package org.lanririx.breathe.layout;

import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.TreeMap;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MyPagerAdapter;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.UserPageFragment;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;

public class UserContainer extends LinearLayout implements FlippableView, FlippableContainer {

    /**
     * Page count returned by the adapter; positions 0 and 1 are the only ones with titles and
     * section codes.
     */
    private int NUM_PAGES = 2;

    /**
     * The pager widget, which handles animation and allows swiping horizontally between the pages.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;
    /**
     * Host fragment whose child fragment manager owns the page fragments; onFinishInflate reads
     * it, and only the three-argument constructor sets it.
     */
    private Fragment fragment;
    private ViewPager.OnPageChangeListener opcl;
    /**
     * Page that activate switches to; stays 0 with the attribute-set constructor.
     */
    private int initialPage;

    public UserContainer(Context ctx, Fragment fragment, int inital) {
        super(ctx);
        this.fragment = fragment;
        this.initialPage = inital;
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    @Override
    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        // Returns the listener built in onFinishInflate, or null before that has run.
        return opcl;
    }

    public UserContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_slide, this);
        // The inflated layout has a msg view that this container keeps hidden.
        findViewById(R.id.msg).setVisibility(View.GONE);
    }

    public void doAnim() {
    }

    @Override
    public void onFinishInflate() {

        doAnim();

        final MainActivity context = (MainActivity) getContext();

        mPager = (ViewPager) findViewById(R.id.pager);
        opcl = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 maps to section 91 and position 1 to 92; any other position reports
                // 0.
                int section = 0;
                switch (position) {
                    case 0:
                        section = 91;
                        break;
                    case 1:
                        section = 92;
                        break;
                }
                DataModule.getInstance().getMainActivity().onSectionAttached(section);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mPager.setOnPageChangeListener(opcl);
        mPagerAdapter = new ScreenSlidePagerAdapter(fragment.getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Setting the adapter does not fire onPageSelected for the first page, so page 0's section
        // is reported here directly.
        opcl.onPageSelected(0);

        PagerTabStrip heder = (PagerTabStrip) findViewById(R.id.pager_header);
        // The tab strip gets the app's dark color as background, with white titles.
        heder.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColorDark(getContext())));
        heder.setTextColor(Color.WHITE);
    }

    @Override
    public void activate() {
        // Posting to the pager's queue defers the page switch until work already queued for the
        // pager, such as its layout pass, has run.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                mPager.setCurrentItem(initialPage);
            }
        });
    }

    @Override
    public void setTitle() {

    }

    public void loadBackground() {
    }

    @Override
    public void init() {
    }

    @Override
    public void asyncCallback(AsyncTask task) {
    }

    public void setImageData(byte[] b) {
    }

    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter {
        /**
         * Caches fragments by position, so repeated getItem calls for one position return the same
         * instance instead of a new one.
         */
        TreeMap<Integer, Fragment> leItems = new TreeMap<Integer, Fragment>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A missing key and a key mapped to null both lead to a fresh UserPageFragment for
            // that position.
            if (!leItems.containsKey(position) || leItems.get(position) == null) {
                leItems.put(position, UserPageFragment.newInstance(position));
            }
            return leItems.get(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Positions 0 and 1 take titles from string resources; any other position gets an
            // empty title.
            return position == 0 ? TU.acc().text(R.string.privatdetail) :
                    position == 1 ? TU.acc().text(R.string.privatchat) : "";

        }

    }


    @Override
    public void deactivate() {

    }

    @Override
    public ViewPager getPager() {
        return this.mPager;
    }

}
