/*
 * Shows one tip in detail inside a swipe-to-refresh layout, filled from the tip Bundle that
 * DataModule currently holds. onFinishInflate must bind the views first; activate then copies
 * name, rating, text, comment count and date from the Bundle, sets tipid and userid, and calls
 * load. load starts two async tasks. Their results return through asyncCallback, which parses the
 * favourite flag and the rating line and reloads the profile picture. Rating and favourite
 * add/remove tasks also report back and trigger load again, and a pull-to-refresh gesture does the
 * same. share and rate open dialogs built from the current text and rating.
 */
package org.lanririx.breathe.layout;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.AddFavAT;
import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.at.LoadTipDetailAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.at.RateTipAT;
import org.lanririx.breathe.at.RemoveFavAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableContainer;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.TipAdapter;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

public class Detail extends LinearLayout implements FlippableView,SwipeRefreshLayout.OnRefreshListener,MyRefreshableView {
	public  static final int ORI_HOZ=0;
	public static final int ORI_VER=1;
	public  ListView list;
	private CheckBox box;
	ProgressBar npb;
	ProgressBar pb;
	protected int listViewTouchAction;
	public String singleName;
	public RatingBar bar;
	public TextView name;
	public TextView text;
	public TextView bew;
	public int usertype;
	public int userid;
	Detail dt;
	TipAdapter adapter;
	private String tipid;
	private ArrayList<Item> data=new ArrayList<Item>();
	LayerDrawable stars;
	private boolean isFav;
	private TextView rating2;
	private boolean refresh;
	private String fullText;
	
	
	String newc=null;
	String version="";
	/**
	 * Starts as "1", so rate() refuses until refreshSingleTip stores the server's rated flag.
	 */
	String rated="1";
	public String currentName="";
	public String currentText="";
	/**
	 * Never changes from ORI_VER in this class.
	 */
	int currentOri=ORI_VER;
	private SwipeRefreshLayout swipeLayout;
	
	Dialog ntDialog;
	Button okButton;
	EditText ntext;
	EditText nuser;
	
	Dialog rtDialog;
	
