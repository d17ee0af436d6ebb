/*
 * Action bar for the tip lists. The newest, best and favourites buttons switch the MainActivity to
 * fixed view indexes without changing the action bar. The settings button opens a multiple-choice
 * dialog of two boolean preferences in WutPreferences; saving writes them and reloads tips through
 * LoadTipsAT, as the refresh button also does. LoadTipsAT receives this control, and
 * asyncCallback() then asks the current BasicListView to refresh its arrays. startAnimation()
 * spins the refresh icon and disables it; stopAnimation() stops the spin and enables it again.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;

public class ActionBarTipControl extends TableLayout implements FlippableView {
    Button distance;
    EditText suchtext;
    Button search;
    /**
     * Copies of the showguests and showonlyfriends preferences, reread each time the settings
     * dialog opens.
     */
    boolean showguests;
    boolean onlyShowFriends = false;
    ListView list;
    Button settings;
    
    
    public void deactivate () {
    	
    }
	public void setTitle () {
		DataModule.getInstance ().getMainActivity ().setMyTitle ("");
	}
	
	public ActionBarTipControl(Context ctx) {
		super(ctx);
		
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	public ActionBarTipControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.actionbartipcontrol, this);
		
	}

	@Override
	public void onFinishInflate() {
		init();
		
		
		Button newest = (Button) findViewById(R.id.btnNewest);
		Button best = (Button) findViewById(R.id.btnBest);
		Button favs = (Button) findViewById(R.id.btnFavs);
		
		View settings = findViewById (R.id.settingssss);
		settings.setOnClickListener (new OnClickListener () {


			@Override
			public void onClick(View v) {
				final SharedPreferences settings = getContext ().getSharedPreferences ("WutPreferences", 0);
				// Missing keys default to showing guests (true) and not limiting to friends
				// (false).
				showguests = settings.getBoolean ("showguests", true);
				onlyShowFriends = settings.getBoolean ("showonlyfriends", false);
				
				final ArrayList<Item> optionsData = new ArrayList<Item> ();
				
				SelectionData dataShowGuests = new SelectionData ();
				dataShowGuests.setDistance (TU.acc().text(R.string.settingnoguests));
				dataShowGuests.setSelected (showguests);
				// Guest users do not get the guest option at all, so their dialog lists one entry
				// and their showguests preference is never written here.
				if (!DataModule.getInstance ().getUser ().isGuest ()) {
					optionsData.add (dataShowGuests);
				}
				
				
				SelectionData dataShowFriends = new SelectionData ();
				dataShowFriends.setDistance (TU.acc().text(R.string.settingsonlyfriends));
				dataShowFriends.setSelected (onlyShowFriends);
				optionsData.add (dataShowFriends);
				
				final SelectionAdapter adapter = new SelectionAdapter (getContext (), optionsData, true);
				
				final CDSingleChoiceDialog dia = DialogMaker.createMultipleChoiceDialoge(getContext(),adapter, TU.acc().text(R.string.settings));
				dia.getButton1 ().setOnClickListener (new OnClickListener () {

					@Override
					public void onClick(View v) {

						// Each option is matched to its preference by its label text, then written
						// and committed on its own.
						for (Item item : optionsData) {
							SharedPreferences.Editor editor = settings.edit ();
							if (item instanceof SelectionData) {
								SelectionData data = (SelectionData) item;
								if (data.getDistance ().equals (TU.acc().text(R.string.settingnoguests))) {
									editor.putBoolean ("showguests", data.isSelected ());
									editor.commit ();
								}
								else if (data.getDistance ().equals (TU.acc().text(R.string.settingsonlyfriends))) {
									editor.putBoolean ("showonlyfriends", data.isSelected ());
									editor.commit ();
								}
							}
						}
						
						// Passing this lets the task call back into asyncCallback() once the tips
						// are reloaded with the new settings.
						LoadTipsAT at = new LoadTipsAT (getContext (), ActionBarTipControl.this);
						at.execute (new String[] {""});
						dia.close ();
						
					}
					
				});
				dia.getList ().setOnItemClickListener (new AdapterView.OnItemClickListener () {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						SelectionData item = (SelectionData) dia.getList ().getItemAtPosition (arg2);
						// Toggling changes the same SelectionData objects held in optionsData,
						// which the save loop reads; notifyDataSetChanged redraws the checkmarks.
						item.setSelected (!item.isSelected ());
						
						adapter.notifyDataSetChanged ();
						
					}
					
				});
				dia.show ();
				
			}
			
		});
		newest.setOnClickListener (new OnClickListener () {

			@Override
			public void onClick(View v) {
				if (getContext () instanceof MainActivity) {
					((MainActivity) getContext ()).switchToViewAndIgnoreActionBar (6); 
				}
			}
			
		});
		
		best.setOnClickListener (new OnClickListener () {

			@Override
			public void onClick(View v) {
				if (getContext () instanceof MainActivity) {
					((MainActivity) getContext ()).switchToViewAndIgnoreActionBar (7); 
				}
			}
			
		});
		
		favs.setOnClickListener (new OnClickListener () {

			@Override
			public void onClick(View v) {
				if (getContext () instanceof MainActivity) {
					((MainActivity) getContext ()).switchToViewAndIgnoreActionBar (8); 
				}
			}
			
		});
		
		View btn = (View) findViewById(R.id.back);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).switchToView(((MainActivity) getContext()).getPreviousNestedView());
				}
			}

		});
		
		View ref = (View) findViewById(R.id.refresh);
			
		ref.setOnClickListener (new OnClickListener () {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					LoadTipsAT at = new LoadTipsAT (getContext(), ActionBarTipControl.this);
					at.execute (new String[] {""});
				}
			}
			
		});

	}
	

	@Override
	public void doAnim() {
		
	}

	@Override
	public void init() {
		
	    getContext().getSharedPreferences("WutPreferences", 0);

	}
	@Override
	public void asyncCallback (AsyncTask task) {
		// The cast to MainActivity has no check here; if the current view is not a BasicListView
		// the callback does nothing.
		FlippableView view = ((MainActivity) getContext ()).getCurrentView ();
		if (view instanceof BasicListView) {
			((BasicListView) view).refreshArrays();
		}
		
	}
	public void startAnimation () {
		View v = findViewById(R.id.refresh);
		RotateAnimation rotate = null;
		// Rotates 0 to 360 degrees around the view's centre (0.5 of its own width and height).
		rotate = new RotateAnimation(0, +360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		// A repeat count of -1 is Animation.INFINITE, so the icon turns once every 1000 ms until
		// stopAnimation() runs.
		rotate.setRepeatCount(-1);
		
		rotate.setDuration(1000);
		if (v != null ){
			v.setAnimation(rotate);
			// Disabling the click keeps a second reload from starting while one is already
			// running.
			v.setClickable (false);
		}
		
	}
	public void stopAnimation () {
		// Unlike startAnimation(), this dereferences the refresh view without a null check, so the
		// layout must contain R.id.refresh.
		Animation anim = findViewById(R.id.refresh).getAnimation();
		
		// On SDK 7 and above the attached animation is cancelled; on older versions it is cleared
		// by starting a null animation.
		if(Integer.parseInt(Build.VERSION.SDK) >= 7) {
			if (anim != null ) {
				anim.cancel();
			}
		} else {
			findViewById(R.id.refresh).startAnimation(null);
		}
		// Clicking is re-enabled on both paths, matching setClickable(false) in startAnimation().
		findViewById(R.id.refresh).setClickable(true);
		
	}

	@Override
	public void activate() {
		
	}
	
	/**
	 * Each getter looks the button up again rather than caching it.
	 */
	public Button getButtonNewest () {
		return (Button) findViewById (R.id.btnNewest);
	}
	
	public Button getButtonBest () {
		return (Button) findViewById (R.id.btnBest);
	}
	
	public Button getButtonFavs () {
		return (Button) findViewById (R.id.btnFavs);
	}

}
