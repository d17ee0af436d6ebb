/*
 * Hosts a two-page ViewPager of user-list fragments inside an inflated slide layout, with a tab
 * strip tinted by the app's dark color. The order of set-up matters. The three-argument
 * constructor stores the owning fragment and the start page. Inflation then builds the pager, its
 * page-change listener and a FragmentStatePagerAdapter on that fragment's child manager. Later,
 * activate jumps to the start page. Each page selection becomes a section number that is reported
 * to the main activity through DataModule.
 */
package org.lanririx.breathe.layout;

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

import org.lanririx.breathe.CommunityPageFragment;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MyPagerAdapter;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.UsersPageFragment;
import org.lanririx.breathe.ZoomOutPageTransformer;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;

public class ChallengeContainer extends LinearLayout implements FlippableView, FlippableContainer {


    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return opcl;
    }



    /**
     * Kept in a field so callers can get it through getOnPageChangeListener and fire page
     * selections themselves.
     */
    ViewPager.OnPageChangeListener opcl;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private static final int NUM_PAGES = 2;
    private Fragment fragment;
    /**
     * Page shown by activate; only the three-argument constructor sets it, so the AttributeSet
     * constructor leaves it at 0.
     */
    private int initialPage;

    public ChallengeContainer(Context ctx, Fragment fragment,int initialpage) {
        super(ctx);
        this.fragment = fragment;
        this.initialPage = initialpage;
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }
    public ChallengeContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_slide, this);
        // Both views come with the slide layout and are set to GONE right after inflating, so they
        // take no space in this container.
        findViewById(R.id.msg).setVisibility(View.GONE);
        findViewById(R.id.abamazon).setVisibility(View.GONE);

    }


    @Override
    public void doAnim() {

    }


    @Override
    public void onFinishInflate() {
        doAnim();
        MainActivity context = (MainActivity) getContext();
        mPager = (ViewPager) findViewById(R.id.pager);

        opcl = new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }


            // Maps the selected page to a section code for the activity: 0 gives 101, 1 gives 104,
            // 2 gives 105, 3 gives 102 and 4 gives 103; any other position reports 0.
            @Override
            public void onPageSelected(int position) {
                int section = 0;
                switch (position) {
                    case 0:

                        section = 101;
                        break;

                    case 1:
                        section = 104;
                        break;
                    case 2:
                        section = 105;
                        break;
                    case 3:
                        section = 102;
                        break;
                    case 4:
                        section = 103;
                        break;

                }

                DataModule.getInstance().getMainActivity().onSectionAttached(section);


            }


        };

        mPager.setOnPageChangeListener(opcl);

        // Pages are child fragments of the owning fragment, so fragment must be non-null here;
        // only the three-argument constructor sets it.
        mPagerAdapter = new ScreenSlidePagerAdapter(fragment.getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Setting the adapter shows page 0 without reporting it through the listener, so the
        // listener is called directly to send section 101 for the first page.
        opcl.onPageSelected(0);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        PagerTabStrip heder = (PagerTabStrip) findViewById(R.id.pager_header);
        heder.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColorDark(getContext())));
        heder.setTextColor(Color.WHITE);



    }

    @Override
    public void activate() {
        // Moving to a page other than the current one fires onPageSelected and so reports a new
        // section; an initialPage of 0 keeps section 101.
        mPager.setCurrentItem(initialPage);
    }

    @Override
    public void setTitle() {

    }


    /**
     * Hands out one UsersPageFragment per position and caches each instance in leItems, so
     * repeated getItem calls for a position return the same fragment.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter {


        TreeMap<Integer, Fragment> leItems = new TreeMap<Integer, Fragment>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        public Fragment getItem(int position) {
            // A missing key and a stored null both lead to a new fragment, which then takes that
            // position's entry.
            if (!leItems.containsKey(position) || leItems.get(position) == null) {
                leItems.put(position, UsersPageFragment.newInstance(null, position));
            }
            return leItems.get(position);
        }

        @Override
        public int getCount() {
            // Fixes the pager at two pages, so only positions 0 and 1 reach getItem and
            // getPageTitle.
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Position 0 shows the online label followed by the current online-user count in
            // parentheses, e.g. 3 users give "<label> (3)"; positions 1 to 4 show fixed labels and
            // any other position gets an empty title. The count is read each time a title is asked
            // for.
            return position == 0 ? TU.acc().text(R.string.online) + " (" + DataModule.getInstance().getUsersOnline().size() + ")" : position == 1 ? TU.acc().text(R.string.toptips) : position == 2 ? TU.acc().text(R.string.topcomments) : position == 3 ? TU.acc().text(R.string.friendlist) : position == 4 ? TU.acc().text(R.string.listbann) : "";
        }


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



    @Override
    public void deactivate() {

    }

    @Override
    public ViewPager getPager() {
        return mPager;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private CommunityPageFragment currentFragment;


    public CommunityPageFragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(CommunityPageFragment currentFragment) {
        this.currentFragment = currentFragment;
    }
}
