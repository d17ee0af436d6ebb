/*
 * Inflates the actionbarsummarycontrol layout into this table row and wires its buttons. A back
 * button returns the hosting MainActivity to view 0, a share button opens a single-choice dialog
 * that dispatches on the picked label, and an emergency button starts a NotfallAsyncTask. The back
 * button is wired through init(), which onFinishInflate() calls first. activate() fills the header
 * text with the statistic string.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.NotfallAsyncTask;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

public class ActionBarMoneyInfoControl extends TableLayout implements FlippableView {
	
	public void deactivate () {
	}
	/**
	 * Clears the title through the MainActivity held by DataModule, not through this view's own
	 * context.
	 */
	public void setTitle () {
		DataModule.getInstance ().getMainActivity ().setMyTitle ("");
	}
	
	public ActionBarMoneyInfoControl(Context ctx) {
		super(ctx);
		// Both constructors turn off the drawing and animation caches before inflating, so the
		// children are never cached as bitmaps.
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	public ActionBarMoneyInfoControl(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}

	private void initLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the children directly to this TableLayout, which is
		// what lets the later findViewById calls on this view find them.
		inflater.inflate(R.layout.actionbarsummarycontrol, this);
	}

	@Override
	public void onFinishInflate() {
		init();
		// Unlike the guarded back button, this cast has no instanceof check, so the control must
		// be hosted by a MainActivity or inflation fails with a ClassCastException.
		final MainActivity activity = (MainActivity) getContext ();
		
		ImageView notfall = (ImageView) findViewById (R.id.btnEmergency);
		
		ImageView shButton = (ImageView) findViewById(R.id.btnShareOther);
		shButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The option list and dialog are rebuilt on every tap, so the labels are read from
				// TU at click time.
				ArrayList<Item> items = new ArrayList<Item>();
				
				if (Integer.parseInt (Build.VERSION.SDK) >= 7) {
				}
				items.add (new SelectionData (TU.acc().text(R.string.community), R.drawable.abtip));
				items.add (new SelectionData (TU.acc().text(R.string.andere), R.drawable.share));
				SelectionAdapter adapter = new SelectionAdapter (getContext (), items);
				final CDSingleChoiceDialog dia = DialogMaker.createSingleChoiceDialog(getContext(), adapter, TU.acc().text(R.string.status_teilen));
				dia.getList ().setOnItemClickListener(new AdapterView.OnItemClickListener () {
	
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

						// The option is recognised by comparing its label, returned by
						// getDistance(), with the localized strings, so the labels added above and
						// the strings compared here must come from the same TU lookups.
						SelectionData item = (SelectionData) dia.getList ().getItemAtPosition (arg2);
						
						if (item.getDistance ().equals (TU.acc().text(R.string.fb_pin))) {
							Utils.showFacebook (activity);
						}
						else if (item.getDistance ().equals (TU.acc().text(R.string.twittertweet))) {
							Utils.showTwitter (activity);
						}
						else if (item.getDistance ().equals (TU.acc().text(R.string.andere))) {
							Utils.showShareOtherButFacebookInfoBefore (Utils.createStatusString (activity), activity);
						}
						else if (item.getDistance ().equals (TU.acc().text(R.string.community))) {
							Utils.showShareCommunity (activity);
						}
						
						// The dialog closes after any tap, even one that matches no branch.
						dia.close ();
						
					}
					
				});
				dia.show ();
				
				dia.setCancelable(true);
				
				return;
	
			}
			
		});
		
		 notfall.setOnClickListener (new OnClickListener () {

			@Override
			public void onClick(View v) {
				final NotfallAsyncTask task = new NotfallAsyncTask (activity);
				// A new task is built on each tap because an AsyncTask instance can be executed
				// only once.
				task.execute (new String[] {""});
			}
			 
		 });
	}

	@Override
	public void doAnim() {
		
	}

	@Override
	public void init() {
		ImageView btn = (ImageView) findViewById(R.id.back);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getContext() instanceof MainActivity) {
					((MainActivity) getContext()).switchToView(0);
				}
			}

		});
	}

	@Override
	public void asyncCallback(AsyncTask task) {
		
	}

	@Override
	public void activate() {
		// The header text is reset on each activation rather than once at inflation.
		TextView tw = (TextView) findViewById (R.id.sbTextfield);
		tw.setText (TU.acc().text(R.string.statistic));
	}

}
