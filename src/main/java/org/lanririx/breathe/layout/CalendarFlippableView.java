/*
 * A diary screen that shows a month calendar under a collapsing header, puts a dot on each day
 * that has an entry, and shows the picked day's entry in a card below. Entries come from the
 * shared diary map in DataModule, a TreeMap keyed by the local Julian day; date picks, the dot
 * decorator and the post-load refresh each compute that same key. reload starts LoadDiaryAT, and
 * its completion reaches asyncCallback, which redraws the dots, selects today and loads its
 * detail. An ImageLoaded callback instead builds a Palette from the header bitmap and recolours
 * the screen through adjustColors, which keeps the palette for updateStatusBar.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.Palette;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.lanririx.breathe.EventItem;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadDiaryAT;
import org.lanririx.breathe.cal.Day;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.DayData;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;
import org.lanririx.breathe.setup.VeryNewLoginActivity;

public class CalendarFlippableView extends LinearLayout implements FlippableView {
	/**
	 * Set by collapseToolbar and expandToolbar, and only when the app bar has a behavior; each
	 * constructor starts it as false.
	 */
	private boolean collapsed ;
	/**
	 * Created in onFinishInflate; adjustColors calls setColor on it, so adjustColors must not run
	 * before onFinishInflate.
	 */
	private EventDecorator decorator;
	/**
	 * The palette last passed to adjustColors; while it is null, updateStatusBar falls back to the
	 * activity's default status bar colour.
	 */
	private PPalette palette;
	private Day day;
	ListView list;
	/**
	 * Read again from the app bar's layout params on each collapse or expand call.
	 */
	private AppBarLayout.Behavior behavior;
	private Fragment frag;
	/**
	 * Text built by showShare(DayData) when the share dialog opens; the "andere" choice adds a
	 * promotion footer to it before sharing.
	 */
	private String shareStr;
	/**
	 * Entry for the selected day, or null when that day has none; loadDetail writes it and
	 * showShare() reads it.
	 */
	private DayData wday;
	/**
	 * Flag read by checkAndreload, which starts at most one reload each time the flag is set.
	 */
	private boolean reload;	
	
	public CalendarFlippableView(final Context ctx) {
		super(ctx);
	    setDrawingCacheEnabled(false);
	    setAnimationCacheEnabled(false);			
		collapsed=false;
		initLayout();
	}
	
	/**
	 * Same setup as the other constructors, but also keeps the owning fragment.
	 */
	public CalendarFlippableView(final Context ctx, final Fragment f) {
		super(ctx);
		frag=f;
	    setDrawingCacheEnabled(false);
	    setAnimationCacheEnabled(false);			
		collapsed=false;
		initLayout();
	}	
	
	public CalendarFlippableView(final Context ctx, final AttributeSet attrs) {
		super(ctx, attrs);
	    setDrawingCacheEnabled(false);
	    setAnimationCacheEnabled(false);			
		collapsed=false;		
		initLayout();
	}

	@Override
	public void setTitle() {
		((MainActivity)getContext()).setMyTitle(TU.acc().text(R.string.tagebuch));			
	}
	
	/**
	 * Inflates calendar_fragment with this view as the parent, so every findViewById below looks
	 * up children added here.
	 */
	private void initLayout() {
		final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.calendar_fragment, this);
	}
	
	@Override
	public void onFinishInflate() {
		doAnim();	

		final TextView datum = (TextView)findViewById(R.id.date);
		final TextView text = (TextView)findViewById(R.id.thetext);
		
		
		// Starting text colours come from the theme's dark colour; adjustColors later replaces
		// them once a palette exists.
		datum.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()), 1.0f));
		text.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule
				.getInstance().getMainActivity()), 1.2f));
		
	    final Calendar cale = Calendar.getInstance();
	    final TimeZone tz = TimeZone.getDefault();
	    Time.getJulianDay (cale.getTimeInMillis (), TimeUnit.MILLISECONDS.toSeconds (tz.getOffset (cale.getTimeInMillis ())));
	    
			
		final UserData d = DataModule.getInstance().getUser();
	    
		final CollapsingToolbarShadow ct = (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar);
	    
	    final FloatingActionButton ab = (FloatingActionButton)findViewById(R.id.ab);
	    
        // Sets the app bar's elevation back to its target elevation on every offset change while
        // the toolbar scrolls.
        ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());
            }
        });            
        
        setAppBarWidth();
	    
	    
	    ct.setTitle(TU.acc().text(R.string.tagebuch));
		ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		
		final View v = findViewById(R.id.doubleheader);
		final ImageView iv1 = (ImageView)v.findViewById(R.id.header);

        // Loads the user's picture at 200x200 into the header image, with nousergross as the
        // fallback; getPaletteBitmap later reads that image.
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), this, d, 200, 200, iv1, R.drawable.nousergross);
		
		// Named reference to this view, because inside the anonymous listeners below `this` means
		// the listener.
		final CalendarFlippableView me=this;
		
		v.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {
				// A logged-out user is sent to the login activity with request code 102; a
				// logged-in user is switched to fragment 1.
				if (!DataModule.getInstance().getUser().isLoggedIn()) {
					Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
					DataModule.getInstance().getMainActivity().startActivityForResult(
							myIntent,
							102);		    					
				} else {
					DataModule.getInstance().getMainActivity().switchToFragment(1);				    					
				}			    
		    }
		 });
        
        ab.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View view) {
              	// Works only when a day is selected; it passes an empty Bundle, the date and this
              	// view to the entry screen. loadDetail has already set the icon to add or edit for
              	// that day.
              	MaterialCalendarView calender = (MaterialCalendarView)me.findViewById(R.id.calendarView);
            	CalendarDay date = calender.getSelectedDate();
          		if (date!=null) {
          			Bundle data=new Bundle();
					DataModule.getInstance().getMainActivity().switchToFragmentCalendarEntry(data, date, me);
          		}		    			
		    	}
		});            
        
        Utils.showNoCigDataDlg(getContext(), this);
		
		MaterialCalendarView calender = (MaterialCalendarView)findViewById(R.id.calendarView);
		// When a start date exists, days before it and days after today cannot be picked; without
		// one, the calendar has no range limits.
		if (DataModule.getInstance().getCigData().getDate()!=null) {
			calender.newState().setMinimumDate(CalendarDay.from(DataModule.getInstance().getCigData().getDate())).setMaximumDate(CalendarDay.today()).commit();
		}
				
		// The decorator holds the same map object that DataModule returns, so the dots show what
		// that map holds at the time decorators are invalidated.
		decorator = new EventDecorator(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), DataModule.getInstance().getDiary());
		calender.addDecorator(decorator);
		
		calender.setOnDateChangedListener(new OnDateSelectedListener() {
			
			@Override
			public void onDateSelected(final MaterialCalendarView widget, final CalendarDay d, final boolean selected) {
		    	// Only a selection loads detail; deselect events are ignored.
		    	if (selected) {
		    		// diary entries are keyed by the local Julian day
		    		long jdCal =
		    		Time.getJulianDay (d.getDate().getTime (), TimeUnit.MILLISECONDS.toSeconds (TimeZone.getDefault().getOffset (d.getDate().getTime ())));
		    		// Example: in a UTC+1 zone the offset of 3,600,000 ms becomes 3600 s. The
		    		// day's local midnight, which is 23:00 UTC on the day before, then maps to the
		    		// local date's Julian day.
		    		loadDetail(jdCal);
		    	}
			}
		});
		
		FloatingActionButton abshare = (FloatingActionButton)findViewById(R.id.abshare);
		// The share button is tinted onlinegreen and stays hidden until loadDetail finds an entry.
		abshare.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.onlinegreen)));
		abshare.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(final View view) {
		    	showShare();
		    }
		});
		
		setFloatingActionButtonVisibility2(abshare, View.GONE);
	}
	
	/**
	 * Sets the app bar's layout height, not its width, to a third of the display height; for
	 * example, 1920 gives 640. It runs again on each configuration change, so a rotation
	 * recomputes it.
	 */
	public void setAppBarWidth() {
		View v = findViewById(R.id.appbar);
		if (v!=null) {
			v.getLayoutParams().height = (int) (DataModule.getInstance().getDiplayHeight() / 3.0);					
		}
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	setAppBarWidth();
    }	
	

	@Override
	public void doAnim() {
	}


	@Override
	public void init() {
		// Loads only while the diary map is empty; activate, by contrast, reloads every time.
		if (DataModule.getInstance().getDiary().size()==0) {
			reload();
		}
	}

	private void debugOutDays() {
	}	
	
	private void loadDetail(long d) {
		// Looks the entry up by Julian day; the result is null when the diary has no entry for
		// that day.
		wday = DataModule.getInstance().getDiary().get(d);
		
		findViewById(R.id.eintragcardview);

		TextView tw = ((TextView)findViewById(R.id.thetext));
		TextView t = ((TextView)findViewById(R.id.date));
		
		MaterialCalendarView calender = (MaterialCalendarView)findViewById(R.id.calendarView);
    	
		// Needs a selected date on the calendar. Both callers meet this: one selects today first,
		// and the other is fired by a selection. Setting the time to 23:59 leaves the full date
		// string unchanged.
		DateFormat format = java.text.DateFormat.getDateInstance(DateFormat.FULL);
		
		Calendar c = Calendar.getInstance();
		c.setTime(calender.getSelectedDate().getDate());
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		
    	t.setText(format.format(c.getTime()));
    	
		FloatingActionButton abshare = (FloatingActionButton)findViewById(R.id.abshare);
		FloatingActionButton ab = (FloatingActionButton)findViewById(R.id.ab);

		
		// With an entry: show its text, switch to the edit icon and show the share button anchored
		// to the card. Without one: clear the text, switch to the add icon and hide the share
		// button.
		if (wday!=null) {	
			tw.setVisibility(View.VISIBLE);
	    	tw.setText(showShare(wday));
	    	
			ab.setImageResource(R.drawable.edit_w); 
			setFloatingActionButtonVisibility2(abshare, View.VISIBLE);
		} else {
			tw.setVisibility(View.VISIBLE);
	    	tw.setText("");
			ab.setImageResource(R.drawable.ic_input_add); 
			setFloatingActionButtonVisibility2(abshare, View.GONE);	    	
		}
	}
	
	/**
	 * Opens a bottom dialog with two choices, community and "andere". A click is matched by
	 * comparing the item's getDistance text with string resources, and the dialog is dismissed
	 * after any click.
	 */
	public void showShare() {
		final ArrayList<Item> items = new ArrayList<>();
		if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
			}
		final MainActivity m = (MainActivity)getContext();
		items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
		items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));
		
		// Rebuilt from wday each time the dialog opens, so a footer added on an earlier "andere"
		// share does not pile up. wday is non-null here, because the share button is visible only
		// after loadDetail found an entry.
		shareStr = showShare(wday);
		
		NewDialogListAdapter adapter;

			adapter = new NewDialogListAdapter(getContext(), items);
		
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
			public void onItemClick(DialogPlus dialog, Object item,
					View view, int position) {
				final SelectionData o = (SelectionData) item;
				if (o.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
					Utils.showFacebook(m);
				} else if (o.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
					Utils.showTwitter(m);
				} else if (o.getDistance().equals(TU.acc().text(R.string.andere))) {
					// Adds a separator, the promotion text and the store link, made of the market
					// URL plus the package name.
					shareStr=shareStr+"\n\n\n--\n"+TU.acc().text(R.string.werbung_teilen)+"\n"+DataModule.getInstance().getMainActivity().getMarketURLBrowser()+DataModule.getInstance().getMainActivity().getPackageName();
					Utils.showShareOtherButFacebookInfoBefore(shareStr, m);
				} else if (o.getDistance().equals(TU.acc().text(R.string.community))) {
					Utils.showShareCalendarCommunity(shareStr);			
				}				
				dialog.dismiss();
			}

		}).create();
		// The header title is set after create(), because the header view exists only once the
		// dialog is built.
		TextView title = (TextView) dialog.getHeaderView().findViewById(R.id.text);
		title.setText(TU.acc().text(R.string.status_teilen));
		
		dialog.show();	
	}
	
	/**
	 * Builds the share text: the title, a blank line, then the feeling line and the "about" line,
	 * each added only when it is non-null and non-empty. Example: fuehle "ok" with an empty about
	 * gives title, "\n\n", the fuehle label, "ok\n\n". The wday argument must not be null.
	 */
	public String showShare(DayData wday) {
		final ArrayList<Item> items = new ArrayList<>();
		if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
		}
		final MainActivity m = (MainActivity)getContext();
		
		String shareStr = TU.acc().text(R.string.liebestagebuch);
		
		shareStr+="\n\n";
		if ((wday.fuehle!=null) && (wday.fuehle.length()>0)) {
			shareStr+= TU.acc().text(R.string.fuehle)+wday.fuehle+"\n\n";
		}
		if ((wday.about!=null) && (wday.about.length()>0)) { 			
			shareStr+= TU.acc().text(R.string.zeilenvorenthalten)+wday.about+"\n\n";
		}
		
		return shareStr;
	}	
	
	/**
	 * Any value other than VISIBLE, INVISIBLE included, hides the button with GONE and clears its
	 * anchor. VISIBLE anchors the button to the entry card again.
	 */
	public void setFloatingActionButtonVisibility2(FloatingActionButton b, int val) {
		CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) b.getLayoutParams();
		if (val==View.VISIBLE) {
			p.setAnchorId(R.id.eintragcardview);
			b.setVisibility(View.VISIBLE);
		} else {
			p.setAnchorId(View.NO_ID);
			b.setVisibility(View.GONE);
		}
	}	

	public void addItem(final EventItem item) {
	}

	public void clearItems() {
	}

	private void selectButton(int id, boolean selected) {
	}

	public void configure() {

	}

	@Override
	public void deactivate() {

	}

	public Day getDay() {
		return day;
	}

	public void setDay(final Day day) {
		this.day = day;
	}	
	
	/**
	 * Feeds the app bar behavior a consumed downward fling with velocity 10000 so the bar scrolls
	 * shut. It does nothing when there is no behavior, and it needs the app bar's params to be
	 * CoordinatorLayout params.
	 */
	public void collapseToolbar() {
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.appbar).getLayoutParams();
		behavior = (AppBarLayout.Behavior) params.getBehavior();
		if (behavior != null)
		{
			behavior.onNestedFling((CoordinatorLayout) findViewById(R.id.back), (AppBarLayout) findViewById(R.id.appbar), null, 0, 10000, true);
			collapsed=true;
		}
	}	
	
	public void expandToolbar() {
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.appbar).getLayoutParams();
		behavior = (AppBarLayout.Behavior) params.getBehavior();
		if (behavior != null)
		{
			// Resets the offset to 0, which is fully expanded, then sends a 1-pixel pre-scroll
			// with a zeroed consumed array through the behavior.
			behavior.setTopAndBottomOffset(0);
			behavior.onNestedPreScroll((CoordinatorLayout) findViewById(R.id.back), (AppBarLayout) findViewById(R.id.appbar), null, 0, 1, new int[]{0,0});
			collapsed=false;
		}
	}

	/**
	 * Clears the flag right after starting the load, so one setReload(true) leads to one reload.
	 */
	public void checkAndreload() {
		if (reload) {
			reload();
			setReload(false);
		}
	}
	
	/**
	 * A logged-out user gets a dialog and no load. Otherwise the diary loads in the background,
	 * and its result arrives in asyncCallback.
	 */
	public void reload() {
		if (!DataModule.getInstance().getUser().isLoggedIn()) {
			Utils.showNoValidUserDlg(getContext());
		} else {
			LoadDiaryAT task = new LoadDiaryAT(getContext(), this, false);
			// From API 11, plain execute runs AsyncTasks one at a time; the thread pool executor
			// lets this load run beside other tasks.
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				task.execute(new String[0]);
			}

		}
	}	
	
	@Override
	public void activate() {
		// Sets the title and reloads the diary on every activation.
		DataModule.getInstance().getMainActivity().setMyTitle(TU.acc().text(R.string.tagebuch));
		reload();
	}
	
	/**
	 * Returns the header image's bitmap, or null when no drawable has been set yet.
	 */
	public Bitmap getPaletteBitmap() {
		View v = findViewById(R.id.doubleheader);
		ImageView iv1 = (ImageView)v.findViewById(R.id.header);
		
		Drawable d = iv1.getDrawable();		
		if (d!=null) {			
			Bitmap bitmap = ((BitmapDrawable)iv1.getDrawable()).getBitmap();
			return bitmap;
		} else {
			return null;
		}
	}	
	
	/**
	 * The vibrant swatch colours the add button, the dots, the date and the body text; without it,
	 * variants of the theme's dark colour are used. The muted swatch, or the theme's dark colour,
	 * becomes the selection colour.
	 */
	public void adjustColors(PPalette p) {
		FloatingActionButton ab = (FloatingActionButton)findViewById(R.id.ab);
		
		findViewById(R.id.calenderoffset);
		CollapsingToolbarLayout ct = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		
		final TextView datum = (TextView)findViewById(R.id.date);
		final TextView text = (TextView)findViewById(R.id.thetext);		
		
		PPalette.Swatch swatch2 = p.getVibrantSwatch();
		if (swatch2!=null) {
			ab.setBackgroundTintList(ColorStateList.valueOf(swatch2.getRgb()));
			decorator.setColor(swatch2.getRgb());
			datum.setTextColor(swatch2.getRgb());
			text.setTextColor(ColorUtils.darker(swatch2.getRgb(), 1.2f));
		} else {
			ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils
					.darker(ColorUtils.getColorDark(DataModule.getInstance()
							.getMainActivity()), 0.88f)));
			datum.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance()
					.getMainActivity()), 1.0f));
			decorator.setColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance()
					.getMainActivity()), 1.0f));
			text.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance()
					.getMainActivity()), 1.2f));
		}
		
		MaterialCalendarView calender = (MaterialCalendarView) findViewById(R.id.calendarView);
		// Runs after decorator.setColor, so the dots are redrawn in the new colour.
		calender.invalidateDecorators();
		PPalette.Swatch swatch3 = p.getMutedSwatch();
		if (swatch3!=null) {
			calender.setSelectionColor(swatch3.getRgb());
		} else {
			calender.setSelectionColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
		}		
		
		// Kept for updateStatusBar, which reads it later.
		palette=p;

		Utils.updateCollapsingToolbarBackground(this, p, ct);				
		Utils.updateStatusbarBackground(this, p);	
	}

	/**
	 * Tries the muted swatch first, then the light muted swatch, each darkened with factor 0.85;
	 * if there is neither, or no palette at all, the default status bar colour is used.
	 */
	public void updateStatusBar() {
		if (palette!=null) {			
			PPalette.Swatch s = palette.getMutedSwatch();
			PPalette.Swatch s2 = palette.getLightMutedSwatch();				
	        if (s!=null) {
				DataModule.getInstance().getMainActivity().setStatusBarColor(
						ColorUtils.darker((s.getRgb()), 0.85f));	        	
				return;
	        }
	        if (s2!=null) {
	    		DataModule.getInstance().getMainActivity().setStatusBarColor(
	    				ColorUtils.darker((s2.getRgb()), 0.85f));		        		
	    		return;
	        }
		}
		DataModule.getInstance().getMainActivity().setStatusBarColor();
		
		DataModule.getInstance().getDiary();
	}	

	@Override
	public void asyncCallback(AsyncTask task) {
		if (task instanceof LoadDiaryAT) {
			MaterialCalendarView calender = (MaterialCalendarView) findViewById(R.id.calendarView);
			calender.invalidateDecorators();	
			calender.setSelectedDate(CalendarDay.today());
			long jdCal =
			Time.getJulianDay (CalendarDay.today().getDate().getTime (), TimeUnit.MILLISECONDS.toSeconds (TimeZone.getDefault().getOffset (CalendarDay.today().getDate().getTime ())));
    		loadDetail(jdCal);			
		}
		
		if (task instanceof ImageLoaded) {
			Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
				@Override
				public void onGenerated(final Palette swatches) {
					adjustColors(PPalette.createFromPalette(getContext(), swatches, 0));
				}
			};		
			final Bitmap bit = getPaletteBitmap();
			if (bit!=null) {
				if (!bit.isRecycled()) {
					Palette.from(bit).generate(paletteListener);
				}
			}					
		}
	}	
	
	/**
	 * Marks each calendar day that has a diary entry with a dot of radius 5 in the current colour.
	 * It computes the same Julian day as onDateSelected, so a day with a dot always shows an entry
	 * when picked.
	 */
	public class EventDecorator implements DayViewDecorator {
	    private int color;
	    private TreeMap<Long,DayData> dates;
	    public EventDecorator(int color, TreeMap<Long,DayData> diary) {
	        this.color=color;
	        this.dates = diary;
	    }
	    
	    /**
	     * The new colour takes effect only after the calendar's decorators are invalidated, as
	     * adjustColors does.
	     */
	    public void setColor(int color) {
	    	this.color=color;
	    }

	    public void setDates(TreeMap<Long,DayData> diary) {
	        this.dates = diary;
	    }	    
	    
	    @Override
	    public boolean shouldDecorate(CalendarDay day) {
	    	long jdCal =
	    			Time.getJulianDay (day.getDate().getTime (), TimeUnit.MILLISECONDS.toSeconds (TimeZone.getDefault().getOffset (day.getDate().getTime ())));
	    	DayData wday = dates.get(jdCal);
	    	if (wday!=null) {
	    		return true;
	    	}
	    	return false;	    	
	    }

	    @Override
	    public void decorate(DayViewFacade view) {
	        view.addSpan(new DotSpan(5, color));
	    }
	}
	
	public boolean isReload() {
		return reload;
	}

	/**
	 * Marks that a reload is needed; checkAndreload acts on the flag and clears it.
	 */
	public void setReload(boolean reload) {
		this.reload = reload;
	}	
}
