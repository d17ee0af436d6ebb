/*
 * Hosts a three-page swipeable pager of community pages and keeps the message floating action
 * button and the main activity's section in step with the selected page. Construction reads the
 * "sendmode" preference to pick a static or sliding layout and wires the button. onFinishInflate
 * then builds the pager, its page-change listener and tab strip, and applies the first page's
 * state by hand. The nested adapter creates one CommunityPageFragment per position and caches it,
 * so getCurrentFlippableView can reach the view of the page on screen. Colors come from the main
 * activity's dark theme color.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import org.lanririx.breathe.ZoomOutPageTransformer;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;

public class CommunityContainer extends LinearLayout implements FlippableView,
  FlippableContainer {
  /**
   * Page count reported by the adapter; positions 0 to 2 match the three titles and the three
   * section cases in the listener.
   */
  private static final int NUM_PAGES = 3;
  FloatingActionButton     ab;
  private ViewPager        mPager;
  private PagerAdapter     mPagerAdapter;
  private Fragment         fragment;
  private int              initialPage;
  /**
   * Kept in a field so it can be fired directly after the adapter is set and handed out through
   * getOnPageChangeListener.
   */
  ViewPager.OnPageChangeListener opcl;


  @Override
  public ViewPager.OnPageChangeListener getOnPageChangeListener()
  {
    return opcl;
  }

  public void updateStatusBar() {
    DataModule.getInstance().getMainActivity().setStatusBarColor();
  }

  /**
   * The fragment decides whose fragment manager holds the pages; initialPage is applied only
   * later, by activate.
   */
  public CommunityContainer(final Context ctx, final Fragment fragment,
    final int initialPage) {
    super(ctx);
    this.fragment = fragment;
    this.initialPage = initialPage;
    this.setDrawingCacheEnabled(false);
    this.setAnimationCacheEnabled(false);
    initLayout();
  }

  /**
   * Leaves fragment null and initialPage at 0, so pages go to the activity's fragment manager and
   * activate shows the first page.
   */
  public CommunityContainer(final Context ctx, final AttributeSet attrs) {
    super(ctx, attrs);
    this.setDrawingCacheEnabled(false);
    this.setAnimationCacheEnabled(false);
    initLayout();
  }

  private void initLayout() {
    LayoutInflater inflater = (LayoutInflater) getContext()
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final SharedPreferences settings = DataModule.getInstance()
      .getMainActivity()
      .getSharedPreferences("WutPreferences", 0);

    // Falls back to the DataModule default when the preference was never stored; 0 selects the
    // static layout and any other value the sliding one.
    int mode = settings.getInt("sendmode",
      DataModule.getInstance().getDefaultSendMode());

    if (mode == 0) {
      inflater.inflate(R.layout.screen_slide_static, this);
    } else {
      inflater.inflate(R.layout.screen_slide, this);
    }
    // The null check is needed because the chosen layout may not contain this view.
    if (findViewById(R.id.abamazon) != null) {
      findViewById(R.id.abamazon).setVisibility(View.GONE);
    }

    ab = (FloatingActionButton) findViewById(R.id.msg);

    if (ab != null) {
      // A tap opens the message fragment with "mode" set to 1 and null as the second argument.
      ab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          Bundle data = new Bundle();
          data.putInt("mode", 1);
          DataModule.getInstance().getMainActivity()
            .switchToFragmentMessage(data, null);
        }
      });
      ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(
        ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),
        0.88f)));
    }
  }

  @Override
  public void doAnim() {
  }

  @Override
  public void onFinishInflate() {
    doAnim();
    // The cast throws unless the view's context is a MainActivity.
    MainActivity context = (MainActivity) getContext();

    final SharedPreferences settings = DataModule.getInstance()
      .getMainActivity()
      .getSharedPreferences("WutPreferences", 0);

    // Instantiate a ViewPager and a PagerAdapter.
    mPager = (ViewPager) findViewById(R.id.pager);
    opcl = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(final int arg0) {
        }

        @Override
        public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
        }

        @Override
        public void onPageSelected(final int pos) {
          // Stays 0 for a position outside 0 to 2, and that 0 is still passed to
          // onSectionAttached.
          int section = 0;
          switch (pos) {
            case 0:
              section = 41;
              // Read again on each selection of page 0, so a changed preference takes effect the
              // next time that page is shown: mode 0 hides the button and mode 1 shows it, while
              // pages 1 and 2 always hide it.
              int mode = settings.getInt("sendmode",
                DataModule.getInstance().getDefaultSendMode());
              if (mode == 0) {
                if (ab != null) {
                  ab.setVisibility(View.GONE);
                }
              } else {
                if (ab != null) {
                  ab.setVisibility(View.VISIBLE);
                }
              }
              break;
            case 1:
              section = 42;
              if (ab != null) {
                ab.setVisibility(View.GONE);
              }
              break;
            case 2:
              section = 43;
              if (ab != null) {
                ab.setVisibility(View.GONE);
              }
              break;
            default:
              break;
          }
          DataModule.getInstance().getMainActivity().onSectionAttached(section);
        }
      };
    mPager.setOnPageChangeListener(opcl);
    // Pages live in the owning fragment's child fragment manager when the three-argument
    // constructor set one, otherwise in the hosting activity's fragment manager.
    mPagerAdapter = new ScreenSlidePagerAdapter(fragment != null
      ? fragment.getChildFragmentManager()
      : ((FragmentActivity) getContext()).getSupportFragmentManager());
    mPager.setAdapter(mPagerAdapter);
    // Called by hand so page 0's button visibility and section 41 are applied at startup rather
    // than only after the first swipe.
    opcl.onPageSelected(0);
    mPager.setPageTransformer(true, new ZoomOutPageTransformer());

    PagerTabStrip heder = (PagerTabStrip) findViewById(R.id.pager_header);
    // Same dark theme color as the button, passed through darker with a factor of 1 instead of
    // 0.88.
    int color = ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance()
        .getMainActivity()), 1.f);

    Drawable d = new ColorDrawable(color);

    heder.setBackgroundDrawable(d);
    heder.setTextColor(Color.WHITE);
  }

  /**
   * Reads the adapter's cache, so the current position must already have been built through
   * getItem; otherwise the lookup returns null.
   */
  public FlippableView getCurrentFlippableView() {
    return ((ScreenSlidePagerAdapter) mPagerAdapter)
      .getCommunityPageItem(mPager.getCurrentItem()).getMyView();
  }

  @Override
  public void activate() {
    // Selecting a page other than the current one fires opcl, so the button and section follow the
    // jump.
    mPager.setCurrentItem(initialPage);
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

  public void setImageData(final byte[] b) {
  }

  @Override
  public void deactivate() {
  }

  public class ScreenSlidePagerAdapter extends
    FragmentStatePagerAdapter implements MyPagerAdapter {
    /**
     * Caches fragments by position so getCommunityPageItem returns the same instance the pager was
     * given.
     */
    TreeMap<Integer, Fragment> leItems = new TreeMap<Integer, Fragment>();

    public ScreenSlidePagerAdapter(final FragmentManager fm) {
      super(fm);
    }

    public CommunityPageFragment getCommunityPageItem(final int position) {
      return (CommunityPageFragment) leItems.get(position);
    }

    @Override
    public Fragment getItem(final int position) {
      // Builds a new page when the position is missing or mapped to null and otherwise reuses the
      // cached one, so each position keeps one fragment while its entry lasts.
      if (!leItems.containsKey(position) || leItems.get(position) == null) {
        leItems.put(position, CommunityPageFragment.newInstance(position));
      }
      return leItems.get(position);
    }

    @Override
    public int getCount() {
      return NUM_PAGES;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
      // Positions 0, 1 and 2 give the R.string.newest, R.string.best and R.string.favvs texts; any
      // other position gives an empty title.
      return position == 0 ? TU.acc().text(R.string.newest) : position == 1 ? TU
        .acc().text(R.string.best) :
        position == 2 ? TU.acc().text(R.string.favvs) : "";
    }
  }

  @Override
  public ViewPager getPager() {
    return mPager;
  }

  /**
   * Only stored and returned; nothing in this class sets it.
   */
  public CommunityPageFragment getCurrentFragment() {
    return currentFragment;
  }

  public void setCurrentFragment(final CommunityPageFragment currentFragment) {
    this.currentFragment = currentFragment;
  }

  private CommunityPageFragment currentFragment;
}
