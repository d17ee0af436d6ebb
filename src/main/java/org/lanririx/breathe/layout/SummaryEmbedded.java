/*
 * Shows the home summary card, with money saved, time saved, cigarettes not smoked and relapses,
 * plus a diary sentence filled with values computed up to the end of today. The Context
 * constructors inflate the layout and register the view as DataModule's current flippable view;
 * once inflation completes, onFinishInflate colours the widgets, builds the diary text and starts
 * three background tasks for user details, tips and challenges. asyncCallback handles finished
 * tasks by their type and reveals the hidden tip and challenge blocks when the adapters hold data.
 * The share button opens a bottom dialog that dispatches on the chosen item's label, and
 * adjustColors retints that button from a Palette.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadChallengesAT;
import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.CigDataWithEnd;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.TimeUtils;
import org.lanririx.breathe.setup.Utils;

public class SummaryEmbedded extends LinearLayout implements FlippableView {

	public TextView money;

	/**
	 * Set only by the activity/fragment constructor and stays null when either Context constructor
	 * is used.
	 */
	private Fragment frag;
	public TextView timeSaved;
	public TextView cigsNotSmoked;
	public TextView relapses;
	public CardView mainLayout;
	public CigData cd;

	public ImageView reButton;
	public Button tip;
	public Button notfall;
	private Palette palette;

	/**
	 * Unlike the two Context constructors, this one stores the fragment but neither inflates the
	 * layout nor registers with DataModule.
	 */
	public SummaryEmbedded(FragmentActivity activity, Fragment frag) {
		super(activity);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		this.frag=frag;

	}
	public SummaryEmbedded(Context ctx){
		super(ctx);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}
	public SummaryEmbedded(Context ctx,AttributeSet attrs){
		super(ctx,attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
	}




	/**
	 * The view is registered with DataModule before inflation, and the layout is inflated with
	 * this view as its parent, so findViewById works on this view afterwards.
	 */
	private void initLayout(){

		DataModule.getInstance().setCurrentFlippableView(this);

		LayoutInflater infl=(LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infl.inflate(R.layout.newnewmoneyinfoembedded, this);
		// API levels above 10 (Honeycomb and later) show this block; on older levels it keeps
		// whatever visibility the layout gives it.
		if (Build.VERSION.SDK_INT>10){
			findViewById(R.id.yihawblock).setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Only looks up the three main text views; onFinishInflate calls it and then repeats the same
	 * lookups.
	 */
	public void doAnim() {
		money=(TextView) findViewById(R.id.moneyEditText);
		timeSaved=(TextView) findViewById(R.id.timeSaved);
		cigsNotSmoked=(TextView) findViewById(R.id.cigsNotSmoked);
	}
	public void setAppBarWidth(){
		findViewById(R.id.appbar);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setAppBarWidth();
	}

	/**
	 * Runs after the XML layout is inflated. The host context must be a MainActivity, or the cast
	 * below throws ClassCastException.
	 */
	@Override
	public void onFinishInflate() {
		doAnim();
		final MainActivity context = (MainActivity) getContext();

		// TU is given the application context before any TU.acc().text(...) lookup in this method
		// or in showShare.
		TU.acc().setContext(getContext().getApplicationContext());

		FloatingActionButton ab=(FloatingActionButton) findViewById(R.id.absharehome);
		ab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.onlinegreen)));
		ab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		 money=(TextView) findViewById(R.id.moneyEditText);
		 timeSaved=(TextView) findViewById(R.id.timeSaved);
		 cigsNotSmoked=(TextView) findViewById(R.id.cigsNotSmoked);
		 relapses=(TextView) findViewById(R.id.gggghhhh);
		ProgressBar pb=(ProgressBar) findViewById(R.id.progressBar);
		// SRC_IN replaces the progress drawable's colour with the theme's dark colour and keeps
		// its shape.
		pb.getProgressDrawable().setColorFilter(ColorUtils.getColorDark(getContext()), PorterDuff.Mode.SRC_IN);

		final View btn1=findViewById(R.id.btnAdvicesCreated);
		final View btn2=findViewById(R.id.btnCommentsCreated);
		final View btn3=findViewById(R.id.btnRatings);
		final View btn4=findViewById(R.id.btnPersonalAchievements);
		final View btn5=findViewById(R.id.btnNotfallButtonBetaetigungen);
		final View btn6=findViewById(R.id.btnAchievementsUnlocked);
		
		findViewById(R.id.trophyBackground);
		
		btn1.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));		
		btn2.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		btn3.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		btn4.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		btn5.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));	
		btn6.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		money.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		money.setTextColor(ColorUtils.getTextColorHighlightedId(getContext()));
		timeSaved.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));	
		cigsNotSmoked.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		relapses.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		// The tip block and the challenge block start hidden; asyncCallback makes them visible
		// only if the loaded adapters are non-empty.
		View comm=findViewById(R.id.comm);
		comm.setVisibility(View.GONE);
		findViewById(R.id.challenge).setVisibility(View.GONE);
		mainLayout=(CardView) findViewById(R.id.moneyInfoMainBlock);
		findViewById(R.id.yihawblock);

		Evaluator.getEvaluator().updateMoneyInfo();
		TextView tw=(TextView) findViewById(R.id.usertext1);
