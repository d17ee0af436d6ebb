/*
 * Bottom bar that inflates R.layout.bottombar into itself in either constructor. After inflation,
 * onFinishInflate runs init, which takes the ViewFlipper, sets its slide animations, attaches the
 * settings popup to the home button and paints the bar background. activate fixes the bar's height
 * at 50 dp. The home button fade methods set an alpha animation on the button and switch its
 * visibility at once.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TableLayout;
import android.widget.ViewFlipper;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

/**
 * bar with the home button and a view flipper
 * 
 */
public class BottomBar extends TableLayout implements FlippableView {
	/**
	 * Stays null until init runs from onFinishInflate, so getFlipper returns null before then.
	 */
	private ViewFlipper flipper;

	@Override
	public void deactivate() {

	}

	@Override
	public void setTitle() {
		((MainActivity) this.getContext()).setMyTitle(""); //$NON-NLS-1$

	}

	/**
	 * Constructor
	 * 
	 * @param ctx
	 */
	public BottomBar(Context ctx) {
		super(ctx);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * Constructor
	 * 
	 * @param ctx
	 * @param attrs
	 */
	public BottomBar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	/**
	 * loads the needed view for the bottom bar
	 */
	private void initLayout() {

		// Attaching the children to this view is required before init can find them.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bottombar, this);
	}

	@Override
	public void onFinishInflate() {
		init();
	}

	public ViewFlipper getFlipper() {
		return flipper;
	}

	@Override
	public void doAnim() {

	}

	/**
	 * Runs from onFinishInflate, after the constructor has inflated the children.
	 */
	@Override
	public void init() {
		// setup the flipper
		flipper = (ViewFlipper) this.findViewById(R.id.bottomBarSwitcher);

		// set animations for the switcing of the views
		flipper.setInAnimation(getContext(), R.anim.slide_in_right);
		flipper.setOutAnimation(getContext(), R.anim.slide_out_right);

		View home = findViewById(R.id.home);
		// The popup uses DataModule's main activity rather than this view's context.
		Utils.createPopupForSettingsButton(home, DataModule.getInstance().getMainActivity());

		View v = findViewById(R.id.barrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr);
		// The background drawable comes from ColorUtils and follows the current theme colors.
		v.setBackgroundDrawable(ColorUtils.getBackgroundDrawableBottomBar(getContext()));

	}

	/**
	 * fade in lang button
	 */
	public void fadeInLangButton() {
		AlphaAnimation a1 = new AlphaAnimation(0.0f, 1.0f);// 1 means visible
		a1.setStartOffset(500);
		a1.setDuration(250);
	}

	/**
	 * fades out lang button
	 */
	public void fadeOutLangButton() {
		AlphaAnimation a1 = new AlphaAnimation(1.0f, 0.0f);// 1 means visible
		a1.setStartOffset(500);
		a1.setDuration(250);
	}

	public void fadeInHomeButton() {
		findViewById(R.id.seperator);
		View home = findViewById(R.id.home);

		AlphaAnimation a1 = new AlphaAnimation(0.0f, 1.0f);// 1 means visible
		a1.setStartOffset(500);
		a1.setDuration(250);

		AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);// 1 means visible
		a2.setStartOffset(750);
		a2.setDuration(250);

		// setAnimation only schedules the fade, which goes from 500 to 750 ms after it starts. The
		// visibility change below applies at once.
		home.setAnimation(a1);

		home.setVisibility(VISIBLE);
	}

	public void faidOutHomeButton() {
		findViewById(R.id.seperator);
		View home = findViewById(R.id.home);

		AlphaAnimation a1 = new AlphaAnimation(1.0f, 0.0f);// 1 means visible
		a1.setStartOffset(500);
		a1.setDuration(250);

		AlphaAnimation a2 = new AlphaAnimation(1.0f, 0.0f);// 1 means visible
		a2.setStartOffset(750);
		a2.setDuration(250);

		home.setAnimation(a1);

		// The button becomes GONE at once, while the scheduled fade-out is set on it just before.
		home.setVisibility(GONE);

	}

	@Override
	public void activate() {
		// Requires the bar's layout params to be TableLayout.LayoutParams.
		View bar = findViewById(R.id.barrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr);
		if (bar != null) {
			TableLayout.LayoutParams params = (TableLayout.LayoutParams) bar.getLayoutParams();
			// Here 50 dp is converted to pixels, matching the height BottomBarDefaultControl uses.
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
					getResources().getDisplayMetrics());
			// The params must be set again for the new height to take effect. For example, at
			// density 2.0, 50 dp gives 100 px.
			bar.setLayoutParams(params);
		}

	}

	@Override
	public void asyncCallback(AsyncTask task) {

	}
}
