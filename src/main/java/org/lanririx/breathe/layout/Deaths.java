/*
 * Builds a panel whose two text views are read back as share text, and opens a bottom share dialog
 * whose choice is dispatched by the item's label. The constructors that take only a Context
 * register this view with DataModule and inflate the layout. onFinishInflate, which runs only when
 * this view is itself inflated from XML, registers it with the Evaluator and binds the two text
 * views. adjustColors later recolors two header views from a palette. The constructor taking an
 * activity and fragment only stores the fragment; it neither inflates nor registers.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

public class Deaths extends LinearLayout implements FlippableView{
	public TextView deaths;
	public TextView cigs;

	/**
	 * Two fixed decimals, so 3.14159 formats as "3.14"; dfdeath groups thousands (12345 gives
	 * "12,345" in an English locale) and dfcig keeps four decimals (0.5 gives "0.5000").
	 */
	public DecimalFormat df=new DecimalFormat("#0.00");
	public DecimalFormat dfdeath=new DecimalFormat("#,###");
	public DecimalFormat dfcig=new DecimalFormat("#0.0000");
	private Palette palette;
	private Fragment frag;
	
	public Deaths(Context ctx){
		super(ctx);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();

	}
	public Deaths(Context ctx,AttributeSet attrs){
		super(ctx,attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();

	}
	public void deactivate() {
		
		
	}
	public void doAnim(){
		
	}
	
	/**
	 * Unlike the other constructors this one skips initLayout, so no child views exist and
	 * DataModule does not point at this view.
	 */
	public Deaths(FragmentActivity activity, Fragment frag) {
		super(activity);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		this.frag=frag;
	}
	
	
	
	private void initLayout(){
		// Registration happens before inflation, so DataModule refers to this view even while its
		// children are still being attached.
		DataModule.getInstance().setCurrentFlippableView(this);
		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated children directly to this layout.
		inflater.inflate(R.layout.deaths, this);
		Log.d("breathetest","years init layout");
	}
	public void setAppBarWidth(){
		View v=findViewById(R.id.appbar);
		if(v!=null){
			// Sets the app bar height, not its width, to a third of the display height: a 1920
			// pixel display gives 640. If the layout has no appbar, nothing changes.
			v.getLayoutParams().height=DataModule.getInstance().getDiplayHeight()/3;
		}
	}
	
	public void tintWidget(View view,int color) {
	    // Wrapping lets the tint apply on older platform versions; the wrapped drawable then
	    // replaces the original background.
	    Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
	    DrawableCompat.setTint(wrappedDrawable, color);
	    view.setBackgroundDrawable(wrappedDrawable);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The display height differs after rotation, so the app bar height is recomputed.
	    setAppBarWidth();
	}
	
	
	public void onFinishInflate(){
		
		doAnim();
		// Requires the hosting context to be MainActivity; any other context throws
		// ClassCastException here.
		MainActivity context=(MainActivity)getContext();
		
		// TU gets the application context before any string lookups below.
		TU.acc().setContext(getContext().getApplicationContext());
		TU.acc().text(R.string.giftstoffetitle).replace("_count_", "<b>0</b>");
		
		Evaluator.getEvaluator().setDeathLayout(this);
		deaths=(TextView) findViewById(R.id.deathstext);
		cigs=(TextView) findViewById(R.id.cigstext);

		
	}
	String getShareString(){
		DataModule.getInstance().getCigData();
		// deaths and cigs must already be bound by onFinishInflate; the two texts are joined by a
		// blank line.
		String text=deaths.getText()+"\n\n"+cigs.getText();
		return text;	
	}
	public void showShare() {
		ArrayList<Item> items=new ArrayList<Item>();
		boolean withFriends=Integer.parseInt(Build.VERSION.SDK)>=7;
		if(withFriends){
		}
		
		final String share=getShareString();
		final MainActivity m=(MainActivity) getContext();
		// The click listener compares each item's getDistance() text with localized strings, so
		// the label shown decides which share action runs.
		items.add(new SelectionData(TU.acc().text(R.string.community),R.drawable.abtip));
		items.add(new SelectionData(TU.acc().text(R.string.andere),R.drawable.share));
		NewDialogListAdapter adapter = new NewDialogListAdapter(getContext(),items);
        // Bottom-anchored, initially collapsed dialog with a fixed content height of 600.
        final DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setHeader(R.layout.dialogheaderitem)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setPadding(50, 25, 50, 25)
                .setContentHeight(600)
                .setContentBackgroundResource(R.drawable.appbackground)
                .setExpanded(false)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object obj, View vieww, int position) {
                    	SelectionData item=(SelectionData)obj;
        				if(item.getDistance().equals(TU.acc().text(R.string.fb_pin))){
        					Utils.showFacebook(m);
        				}else if(item.getDistance().equals(TU.acc().text(R.string.twittertweet))){
        					Utils.showTwitter(m);
        				}else if(item.getDistance().equals(TU.acc().text(R.string.andere))){
        					Utils.showShareOtherButFacebookInfoBefore(share,m);
        				}else if(item.getDistance().equals(TU.acc().text(R.string.community))){
        					Utils.showShareCommunity(m, share);
        				}
        				// The dialog closes after every click, including one whose label matches
        				// no branch.
        				dialog.dismiss();
                    	
                    }}).create();
        // The header layout must contain a view with id text, or this lookup yields null and
        // setText fails.
        TextView title=(TextView) dialog.getHeaderView().findViewById(R.id.text);
        title.setText(TU.acc().text(R.string.status_teilen));
        dialog.show();
	}
	
	public void setTitle(){
		
	}
	public void activate() {
		
		
	}
	public void init() {
		
		
	}
	public void updateStatusBar(){
		
	}
	public void asyncCallback(AsyncTask task) {
		if(task instanceof ImageLoaded){
		}else if(task instanceof LoadTipsAT){
		}
	}
	public Bitmap getPaletteBitmap() {
		View v=findViewById(R.id.doubleheader);
		ImageView iv1=(ImageView) v.findViewById(R.id.header);
		// The header ImageView must hold a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		return ((BitmapDrawable)iv1.getDrawable()).getBitmap();
	}
	public void adjustColors(PPalette palette) {
		// A null palette leaves both header backgrounds as they were.
		if(palette!=null){
			View stats=findViewById(R.id.cigsheader);
			View stats2=findViewById(R.id.deathsheader);
			
			PPalette.Swatch light = palette.getLightMutedSwatch();
			// Both headers get the same light muted swatch color; without that swatch they fall
			// back to the dingensfarbe color resource.
			if(light!=null) 
			{
				stats.setBackgroundDrawable(new ColorDrawable(light.getRgb()));
				stats2.setBackgroundDrawable(new ColorDrawable(light.getRgb()));
			}
			else
			{
				stats.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dingensfarbe)));
				stats2.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dingensfarbe)));
			}
			palette.getVibrantSwatch();
			palette.getMutedSwatch();
		}
	}
}
