/*
 * Action bar shown with the snake game: a back button plus start, pause and stop buttons. Each
 * game button asks the hosting MainActivity for its current view, casts it to Snake and forwards
 * the command, so these buttons assume the game view is showing. Back returns to the activity's
 * previous view unless the current view is a Health. Wiring happens in init(), which
 * onFinishInflate() calls; the other lifecycle methods do nothing.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;

public class ActionBarSnakeControl extends TableLayout implements FlippableView {
   
	public void deactivate () {
	}
	public void setTitle () {
		DataModule.getInstance ().getMainActivity ().setMyTitle ("");
	}
	
	public ActionBarSnakeControl(Context ctx) {
		super(ctx);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	public ActionBarSnakeControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actionbarsnakecontrol, this);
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
		// The layout holds plain Buttons here, so these casts depend on the actionbarsnakecontrol
		// layout declaring these ids as Button.
		Button btn = (Button) findViewById(R.id.back);
		Button start = (Button) findViewById(R.id.start);
		Button pause = (Button) findViewById(R.id.pause);
		Button stop = (Button) findViewById(R.id.stop);
	
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (getContext() instanceof MainActivity) {
					final MainActivity activity = (MainActivity) getContext ();
					final FlippableView view = activity.getCurrentView ();
					
					// When the current view is a Health, back is ignored and the view stays put.
					if (!(view instanceof Health)) {
						((MainActivity) getContext()).switchToView(((MainActivity) getContext()).getPreviousView());

					}
					
				}
				
			}

		});
		
		start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (getContext () instanceof MainActivity) {
					final MainActivity activity = (MainActivity) getContext();
					// The cast is unchecked: if the current view is not a Snake when start is
					// pressed, it throws a ClassCastException.
					final Snake snake = (Snake) activity.getCurrentView();
					
					snake.startSnake ();
				}
				
			}

		});
		
		pause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext () instanceof MainActivity) {
					final MainActivity activity = (MainActivity) getContext();
					// Same precondition as start: the current view must be the Snake.
					final Snake snake = (Snake) activity.getCurrentView();
					
					snake.pauseSnake ();
				}
			}

		});
		
		stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext () instanceof MainActivity) {
					final MainActivity activity = (MainActivity) getContext();
					// Stop also casts without a check, so the game view must be current.
					final Snake snake = (Snake) activity.getCurrentView();
					
					snake.stopSnake ();
				}
			}

		});

	}

	@Override
	public void asyncCallback(AsyncTask task) {

	}

	@Override
	public void activate() {
		
	}

}
