/*
 * A LinearLayout that inflates R.layout.screen_slide and, in onFinishInflate, wires a ViewPager to
 * a four-page FragmentStatePagerAdapter of DetailPageFragment pages under a PagerTabStrip header.
 * Each page selection is turned into a section number (51 to 54) and reported to the main activity
 * through DataModule. The pages live in the host fragment's child fragment manager when a fragment
 * is given, otherwise in the activity's support fragment manager. activate() later jumps the pager
 * to the initialPage passed to the constructor.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.TreeMap;

import org.lanririx.breathe.DetailPageFragment;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.MyPagerAdapter;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;

public class DetailContainer extends LinearLayout implements FlippableView, FlippableContainer {
     /**
      * Page count returned by the adapter's getCount; onPageSelected and getPageTitle only map
      * positions 0 to 3, so a larger value would give extra pages section 0 and an empty title.
      */
     int NUM_PAGES = 4;
    /**
     * The pager widget, which allows swiping horizontally between the detail pages.
     */
    private ViewPager mPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;


    /**
     * Created in onFinishInflate, so getOnPageChangeListener returns null before inflation has
     * finished.
     */
    ViewPager.OnPageChangeListener opcl;
    private Fragment fragment;
    private int initialPage;


    /**
     * The fields are assigned before initLayout so the fragment and start page are already set
     * when the pager is wired up.
     */
    public DetailContainer(Context ctx, Fragment fragment, int initialPage) {
        super(ctx);
        this.fragment = fragment;
        this.initialPage = initialPage;
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * XML constructor: fragment stays null and initialPage stays 0, so the adapter falls back to
     * the activity's support fragment manager and activate shows page 0.
     */
    public DetailContainer(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return opcl;
    }


    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.screen_slide, this);
    }

    @Override
    public void doAnim() {

    }

    @Override
    public void onFinishInflate() {
        doAnim();

        // Instantiate a ViewPager and a PagerAdapter.
        MainActivity context = (MainActivity) getContext();
        // The inflated screen_slide layout must contain R.id.pager, otherwise mPager is null and
        // the next calls fail.
        mPager = (ViewPager) findViewById(R.id.pager);


        opcl = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int side) {

                // Section numbers of the detail pages
                int section = 0;
                // Maps the page index to a section number, e.g. swiping to page 2 reports 53; any
                // index outside 0 to 3 reports 0.
                switch (side) {
                    case 0:
                        section = 51;
                        break;
                    case 1:
                        section = 52;
                        break;
                    case 2:
                        section = 53;
                        break;
                    case 3:
                        section = 54;
                        break;
                    default:
                        break;

                }

                // Requires DataModule to already hold the MainActivity, otherwise this call has no
                // target.
                DataModule.getInstance().getMainActivity().onSectionAttached(section);

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        mPager.setOnPageChangeListener(opcl);

        // Nested inside a fragment, the pages must be owned by that fragment's child manager so
        // they are saved and destroyed with it.
        mPagerAdapter = new ScreenSlidePagerAdapter(fragment != null ? fragment.getChildFragmentManager() : context.getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // ViewPager does not report its initial page through onPageSelected, so section 51 for
        // page 0 is sent by hand here.
        opcl.onPageSelected(0);

        PagerTabStrip heder = (PagerTabStrip) findViewById(R.id.pager_header);
        heder.setBackgroundDrawable(new ColorDrawable(ColorUtils.getColorDark(getContext())));
        heder.setTextColor(Color.WHITE);
    }

    @Override
    public void activate() {
        // Moves to the start page chosen at construction; for the XML constructor this is 0.
        mPager.setCurrentItem(initialPage);

        Bundle activeData = DataModule.getInstance().getCurrentTipBundle();
        String title=TU.acc().text(R.string.tippansicht);
        if (activeData!=null) {

            // Puts the current tip's "tip.id" into the "_id_" placeholder; with no tip bundle, the
            // "#_id_" placeholder is removed instead.
            title=title.replace("_id_",activeData.getString("tip.id"));

        } else {

            title=title.replace("#_id_","");

        }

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

    public void setImageData(byte[] data) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public ViewPager getPager() {
        return mPager;
    }

    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements MyPagerAdapter {
        TreeMap<Integer,Fragment> leItems = new TreeMap<Integer,Fragment>();
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Fragments are cached per position in leItems; a position is filled only when it is
            // absent or mapped to null, so page 1 requested twice returns the same
            // DetailPageFragment.
            if (!leItems.containsKey(position) || (leItems.containsKey(position) && leItems.get(position)==null)) {
                leItems.put(position, DetailPageFragment.newInstance(position));
            }

            return leItems.get(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles for positions 0 to 3 come from the tip, comment view, private detail and
            // private chat strings; any other position gets an empty title.
            return position == 0 ? TU.acc().text(R.string.tip) : (
                    position == 1 ? TU.acc().text(R.string.commentaransicht) : (
                            position == 2 ? TU.acc().text(R.string.privatdetail) : (
                                    position == 3 ? TU.acc().text(R.string.privatchat) : "")));
        }
    }


}