	String cnt;
	String bewcnt;
	String avg;
	Button newComment;
	
	
	boolean isRefreshing=false;
	public Detail(Context ctx){
		super(ctx);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
		
	}
	public Detail(Context ctx,AttributeSet attrs){
		super(ctx,attrs);
		setDrawingCacheEnabled(false);
		setAnimationCacheEnabled(false);
		initLayout();
		
	}
	/**
	 * With tip id 42, each "_id_" in the title becomes "42"; without a Bundle the "#_id_" sequence
	 * is removed instead.
	 */
	public void setTitle(){
		Bundle e=DataModule.getInstance().getCurrentTipBundle();
		String text=TU.acc().text(R.string.tippansicht);
		if(e!=null){
			text=text.replace("_id_", e.getString("tip.id"));
		}else{
			text=text.replace("#_id_", "");
		}
		((MainActivity)getContext()).setMyTitle(text);
	}
	public void initList() {
		
	}


	
	private void initLayout(){
		
		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.tipdetailnew, this);
		// The swipe layout is the view with id LinearLayout02; registering this as its listener
		// makes a pull gesture call onRefresh.
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.LinearLayout02);
		  swipeLayout.setOnRefreshListener(this);
		  
		  // The four colors cycle in the refresh spinner.
		  swipeLayout.setColorScheme(android.R.color.holo_blue_bright, 
	                android.R.color.holo_green_light, 
	                android.R.color.holo_orange_light, 
	                android.R.color.holo_red_light);
		
	}

	/**
	 * A pull gesture reloads both the tip and the user data.
	 */
	public void onRefresh() {
		load();
	}
	
	
	public void doAnim(){
		
	}
	
	/**
	 * Uses the tipid set in activate; asyncCallback reloads when this task reports back.
	 */
	public void addToFav(){
		AddFavAT add=new AddFavAT(getContext(),this,tipid);
		add.execute();
	}
	public void removeFav(){
		RemoveFavAT remove=new RemoveFavAT(getContext(),this,tipid);
		remove.execute();
	}
	
	/**
	 * Runs only when Detail is itself inflated from XML; the views bound here (name, bar, text,
	 * bew) must exist before activate runs.
	 */
	public void onFinishInflate(){
		
		doAnim();
		
		

		TU.acc().setContext(getContext().getApplicationContext());
		rating2=(TextView) findViewById(R.id.bewertungscount2);
		
		// DataModule keeps a reference to this view as the tip detail.
		DataModule.getInstance().setTipDetailInfo(this);
		View step25=findViewById(R.id.step25);
		View step26=findViewById(R.id.step26);		
		View step27=findViewById(R.id.step27);
		step27.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(getContext(), 2));
		step25.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(getContext(), 2));
		step26.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(getContext(), 2));
		name=(TextView) findViewById(R.id.anzeigeName);
		bar=(RatingBar) findViewById(R.id.ratingBar);
		text=(TextView) findViewById(R.id.editnachricht);
		bew=(TextView) findViewById(R.id.bewertungscount);
		if (bar != null) {
			// Layer 2 of a RatingBar's LayerDrawable is the filled-star progress layer, so only
			// filled stars are tinted with the dark color.
			stars = (LayerDrawable) bar.getProgressDrawable();
			stars.getDrawable(2).setColorFilter(ColorUtils.getColorDark(getContext()), PorterDuff.Mode.SRC_ATOP); 
		}
		addListeners();
	}
	private void addListeners() {

		
		// The detail icon is optional; when clicked it shows extra user data and, if the current
		// container is a DetailContainer, switches its pager to page 2.
		View ic=findViewById(R.id.detailicon);
		if(ic!=null){
			ic.setBackgroundDrawable(ColorUtils.getBackgroundDrawableOverviewButtons(DataModule.getInstance().getMainActivity()));
			ic.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Utils.showAdditionalUserData(getContext());
					FlippableContainer view=DataModule.getInstance().getMainActivity().getCurrentContainer();
					if (view instanceof DetailContainer){
						((DetailContainer)view).getPager().setCurrentItem(2);
					}
				}
			});
		}
		// Unlike the icon, this view has no null check, so the layout must contain
		// bewertungscount2; clicking it switches the pager to page 1.
		TextView comments=(TextView) findViewById(R.id.bewertungscount2);
		comments.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.showAdditionalUserData(getContext());
				FlippableContainer view=DataModule.getInstance().getMainActivity().getCurrentContainer();
				if (view instanceof DetailContainer){
					((DetailContainer)view).getPager().setCurrentItem(1);
				}
			}
		});
		
	}
	public void activate() {
		// Stores the application context statically in DataModule.
		DataModule.context=getContext().getApplicationContext();
		
		Bundle e=DataModule.getInstance().getCurrentTipBundle();
		
		
		
		// Without a Bundle, the fields keep their previous values (userid starts at 0), but the
		// picture load, load() and setTitle still run.
		if(e!=null){
			this.singleName=e.getString("tip.singleName");
			// Both ids must be numeric strings; a missing or non-numeric value throws
			// NumberFormatException and aborts activate.
			usertype=Integer.parseInt(e.getString("tip.usertyp"));
			userid=Integer.parseInt(e.getString("tip.userid"));
			String n=e.getString("tip.name");
			float d=e.getFloat("tip.val");
			String t=e.getString("tip.text");
			fullText=e.getString("tip.text");
			String x=e.getString("tip.bew");
			setTipid(e.getString("tip.id"));
			cnt=e.getString("tip.commentcount");
			// Refresh is on unless the Bundle carries a "dontrefresh" entry.
			refresh=e.getString("dontrefresh")==null;
			version=e.getString("tip.version");
			// A missing version counts as "free"; only "pro" turns the name orange.
			version=version==null?"free":version;
			newc=e.getString("newcomment");
			if(newc!=null){
			}
			this.name.setText(n);
			currentName=n;
			if(version.equals("pro")){
				name.setTextColor(getResources().getColor(R.color.orange));
			}else{
				name.setTextColor(Color.BLACK);
			}
			if(bar!=null){
				bar.setRating(d);
			}
			
			
			if(currentOri==ORI_VER){
			}
			TextView weiterlesen=(TextView)findViewById(R.id.weiterlesen);
			weiterlesen.setPaintFlags(weiterlesen.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
			// The "read more" link is underlined but kept hidden.
			weiterlesen.setVisibility(GONE);
			
			if(text!=null)text.setText(t);
			
			if(bew != null)
			{	
				bew.setText(x);
				bew.setVisibility(GONE);
			}
			
			
			String commentCount=TU.acc().text(R.string.commentcount);
			// With cnt "7", every "_count_" in the template becomes "7"; a missing count becomes
			// "null".
			commentCount=commentCount.replace("_count_", ""+cnt);
			
			rating2.setText(commentCount);
			
			TextView date=(TextView) findViewById(R.id.datum);
			// tip.date is read as epoch milliseconds; a missing key yields 0.
			date.setText(Evaluator.df().format(new Date(e.getLong("tip.date"))));
		}
		// Shows the cached user's picture at 150 by 150 right away; evaluateUserDetails repeats
		// this after data arrives.
		UserData d=DataModule.getInstance().getUserHelperUser(getContext(), ""+userid);
		DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d,150,150,(ImageView)findViewById(R.id.profilepic));
		
		load();
		
		
		setTitle();
	}
	
	public void load(){
		DataModule.getInstance().getUserHelperUser(getContext(), ""+userid);
		
		// Both tasks receive the user helper obtained with the true flag; the tip task also
		// receives tipid, which must be set first.
		LoadTipDetailAT tips=new LoadTipDetailAT(getContext(),this,DataModule.getInstance().getUserHelperUser(getContext(), ""+userid,true),tipid);
		tips.execute();
		
		LoadDetailDataForUser userdata=new LoadDetailDataForUser(getContext(),this,DataModule.getInstance().getUserHelperUser(getContext(), ""+userid,true),2);
		userdata.execute();
	}
	
	public void init() {
		
	}

	/**
	 * Dispatches by task type. A tip detail result updates the favourite flag, rating and picture,
	 * a user data result only the picture, and rating or favourite changes reload everything.
	 */
	public void asyncCallback(AsyncTask task) {
		
		
		if(task instanceof LoadTipDetailAT){
			// Any exception in these three steps is swallowed, so a failure in an earlier step
			// skips the later ones. For example, a null favourite string stops the rating from
			// being updated.
			try
			{
				UserData ud=((LoadTipDetailAT)task).getUserData();
				evaluateTipFav(ud.getIsFavStr());
				evaluteSingleTip(ud.getSingleTipStr());
				evaluateUserDetails();
			}catch(Exception ex){}
			
		}else if(task instanceof LoadDetailDataForUser){
			evaluateUserDetails();
			
		}else if(task instanceof RateTipAT ||task instanceof AddFavAT || task instanceof RemoveFavAT){
			load();
		}
	}

	private void evaluateUserDetails() {
		UserData d=DataModule.getInstance().getUserHelperUser(getContext(), ""+userid);
		DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d,150,150,(ImageView)findViewById(R.id.profilepic));
	}

	/**
	 * Strips newlines and reads an integer above zero as favourite. "1\n" gives true, while "0",
	 * "" or non-numeric text give false. The fav view is then shown or hidden.
	 */
	private void evaluateTipFav(String result) {
		MainActivity context=(MainActivity)getContext();
		boolean bresult=false;
		if(result.length()>0){
			try
			{
				if((Integer.parseInt(result.replace("\n", ""))>0))bresult=true;
				else bresult=false;
			}
			catch(Exception ex){}
		}
		isFav=bresult;
		findViewById(R.id.fav).setVisibility(isFav?View.VISIBLE:View.GONE);
	}
	
	
	private void evaluteSingleTip(String result) {
		try
		{
			refreshSingleTip(result);
			MainActivity context=(MainActivity)getContext();
			
	
			
		}catch(Exception ex){
			// A malformed rating line is logged here and leaves the rating bar unchanged.
			Log.e("Detail->AsyncCallback ",ex.toString());
		}
	}




	

	public void deactivate() {
		// The checkbox is never bound in this class, so this only acts if box was set some other
		// way.
		if(box!=null)box.setVisibility(View.INVISIBLE);
	}



	public ListView getList() {
		return null;
	}
	/**
	 * The first line holds semicolon-separated fields: average, rating count, rated flag, comment
	 * count. For "3.5;4;0;2", cnt becomes "4", rated "0" and the bar shows 3.5. Fewer than four
	 * fields throw ArrayIndexOutOfBoundsException, which evaluteSingleTip catches.
	 */
	private void refreshSingleTip(String result){
		
	    	       MainActivity context=(MainActivity)getContext();
	    	       String []zeile=result.split("\n");
	    	       String rating=zeile[0];
	    	       String []werte=rating.split(";");
	    	       // cnt now holds the rating count, replacing the comment count stored in
	    	       // activate.
	    	       cnt=werte[1].trim();
	    	       String commentcount=werte[3].trim();
	    	       String avgrates=werte[0].trim();
	    	       rated=werte[2].trim();
	    	       String commentCount=TU.acc().text(R.string.commentcount).replace("_count_", commentcount);
	    	       
	    	       
	    	       String ratetxt;
	    	       
	    	       if(cnt.equals("0")){
	    	    		   ratetxt=TU.acc().text(R.string.noch_keine_bewertung);
	    	    	   }
	    	    	  else {
	    	    		  DecimalFormat d=new DecimalFormat("#0.00");
	    	    		  // The average is shown with two decimals, so 3.456 formats as "3.46".
	    	    		  ratetxt=TU.acc().text(R.string.rating).replace("_bewcount_", cnt).replace("_schnitt_", d.format(Double.parseDouble(avgrates))); 
	    	    	}
	    	       
	    	       if(rated.equals("1")){
	    	       }else
	    	       {
	    	       }
	    	       String s=ratetxt+" - "+commentCount;
	    	       
	    	       
	    	       if(cnt.equals("0"))
	    	       {
	    	    	   // With no ratings yet, the bar shows a neutral 2.5 stars.
	    	    	   bar.setRating((float)2.5);
	    	       }else
	    	       {
	    	    	   bar.setRating((float)Double.parseDouble(avgrates));
	    	       }
	
	}
	public String getTipid() {
		return tipid;
	}
	public void setTipid(String tipid) {
		this.tipid = tipid;
	}
	public SwipeRefreshLayout getSwipeLayout() {
		return swipeLayout;
	}
	public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
		this.swipeLayout = swipeLayout;
	}
	public void share() {
		 ArrayList<Item> items=new ArrayList<Item>();
		 // The shared TipData carries the displayed name and the current tip text.
		 final TipData t=new TipData();
		 t.setUserName(this.currentName);
		 t.setContent(this.text.getText().toString());
			
			boolean withFriends=Integer.parseInt(Build.VERSION.SDK)>=7;
			if(withFriends){
			}
			
			items.add(new SelectionData(TU.acc().text(R.string.community),R.drawable.abtip));
			items.add(new SelectionData(TU.acc().text(R.string.andere),R.drawable.share));
			final SelectionAdapter adapter=new SelectionAdapter(getContext(),items);
			final CDSingleChoiceDialog dia = DialogMaker.createSingleChoiceDialog(getContext(), adapter,TU.acc().text(R.string.status_teilen));
			dia.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) {
					
					
					SelectionData item=(SelectionData)dia.getList().getItemAtPosition(pos);
					
					// The action is chosen by comparing the clicked item's label with localized
					// strings; the dialog closes after any click.
					if(item.getDistance().equals(TU.acc().text(R.string.fb_pin))){
						Utils.shareFacebookTipp(t,DataModule.getInstance().getMainActivity());
					}else if(item.getDistance().equals(TU.acc().text(R.string.twittertweet))){
						Utils.shareTwitterTipp(t,DataModule.getInstance().getMainActivity());
					}else if(item.getDistance().equals(TU.acc().text(R.string.andere))){
						Utils.showShareOtherButFacebookInfoBefore(Utils.createStatusString(t),DataModule.getInstance().getMainActivity());
					}else if(item.getDistance().equals(TU.acc().text(R.string.community))){
						Utils.shareOtherCommunityTipp(t,DataModule.getInstance().getMainActivity());

					}
					dia.close();
					
				}
			});
			dia.show();
			// Cancelability is set after show, so the dialog can be dismissed without choosing.
			dia.setCancelable(true);
			
		}
	public void rate() {
		// Rating is refused while a refresh is running or after the server reported the tip as
		// already rated.
		if(swipeLayout.isRefreshing()){
			Toast.makeText(getContext(), TU.acc().text(R.string.updateinprogress), 1);
		}else if(rated.equals("1")){
			Toast.makeText(getContext(), TU.acc().text(R.string.bereits_bewertet), 1);
		}else{
			TipData t=new TipData();
			t.strRating="";
			t.content=text.getText().toString();
			// The current bar value goes into the rating dialog as its starting rating;
			// asyncCallback reloads the tip when a RateTipAT reports back.
			t.dd=bar.getRating();
			t.index=getTipid();
			Utils.showRateTipDlg(DataModule.getInstance().getMainActivity(),t,this);
		}
	}
	
	
	
}
