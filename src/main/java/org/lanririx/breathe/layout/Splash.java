/*
 * Splash screen view that inflates its layout, styles the title and version labels, animates the
 * base background color, and builds two chained scale animations for the logo image. As a
 * FlippableView it reacts only to activate and setTitle; the other callbacks are empty.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class Splash extends LinearLayout implements FlippableView {


    /**
     * Only this constructor colors the status bar at once. The XML constructor leaves that to
     * activate().
     */
    public Splash(Context ctx) {
        super(ctx);
        this.initLayout();
        this.updateStatusBar();
    }

    public Splash(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.initLayout();
    }

    public void updateStatusBar() {
        // Goes through the MainActivity held by DataModule, not this view's context, so that
        // activity must already be registered there.
        DataModule.getInstance().getMainActivity().setStatusBarColor(getResources().getColor(R.color.block));
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.splash2, this);
        TextView tw = (TextView) findViewById(R.id.textView6);
        tw.setTextColor(getContext().getResources().getColor(R.color.white_less));

        // Fades the base layout from white to the theme's dark color passed through
        // ColorUtils.darker with a factor of 0.9.
        Utils.animateViewColor(getContext(), findViewById(R.id.linbase), ContextCompat.getColor(getContext(), R.color.white), ColorUtils.darker(ColorUtils.getColorDark(getContext()), 0.9f));

        // Typeface.createFromAsset throws if the asset file is missing, which would abort
        // inflation here.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Nawabiat.ttf");

        tw.setTypeface(font, Typeface.BOLD);
        tw.setTextSize(46);
        View logoback = findViewById((R.id.backtest));
        logoback.setBackgroundColor(getContext().getResources().getColor(R.color.veryDarkGray));

        TextView ver = (TextView) findViewById(R.id.textView7);
        try {
            ver.setTextColor(getContext().getResources().getColor(R.color.white_less));

            // The label shows this package's versionName. If the lookup fails, the stack trace is
            // printed and the label keeps its layout text.
            ver.setText("Version "
                    + getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        // The logo scales between 90% and 110% of its size around its own center (pivot 0.5, 0.5),
        // so it pulses in place. Each pass takes 1100 ms.
        float minS = 0.9f;
        float maxs = 1.1f;
        growAnim = new ScaleAnimation(minS, maxs, minS, maxs, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAnim = new ScaleAnimation(maxs, minS, maxs, minS, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        growAnim.setDuration((long) (1100));
        shrinkAnim.setDuration((long) (1100));
        growAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When growing ends, the shrink animation is attached to the logo image and
                // started.
                findViewById(R.id.imageView).setAnimation(shrinkAnim);
                shrinkAnim.start();
            }
        });
        shrinkAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This listener reattaches and restarts shrinkAnim itself, so once the shrink pass
                // runs it keeps repeating.
                findViewById(R.id.imageView).setAnimation(shrinkAnim);
                shrinkAnim.start();
            }
        });
    }

    /**
     * Both animations are created in initLayout and read later by each other's end listeners.
     */
    private ScaleAnimation growAnim;

    private ScaleAnimation shrinkAnim;

    @Override
    public void activate() {
        // Colors the status bar again every time this view becomes active.
        this.updateStatusBar();
    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onFinishInflate() {

    }

    @Override
    public void doAnim() {

    }

    /**
     * Casts the context to MainActivity, so this view must live in that activity.
     */
    @Override
    public void setTitle() {
        ((MainActivity) getContext()).setMyTitle(org.lanririx.breathe.TU.acc().text(R.string.appnameshort));
    }

    @Override
    public void init() {

    }

    @Override
    public void asyncCallback(AsyncTask task) {

    }

}
