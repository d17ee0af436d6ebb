/*
 * Action bar shared by the trophy generator and the add-user-details screens: back, save and
 * settings image buttons act on whichever of these two is MainActivity's current view. init,
 * called from onFinishInflate, wires the listeners. activate sets the title text and shows the
 * settings button only for the user-details screen. Clicks while any other view is current do
 * nothing.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.lanririx.breathe.LoginActivity;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.setup.FlippableView;

public class ActionbarNewTrophyControl extends TableLayout implements FlippableView {

	@Override
	public void deactivate() {
	}

	@Override
	public void setTitle() {
		DataModule.getInstance().getMainActivity().setMyTitle("");
	}

	public ActionbarNewTrophyControl(Context ctx) {
		super(ctx);
		// turn off any caching for this view
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	public ActionbarNewTrophyControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		// turn off any caching for this view
		this.setDrawingCacheEnabled(false);
		this.setAnimationCacheEnabled(false);
		initLayout();
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflates actionbarnewtrophycontrol into this view, so the back, save, settings and
		// sbTextfield children exist for init and activate.
		inflater.inflate(R.layout.actionbarnewtrophycontrol, this);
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
					// Back goes to view 4 from the trophy generator and to view 0 from user
					// details.
					if (view instanceof TrophyGenerator) {
						a.switchToView(4);
					} else if (view instanceof AddUserDetails) {
						a.switchToView(0);
					}
				}
			}
		});

		ImageView save = (ImageView) findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					MainActivity a = (MainActivity) getContext();
					FlippableView view = a.getCurrentView();
					// Save calls saveTrophy on the generator or save(false) on the user-details
					// screen.
					if (view instanceof TrophyGenerator) {
						TrophyGenerator gen = (TrophyGenerator) view;
						gen.saveTrophy();
					}else if(view instanceof AddUserDetails){
						((AddUserDetails)view).save(false);
					}
				}
			}
		});
		
		ImageView settingss = (ImageView) findViewById(R.id.settings);
		settingss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(),
	                        LoginActivity.class);
					// Autologon is turned off before LoginActivity starts; its result comes back
					// to MainActivity under request code 102.
					DataModule.getInstance().getUser().setAutologon(false);
					DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);	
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

	@Override
	public void activate() {
		// Casts the context to MainActivity without a check. When the current view is neither
		// screen, the title and settings visibility keep their previous values.
		FlippableView view = ((MainActivity) getContext()).getCurrentView();
		TextView tw = (TextView) findViewById(R.id.sbTextfield);
		ImageView settings = (ImageView) findViewById(R.id.settings);
		if (view instanceof TrophyGenerator) {
			tw.setText(TU.acc().text(R.string.generator));
			settings.setVisibility(View.GONE);
		} else if (view instanceof AddUserDetails) {
			tw.setText(TU.acc().text(R.string.addud));
			settings.setVisibility(View.VISIBLE);
		}
	}

}
