/*
 * Implements a profile-detail action bar that inflates its own button row and wires a back button
 * and two tab buttons to view switches on the hosting MainActivity. Back returns to the previous
 * view, except that when the previous index is 11 or 12, the two tabs' targets, it goes to view 13
 * instead. startAnimation and stopAnimation work as a pair: the first spins the refresh icon and
 * disables this bar and the send button of the bottom bar's current panel, and the second
 * re-enables them and cancels the spin.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TableLayout;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;

public class ActionBarDetailMsgControl extends TableLayout implements FlippableView {

	@Override
	public void setTitle() {
		DataModule.getInstance().getMainActivity().setMyTitle("");
	}

	public ActionBarDetailMsgControl(Context ctx) {
		super(ctx);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	public ActionBarDetailMsgControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	private void initLayout() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actionbaruserdetailcontrol, this);
	}

	@Override
	public void onFinishInflate() {
		getContext().getSharedPreferences("WutPreferences", 0);

		init();
	}

	@Override
	public void doAnim() {
	}

	@Override
	public void init() {
		getContext().getSharedPreferences("WutPreferences", 0);

		final Button btn = (Button) findViewById(R.id.back);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each listener checks the context type first, because the casts below throw
				// ClassCastException for any other host; in that case a tap does nothing.
				if (getContext() instanceof MainActivity) {
					int prevView = ((MainActivity) getContext()).getPreviousView();

					// Indices 11 and 12 are the targets of the info and messages buttons below,
					// and either one as the previous view sends back to view 13; any other
					// previous index, e.g. 5, is switched to directly.
					if (prevView == 11 || prevView == 12) {
						((MainActivity) getContext()).switchToView(13);
					}
					else {
						((MainActivity) getContext()).switchToView(((MainActivity) getContext()).getPreviousView());
					}
				}

			}
		});

		final Button info = (Button) findViewById(R.id.btnInfo);
		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).switchToViewAndIgnoreActionBar(11);
				}

			}
		});

		final Button messages = (Button) findViewById(R.id.btnMessages);
		messages.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).switchToViewAndIgnoreActionBar(12);
				}

			}
		});

	}

	public void startAnimation() {
		// The current panel of the bottom bar's flipper is read first so its send button can be
		// disabled at the end; MainActivity's bottom bar must already exist.
		View bottomBar = DataModule.getInstance().getMainActivity().getBottomBar().getFlipper().getCurrentView();

		findViewById(R.id.refresh).setVisibility(View.VISIBLE);

		setEnabled(false);
		View v = findViewById(R.id.refresh);

		// Pivots at 0.5 of the view's own width and height turn the icon about its center, one
		// full turn per 1000 ms, repeated until cancelled.
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);

		if (v != null) {
			v.setAnimation(rotate);
		}
		rotate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// With INFINITE repeats this runs only once the animation is cancelled, as
			// stopAnimation does; it then clears and hides the refresh icon.
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Any exception is swallowed so nothing propagates out of the animation callback.
				try {
					findViewById(R.id.refresh).clearAnimation();
					findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
				}
				catch (Exception e) {

				}
			}

		});

		// Only a BottomBarSendControl panel has a send button to disable; any other current panel
		// is left as it is.
		if (bottomBar instanceof BottomBarSendControl) {
			((BottomBarSendControl) bottomBar).setSendButtonEnabled(false);
		}

	}

	public void stopAnimation() {
		View bottomBar = DataModule.getInstance().getMainActivity().getBottomBar().getFlipper().getCurrentView();

		bottomBar.setEnabled(true);
		setEnabled(true);

		Animation a = findViewById(R.id.refresh).getAnimation();
		// Build.VERSION.SDK is the API level as a string, e.g. "10" parses to 10; from 7 up an
		// attached animation is cancelled, which fires the listener's onAnimationEnd and hides the
		// icon.
		if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
			if (a != null) {
				a.cancel();
			}
		}
		else {
			findViewById(R.id.refresh).startAnimation(null);
		}

		// Mirrors startAnimation by re-enabling the send button only on a BottomBarSendControl
		// panel.
		if (bottomBar instanceof BottomBarSendControl) {
			((BottomBarSendControl) bottomBar).setSendButtonEnabled(true);
		}
	}

	public Button getButtonInfo() {
		return (Button) findViewById(R.id.btnInfo);
	}

	public Button getButtonMessages() {
		return (Button) findViewById(R.id.btnMessages);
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

	/**
	 * True sets the messages button to GONE, so it also gives up its space in the row rather than
	 * only turning invisible; false shows it again.
	 */
	public void updateMessageButtonVisibility(boolean sameUser) {
		// hide the message button on the user's own profile
		Button messages = (Button) findViewById(R.id.btnMessages);
		if (sameUser) {
			messages.setVisibility(View.GONE);
		}
		else {
			messages.setVisibility(View.VISIBLE);
		}
	}

}