String text="";
		text=TU.acc().text(R.string.tagebuchtext1);
		// fill the diary text placeholders with the values up to the end of today
		if (DataModule.getInstance().getCigData().getDate()!=null){
			DataModule.getInstance().getCigData().getDate();
			
			// c becomes today at 23:59, while seconds and milliseconds keep the current values; at
			// 10:15:42, for example, c ends up at 23:59:42 today.
			Calendar qc = Calendar.getInstance();
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, qc.get(Calendar.YEAR));
			c.set(Calendar.MONTH, qc.get(Calendar.MONTH));
			c.set(Calendar.DAY_OF_MONTH, qc.get(Calendar.DAY_OF_MONTH));
			c.set(Calendar.HOUR_OF_DAY, 23);
			c.set(Calendar.MINUTE, 59);

		    DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
		 // Each placeholder is replaced in lower and upper case, wrapped in <b> so that
		 // Html.fromHtml renders it bold.
		 text=text.replace("_datum_", "<b>"+df.format(c.getTime())+"</b>").replace("_DATUM_", "<b>"+df.format(c.getTime())+"</b>");

		CigData cd=DataModule.getInstance().getCigData();
		 // Wrapping the data with end time c makes the counts and money below cover the whole of
		 // today rather than stop at the current moment.
		 CigDataWithEnd cdw=new CigDataWithEnd(cd,c.getTime());
		 text=text.replace("_count_","<b>"+cdw.calcCigsNotSmoked()+"</b>").replace("_COUNT_","<b>"+cdw.calcCigsNotSmoked()+"</b>");
		 // The saved amount is followed directly by the currency field waehrung, with no
		 // separator.
		 text=text.replace("_geld_", "<b>"+cdw.calcSavedMoney()+cdw.waehrung+"</b>").replace("_GELD_", "<b>"+cdw.calcSavedMoney()+cdw.waehrung+"</b>");
			String tages="";
			if (cdw.getDate()!=null)
				tages+=TimeUtils.millisToShortTage(c.getTime().getTime()-cdw.getDate().getTime());
			// A result of "0" or "00" is raised to "1", so a start on the current day reads as day
			// 1 rather than day 0.
			if (tages.equals("00") || tages.equals("0"))
				tages="1";
			 text=text.replace("_tag_", "<b>"+tages+"</b>").replace("_TAG_", "<b>"+tages+"</b>");
		} else {
			// Without a start date the diary text is left empty and the calendar view is hidden.
			text="";
			findViewById(R.id.calendarview).setVisibility(View.GONE);
		}
		
		tw.setText(Html.fromHtml(text));

		Utils.showNoCigDataDlg(this.getContext(), this);
		LoadDetailDataForUser task = new LoadDetailDataForUser(this.getContext(), null, DataModule.getInstance().getUser(),2);
		// From Honeycomb onward a plain execute() runs tasks one after another, so
		// THREAD_POOL_EXECUTOR lets these three loads run in parallel; older versions fall back to
		// execute().
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		else
			task.execute((Void) null);
		
		
		LoadTipsAT tipptask = new LoadTipsAT(this.getContext(), this);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			tipptask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		else
			tipptask.execute(new String[0]);


		// Challenges are requested for the current calendar year.
		LoadChallengesAT challengesAT = new LoadChallengesAT(this.getContext(), this, Calendar.getInstance().get(Calendar.YEAR));
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			challengesAT.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			challengesAT.execute(new Void[0]);

	}
	public void init() {

	}
	
	public void setTitle(){
		
	}

	/**
	 * Expects the header ImageView to hold a BitmapDrawable; a different drawable type makes the
	 * cast throw ClassCastException.
	 */
	public Bitmap getPaletteBitmap(){
 		View v=findViewById(R.id.doubleheader);
 		ImageView iv1=(ImageView) v.findViewById(R.id.header);
 		return ((BitmapDrawable) iv1.getDrawable()).getBitmap();
 	}
	
	/**
	 * Uses the palette's vibrant swatch for the share button; if the palette has none, it falls
	 * back to the theme's dark colour darkened by 0.88.
	 */
	public void adjustColors(Palette palette){
		 FloatingActionButton ab=(FloatingActionButton) findViewById(R.id.absharehome);
		 
		 Palette.Swatch swatch2=palette.getVibrantSwatch();
			if (swatch2!=null)
					ab.setBackgroundTintList(ColorStateList.valueOf(swatch2.getRgb()));
					else
						ab.setBackgroundTintList(ColorStateList.valueOf(
								ColorUtils.darker(ColorUtils.getColorDark(
										DataModule.getInstance().getMainActivity())
										,0.88f
										)
								));
		 
	}
	
	public void updateStatusBar(){
		
	}
	
	/**
	 * Dispatches on the finished task's class. An ImageLoaded task changes nothing, and any other
	 * type that matches none of the branches is ignored.
	 */
	public void asyncCallback(AsyncTask task) {
		if (task instanceof ImageLoaded) {
			
		}
		else if (task instanceof LoadTipsAT) {
			View comm=findViewById(R.id.comm);
			if (DataModule.getInstance().getNewTipDataAdapter()!=null && DataModule.getInstance().getNewTipDataAdapter().size()>0)
		 
		{ 
			comm.setVisibility(View.VISIBLE);
	   	   // Only the entry at index 0 of the tip adapter is shown, with its user name and
	   	   // content.
	   	   final TipData tipnewest=(TipData) DataModule.getInstance().getNewTipDataAdapter().get(0);
	   	   TextView name=(TextView) comm.findViewById(R.id.comname);
	   	   TextView text=(TextView) comm.findViewById(R.id.commtext);

	   	   name.setText(tipnewest.getUserName());
	   	   text.setText(tipnewest.getContent());
			
		}
	}
		else if (task instanceof LoadChallengesAT) {
			View challenge=findViewById(R.id.challenge);
			if (DataModule.getInstance().getChallengesAdapter() != null && DataModule.getInstance().getChallengesAdapter().size() > 0) {

				{
					challenge.setVisibility(View.VISIBLE);
					// Only the first challenge's title is shown; the size check above guards this
					// get(0).
					final Challenge c=(Challenge) DataModule.getInstance().getChallengesAdapter().get(0);
					TextView text=(TextView) challenge.findViewById(R.id.challengetext);


					text.setText(c.title);

				}
			}
		}
	}
	public void showShare(){
		// The dialog lists two entries, Community and Other, each built from a localized label and
		// an icon.
		java.util.ArrayList<Item> items = new java.util.ArrayList<Item>();

		if (Integer.parseInt( Build.VERSION.SDK) >= 7) {
		}
		final MainActivity m=(MainActivity) getContext();
		items.add(new SelectionData(
				TU.acc().text(R.string.community),
				R.drawable.abtip));
		items.add(
				new SelectionData(TU.acc().text(R.string.andere),R.drawable.share));
		NewDialogListAdapter adapter = new NewDialogListAdapter(getContext(), items);

		final DialogPlus dialog = 
				DialogPlus.newDialog(getContext())
					 .setHeader(R.layout.dialogheaderitem)
					 .setGravity(Gravity.BOTTOM)
						.setAdapter(adapter)
						.setPadding(50, 25, 50, 25)
						.setContentHeight(600)
						.setContentBackgroundResource(R.drawable.appbackground)
						.setExpanded(false)
						.setOnItemClickListener(
								new OnItemClickListener() {
							@Override
							public void onItemClick(DialogPlus dialog, Object obj,
									View vieww, int position) {
								SelectionData item = (SelectionData) obj;
								// The click handler identifies the item by comparing its label
								// with localized strings, so the labels used when adding items
								// must match these strings exactly.
								if (item.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
									Utils.showFacebook(m);
								} else if (item.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
									Utils.showTwitter(m);
									
								} else if (item.getDistance().equals(TU.acc().text(R.string.andere))) {
									Utils.showShareOtherButFacebookInfoBefore(Utils.createStatusString(m),m);
						   		}  else if (item.getDistance().equals(TU.acc().text(R.string.community))) {
						   			Utils.showShareCommunity(m);
						   		} 
														
								// The dialog is dismissed after every click, including a click
								// whose label matches no branch.
								dialog.dismiss();
							}
						}).create();
        // The header is inflated from dialogheaderitem, and the title is written into its text
        // view only after create(), once that header exists.
        View headerView = dialog.getHeaderView();
        TextView title=(TextView) headerView.findViewById(R.id.text);
        title.setText(TU.acc().text(R.string.status_teilen));

		dialog.show();
	
	}
	@Override
	public void activate() {
		// Keeps the application context rather than the activity in the static DataModule.context
		// whenever this view becomes active.
		DataModule.context=getContext().getApplicationContext();
		findViewById(R.id.trophyBackground);
		
	}
	
	public void deactivate() {

	}

}
