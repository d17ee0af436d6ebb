/*
 * Implements one action bar shared by several list views, which adapts to whichever view
 * MainActivity reports as current. On activate it sets the title text from TU's strings and shows
 * or hides the wishlist and new-trophy buttons with short delayed fades; back and next choose
 * their target view index from the same current-view type checks. Health, Trophy, GeneratorList
 * and TrophyGenerator are the recognised cases; for any other view, activate changes nothing and
 * next does nothing. The new-trophy button resets DataModule's custom trophy bundle to null before
 * switching.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;

public class ActionBarListControl extends TableLayout implements FlippableView {

	@Override
	public void setTitle() {
		DataModule.getInstance().getMainActivity().setMyTitle("");
	}

	public ActionBarListControl(Context ctx) {
		super(ctx);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	public ActionBarListControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	private void initLayout() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actionbarlistcontrol, this);
	}

	@Override
	public void onFinishInflate() {
		init();
	}

	@Override
	public void doAnim() {
	}

	@Override
	public void init() {
		getContext().getSharedPreferences("WutPreferences", 0);

		ImageView btn = (ImageView) findViewById(R.id.back);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					MainActivity a = (MainActivity) getContext();
					FlippableView view = a.getCurrentView();
					// From Health, back always goes to view 0; from any other view it returns to
					// MainActivity's previous view index.
					if (view instanceof Health) {
						a.switchToView(0);
					}
					else {
						((MainActivity) getContext()).switchToView(((MainActivity) getContext()).getPreviousView());
					}
				}

			}
		});

		btn = (ImageView) findViewById(R.id.next);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					MainActivity a = (MainActivity) getContext();
					FlippableView view = a.getCurrentView();
					// Next maps Health to 3, Trophy to 4 and GeneratorList to 6; any other view,
					// TrophyGenerator included, makes the tap a no-op.
					if (view instanceof Health) {
						a.switchToView(3);
					}
					else if (view instanceof Trophy) {
						a.switchToView(4);
					}
					else if (view instanceof GeneratorList) {
						a.switchToView(6);
					}

				}

			}
		});

		btn = (ImageView) findViewById(R.id.amazon);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					SharedPreferences settings = ((MainActivity) getContext()).getSharedPreferences("WutPreferences", 0);
					settings.getString("amazonmail", "contact@breathe.example");
					settings.getBoolean("amazondlgshown", false);
				}
			}
		});

		btn = (ImageView) findViewById(R.id.newtrophy);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					// The shared bundle is set to null first, then the switch to view 5 happens.
					DataModule.getInstance().setCustomTrophyBundle(null);
					((MainActivity) getContext()).switchToView(5);

				}

			}
		});

	}

	public ImageView getButtonBack() {
		return (ImageView) findViewById(R.id.back);
	}

	public ImageView getButtonNext() {
		return (ImageView) findViewById(R.id.next);
	}

	@Override
	public void asyncCallback(AsyncTask task) {

	}

	/**
	 * Hides the new-trophy button with a fade from opacity 1 to 0 that waits 500 ms and then lasts
	 * 250 ms.
	 */
	private void fadeOutNewTrophy() {
		View amazon = (View) findViewById(R.id.newtrophy);
		View amazonSeperator = (View) findViewById(R.id.newtrophySeperator);

		AlphaAnimation a1 = new AlphaAnimation(1, 0);
		a1.setStartOffset(500);
		a1.setDuration(250);
		AlphaAnimation a2 = new AlphaAnimation(1, 0);
		a2.setStartOffset(750);
		a2.setDuration(250);

		amazon.setAnimation(a1);

		// Visibility is set right after the animation is attached, so the layout change does not
		// wait for the fade.
		amazon.setVisibility(View.GONE);
	}

	/**
	 * Shows the new-trophy button with the reverse fade, opacity 0 to 1, with the same 500 ms
	 * delay and 250 ms length.
	 */
	private void fadeInNewTrophy() {
		View amazon = (View) findViewById(R.id.newtrophy);
		View amazonSeperator = (View) findViewById(R.id.newtrophySeperator);

		AlphaAnimation a1 = new AlphaAnimation(0, 1);
		a1.setStartOffset(500);
		a1.setDuration(250);
		AlphaAnimation a2 = new AlphaAnimation(0, 1);
		a2.setStartOffset(750);
		a2.setDuration(250);

		amazon.setAnimation(a1);

		amazon.setVisibility(View.VISIBLE);
	}

	/**
	 * Same fade-out as fadeOutNewTrophy, applied to the wishlist button.
	 */
	private void fadeOutWishlist() {
		View amazon = (View) findViewById(R.id.amazon);
		View amazonSeperator = (View) findViewById(R.id.amazonSeperator);

		AlphaAnimation a1 = new AlphaAnimation(1, 0);
		a1.setStartOffset(500);
		a1.setDuration(250);
		AlphaAnimation a2 = new AlphaAnimation(1, 0);
		a2.setStartOffset(750);
		a2.setDuration(250);

		amazon.setAnimation(a1);

		amazon.setVisibility(View.GONE);
	}

	/**
	 * Same fade-in as fadeInNewTrophy, applied to the wishlist button.
	 */
	private void fadeInWishList() {
		View amazon = (View) findViewById(R.id.amazon);
		View amazonSeperator = (View) findViewById(R.id.amazonSeperator);

		AlphaAnimation a1 = new AlphaAnimation(0, 1);
		a1.setStartOffset(500);
		a1.setDuration(250);
		AlphaAnimation a2 = new AlphaAnimation(0, 1);
		a2.setStartOffset(750);
		a2.setDuration(250);

		amazon.setAnimation(a1);

		amazon.setVisibility(View.VISIBLE);
	}

	@Override
	public void activate() {
		// set title for the current view
		TextView tw = (TextView) findViewById(R.id.sbTextfield);
	
		// Each recognised view sets one title and shows at most one of the two extra buttons: the
		// wishlist only for Trophy, the new-trophy button only for GeneratorList.
		if (getContext() instanceof MainActivity) {
			MainActivity a = ((MainActivity) getContext());
			FlippableView view = a.getCurrentView();
			if (view instanceof Health) {
				tw.setText(TU.acc().text(R.string.gesundheit));
				fadeOutWishlist();
				fadeOutNewTrophy();
			}
			else if (view instanceof Trophy) {
				tw.setText(TU.acc().text(R.string.erfolgor));
				fadeInWishList();
				fadeOutNewTrophy();
			}
			else if (view instanceof GeneratorList) {
				tw.setText(TU.acc().text(R.string.personal));
				fadeOutWishlist();
				fadeInNewTrophy();
			}
			else if (view instanceof TrophyGenerator) {
				tw.setText(TU.acc().text(R.string.generator));
				fadeOutWishlist();
				fadeOutNewTrophy();
			}
		}
	}

	@Override
	public void deactivate() {

	}

}
