/*
 * Shows a paged view with a circle indicator and, once an image has loaded, extracts a color
 * palette from the header image in the background. Construction registers the view with DataModule
 * as the current flippable view and inflates the consume layout. init must then be called to
 * attach the ConsumePageAdapter and style the indicator. asyncCallback reacts only to ImageLoaded
 * tasks and passes the generated palette to adjustColors.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import org.lanririx.breathe.ConsumePageAdapter;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;

public class Consume extends LinearLayout implements FlippableView {
  private Palette    palette;
  private Fragment   frag;
  private ViewPager  mPager;
  private CirclePageIndicator
             mIndicator;

  private ConsumePageAdapter adapter;

  @Override
  public void deactivate() {
  }

  public Consume(final Context ctx) {
    super(ctx);
    this.setDrawingCacheEnabled(false);
    this.setAnimationCacheEnabled(false);
    initLayout();
  }

  public Consume(final Context ctx, final AttributeSet attrs) {
    super(ctx, attrs);
    this.setDrawingCacheEnabled(false);
    this.setAnimationCacheEnabled(false);
    initLayout();
  }

  public Consume(FragmentActivity activity, final Fragment f) {
    super(activity);
    this.setDrawingCacheEnabled(false);
    this.setAnimationCacheEnabled(false);
    this.frag = f;
    initLayout();
  }

  private void initLayout() {
    // Every constructor reaches this registration, including the one that receives a fragment.
    DataModule.getInstance().setCurrentFlippableView(this);
    LayoutInflater inflater = (LayoutInflater) getContext()
      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.consume, this);
    Log.d("breathetest", "summary init layout");
  }

  @Override
  public void doAnim() {
  }

  @Override
  public void onFinishInflate() {
    doAnim();
    // The cast throws unless the context is a MainActivity; TU is given the application context
    // rather than the activity.
    MainActivity context = (MainActivity) getContext();
    TU.acc().setContext(getContext().getApplicationContext());
  }

  @Override
  public void activate() {
  }

  @Override
  public void setTitle() {
  }

  @Override
  public void init() {

    // Depends on views from the inflated layout, so it must run after construction; a second call
    // builds a new adapter and rebinds the indicator.
    adapter = new ConsumePageAdapter(getContext(), this);

    mPager = (ViewPager) findViewById(R.id.pager);
    mPager.setAdapter(adapter);

    //Bind the title indicator to the adapter
    CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
    mIndicator = indicator;

    //Set circle indicator radius
    final float density = getResources().getDisplayMetrics().density;
    indicator.setFillColor(ColorUtils.getColorDark(getContext()));
    indicator.setStrokeColor(ContextCompat.getColor(getContext(), R.color.block));
    indicator.setStrokeWidth(1f);
    // The radius is set in pixels, so 10 is scaled by screen density; at density 2.0 the circles
    // get a 20 pixel radius.
    indicator.setRadius(10f * density);
    indicator.setViewPager(mPager);

  }

  public Bitmap getPaletteBitmap() {
    // Expects a doubleheader view holding a header ImageView whose drawable is a BitmapDrawable;
    // otherwise the lookup or the cast throws.
    View v = findViewById(R.id.doubleheader);
    ImageView iv1 = (ImageView) v.findViewById(R.id.header);
    return ((BitmapDrawable) iv1.getDrawable()).getBitmap();
  }

  public void adjustColors(final Palette p) {
  }

  public void updateStatusBar() {
  }

  @Override
  public void asyncCallback(AsyncTask task) {
    if (task instanceof ImageLoaded) {
      Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
        @Override
        public void onGenerated(final Palette palette) {
          adjustColors(palette);
        }
      };

      Bitmap bit = getPaletteBitmap();

      // Skips palette work when the header has no bitmap or its bitmap was recycled; generation
      // runs off the main thread and reports to the listener.
      if (bit != null && !bit.isRecycled()) {
        Palette.from(bit).generate(paletteListener);
      }
    }
  }

  public Palette getPalette() {
    return palette;
  }

  public void updateInfoViews() {
  }
}
