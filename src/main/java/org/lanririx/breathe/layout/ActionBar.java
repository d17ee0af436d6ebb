/*
 * Provides an action-bar row that inflates its own layout into itself and, once inflation
 * finishes, sets up a ViewFlipper of profile panels with left-sliding animations and a themed
 * background on the search-bar area. Other code reaches the flipper through getFlipper, so init
 * must have run before that getter returns anything but null. Of the FlippableView hooks, only
 * setTitle acts: it clears the main activity's title.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.ViewFlipper;

import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;

public class ActionBar extends TableLayout implements FlippableView {

	/**
	 * Assigned only in init, which onFinishInflate calls; it stays null until then.
	 */
	private ViewFlipper flipper;

	@Override
	public void setTitle() {
		DataModule.getInstance().getMainActivity().setMyTitle("");
	}

	public ActionBar(Context ctx) {
		super(ctx);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	public ActionBar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		// Add all controls initially
		initLayout();
	}

	private void initLayout() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actionbar, this);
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

	@Override
	public void init() {
		flipper = (ViewFlipper) findViewById(R.id.profileSwitcher);
		flipper.setInAnimation(getContext(), R.anim.slide_in_left);
		flipper.setOutAnimation(getContext(), R.anim.slide_out_left);

		// start on the second child
		if (flipper.getDisplayedChild() == 0) {
			flipper.showNext();
		}

		View v = (View) findViewById(R.id.searchBarScroller);
		v.setBackgroundDrawable(ColorUtils.getBackgroundDrawableActionBar(getContext()));
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void asyncCallback(AsyncTask task) {
	}

}
