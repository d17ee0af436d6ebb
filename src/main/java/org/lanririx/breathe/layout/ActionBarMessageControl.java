/*
 * Implements the message action bar, which inflates its own row and wires a back button and inbox
 * and outbox buttons to view switches on the hosting MainActivity. Inbox and outbox go to view
 * indices 13 and 14 through switchToViewAndIgnoreActionBar. Back returns to the previous view
 * unless that view is one of 11 to 14, in which case it lands on 13.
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

public class ActionBarMessageControl extends TableLayout implements FlippableView {

	@Override
	public void setTitle() {
		DataModule.getInstance().getMainActivity().setMyTitle("");
	}
	
	public ActionBarMessageControl(Context ctx) {
		super(ctx);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	public ActionBarMessageControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		// Disable drawing cache so the bitmap is always drawn from scratch
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);

		// Add all controls initially
		initLayout();
	}

	private void initLayout() {
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actionbarmessagecontrol, this);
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

		final Button btn = (Button) findViewById(R.id.back);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

		        // Unlike the other two listeners there is no instanceof check here, so this needs
		        // a MainActivity context or the cast throws.
		        int prevView = ((MainActivity) getContext()).getPreviousView();
		        
		        // Any previous index from 11 to 14 leads to view 13, e.g. a previous 14, the
		        // outbox target, goes to 13; a previous index of 2 is switched to directly.
		        if (prevView == 13 || prevView == 14 || prevView == 12 || prevView == 11) {
		        	((MainActivity) getContext()).switchToView(13);
		        }
		        else {
		        	((MainActivity) getContext()).switchToView(((MainActivity) getContext()).getPreviousView());
		        }

			}
		});

		final Button info = (Button) findViewById(R.id.btnInfo);
		info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).switchToViewAndIgnoreActionBar(13);
				}

			}
		});

		final Button messages = (Button) findViewById(R.id.btnMessages);
		messages.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).switchToViewAndIgnoreActionBar(14);
				}

			}
		});

	}

	/**
	 * The inbox is the btnInfo button, the one wired to view 13.
	 */
	public Button getButtonInbox() {
		return (Button) findViewById(R.id.btnInfo);
	}

	/**
	 * The outbox is the btnMessages button, the one wired to view 14.
	 */
	public Button getButtonOutbox() {
		return (Button) findViewById(R.id.btnMessages);
	}

	@Override
	public void asyncCallback(AsyncTask task) {

	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

}
