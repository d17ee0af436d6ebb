/*
 * Default bottom bar control that inflates R.layout.bottombardefaultcontrol into itself. When
 * activated, it resizes the bar view of the MainActivity's bottom bar to a fixed 50 dp height.
 * Most of its hooks have empty bodies.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.setup.FlippableView;

public class BottomBarDefaultControl extends TableLayout implements FlippableView {

	public BottomBarDefaultControl(Context ctx) {
		super(ctx);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	@Override
	public void deactivate() {

	}

	@Override
	public void setTitle() {
		((MainActivity) this.getContext()).setMyTitle(""); //$NON-NLS-1$

	}

	public BottomBarDefaultControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The children are attached to this view during construction.
		inflater.inflate(R.layout.bottombardefaultcontrol, this);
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

	}

	@Override
	public void asyncCallback(AsyncTask task) {

	}

	@Override
	public void activate() {
		// The context must be a MainActivity. The bar resized here belongs to the activity's
		// bottom bar, not to this view.
		MainActivity act = (MainActivity) getContext();
		View bar = act.getBottomBar().findViewById(R.id.barrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr);
		if (bar != null) {
			TableLayout.LayoutParams params = (TableLayout.LayoutParams) bar.getLayoutParams();
			// At density 1.5, 50 dp converts to 75 px, which truncates to an int height of 75.
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
					.getDisplayMetrics());
			bar.setLayoutParams(params);
		}

	}
}
