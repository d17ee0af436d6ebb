/*
 * Single-page form of the consume view: it inflates the consumeone layout and registers itself
 * with DataModule as the current flippable view. On init it tints a backing view from the main
 * activity's dark theme color. When an ImageLoaded task reports back, it extracts a palette from
 * the header image and hands it to adjustColors.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;

public class ConsumeOne extends LinearLayout implements FlippableView {
  private Palette  palette;
  private Fragment frag;

  @Override
  public void deactivate() {
  }

  public ConsumeOne(final Context ctx) {
    super(ctx);
    this.setDrawingCacheEnabled(false);
    this.setAnimationCacheEnabled(false);
    initLayout();
  }

  public ConsumeOne(final Context ctx, final AttributeSet attrs) {
    super(ctx, attrs);
    this.setDrawingCacheEnabled(false);
    this.setAnimationCacheEnabled(false);
    initLayout();
  }

  public ConsumeOne(FragmentActivity activity, final Fragment f) {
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
    inflater.inflate(R.layout.consumeone, this);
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

    // Needs the inflated layout, so init must follow construction; the dark theme color is passed
    // through darker with a factor of 1.3.
    View logoback = findViewById(R.id.backtest);
    logoback.setBackgroundColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),
        1.3f));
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

      // Skips palette work for a missing or recycled bitmap; generation runs in the background and
      // calls the listener when done.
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
