/*
 * Provides the main-view action bar: it inflates its own layout and makes the game image switch
 * the hosting MainActivity to view index 10. The other FlippableView hooks do nothing visible;
 * setTitle clears the activity title and activate only queries the current view.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;

public class ActionBarHauptansichtControl extends TableLayout implements FlippableView {

	@Override
	public void setTitle() {
		DataModule.getInstance().getMainActivity().setMyTitle("");
	}
	public ActionBarHauptansichtControl(Context ctx) {
		super(ctx);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	public ActionBarHauptansichtControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	private void initLayout() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actionbarhauptansichtcontrol, this);
	}

	/**
	 * init runs here, after inflation, so findViewById can find the game image.
	 */
	@Override
	public void onFinishInflate() {
		init();
	}

	@Override
	public void doAnim() {
	}

	@Override
	public void init() {

		ImageView game = (ImageView) findViewById(R.id.game);
		game.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type check stops a host that is not a MainActivity from failing on the cast;
				// such a host gets no switch on tap.
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).switchToView(10);
				}		
				
			}
		});
		

	}

	@Override
	public void asyncCallback(AsyncTask task) {
	}

	/**
	 * Unlike the click handler, this casts without a check, so it needs a MainActivity context.
	 */
	@Override
	public void activate() {
		((MainActivity) getContext()).getCurrentView();
	}

	@Override
	public void deactivate() {
	}

}
