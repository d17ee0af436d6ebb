/*
 * Fills a month grid with seven week-day header cells, then blank padding cells up to the first
 * day's column, then one cell per day of the month. refreshDays builds the parallel days labels
 * and dayList Day objects from the month calendar. getView renders each cell, comparing its Julian
 * day with today, the quit date from CigData and the diary to choose visibility, colors and text
 * style. getCount, getItem and the Julian-day lookups read what refreshDays last built.
 */
package org.lanririx.breathe.cal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.graphics.Palette;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.lanririx.breathe.R;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.DayData;
import org.lanririx.breathe.setup.ColorUtils;

public class CalendarAdapter extends BaseAdapter{

    static final int FIRST_DAY_OF_WEEK = 0; // Sunday = 0, Monday = 1
    Context context;
    /**
     * Shared with the caller, not copied; the constructor moves it to day 1 and getPrevMonth can
     * change its year.
     */
    Calendar cal;

    // day labels of the grid, including the week-day header cells
    public String[] days;
    ArrayList<Day> dayList = new ArrayList<Day>();
    
    private GridView calendarGridView;

    ExtendedCalendarView view;
	/**
	 * Grid position of the highlighted cell; -1 matches no position, so nothing is highlighted.
	 */
	private int selItem=-1;

    public CalendarAdapter(Context context, Calendar monthCalendar, ExtendedCalendarView view) {

        // load current month
        cal = monthCalendar;
        this.context = context;
        this.view = view;
        // Day 1 is needed because refreshDays takes DAY_OF_WEEK from this calendar as the weekday
        // the month starts on.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        
        // fill calendar view...
        refreshDays();
    }

    public int getCount() {
        return days.length;
    }

    public Object getItem(int position) {
        return dayList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }
    
    /**
     * In January the calendar's year moves back by one as a side effect while its month stays
     * unchanged; the 0-based result is 11 for January, otherwise one less than the current month.
     */
    public int getPrevMonth() {
        if (cal.get(Calendar.MONTH) == cal.getActualMinimum(Calendar.MONTH)) {
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 1);
        }
        int month;
        if (cal.get(Calendar.MONTH)== 0) {
        	month = 11;
        } else {
        	month = cal.get(Calendar.MONTH) - 1;
        };
        return month;
    }

    public int getMonth() {
        return cal.get(Calendar.MONTH);
    }

	public View getView(int position, View convertView, ViewGroup parent) {

        View v;
        LayoutInflater vi =  (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Positions 0 to 6 are the header row, labelled Sunday through Saturday to match the
        // Sunday-first layout from refreshDays.
        if(position>=0 && position<7){
        	v = vi.inflate(R.layout.day_of_week, null);
        	TextView t = (TextView)v.findViewById(R.id.labelNotFound);
        	if (position==0){
        		t.setText(R.string.sunday);
        	}else if (position==1){
        		t.setText(R.string.monday);
        	}else if (position==2){
        		t.setText(R.string.tuesday);
        	}else if (position==3){
        		t.setText(R.string.wednesday);
        	}else if (position==4){
        		t.setText(R.string.thursday);
        	}else if (position==5){
        		t.setText(R.string.friday);		        		
        	}else if (position==6){
        		t.setText(R.string.saturday);		        		
        	}
        }else{
        	v = vi.inflate(R.layout.day_view, null);
        	TextView t = (TextView)v.findViewById(R.id.labelNotFound);
        	t.setTextSize(16);
        	v.findViewById(R.id.backlayout);
        	// This local calendar holds the current time and hides the field of the same name;
        	// getMonth below still reads the field, the displayed month.
        	Calendar cal=Calendar.getInstance(TimeZone.getDefault(),Locale.getDefault());

        	Day d = dayList.get(position);
        	// Flags are reset on every render because the same Day object from dayList is used
        	// each time this position is drawn.
        	d.setVisible(true);
        	d.setFuture(false);
        	d.setSelected(false);
        	d.setHasEvents(false);
        	d.setNow(false);
        	if (d.getYear()==cal.get(Calendar.YEAR)&&d.getMonth()==cal.get(Calendar.MONTH)&&d.getDay()==cal.get(Calendar.DAY_OF_MONTH)){
        		int currentDayCol = ColorUtils.getColorDark(context);
        		Palette pal = view.getPalette();
        		if (pal != null) {currentDayCol = pal.getVibrantColor(ColorUtils.getColorDark(context));}
    			v.setBackgroundColor(currentDayCol);		    			
    			t.setTextColor(context.getResources().getColor(R.color.white));		    		
    			
        		d.setNow(true);
        	}else{
    			v.setBackgroundColor(context.getResources().getColor(R.color.lightGray));		    			
    			t.setTextColor(context.getResources().getColor(R.color.black));		    		
        	};
        	// Day number 0 marks a padding cell created by refreshDays, which is removed from the
        	// layout.
        	if (d.getDay()==0){
        		v.setVisibility(View.GONE);
        		d.setVisible(false);
        	}else{
            	t.setVisibility(View.VISIBLE);
            	t.setText(String.valueOf(d.getDay()));
        		d.setVisible(true);
        	}
        	
        	
        	CigData cd = DataModule.getInstance().getCigData();
        	if (cd!=null && cd.getDate()!=null){
            	Calendar quit=Calendar.getInstance();
            	Calendar now=Calendar.getInstance();
            	now.setTime(new Date());
            	quit.setTime(cd.getDate());
            	quit.get(Calendar.DAY_OF_MONTH);
            	quit.get(Calendar.DAY_OF_WEEK);
            	quit.get(Calendar.DAY_OF_YEAR);
        		TimeZone tz = TimeZone.getDefault();
				// Both are local-time Julian day numbers: the zone offset at that instant, in
				// milliseconds, is turned into the seconds getJulianDay expects.
				int quitDayJulian = Time.getJulianDay(quit.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(quit.getTimeInMillis())));  		
        		int nowDayJulian = Time.getJulianDay(now.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(now.getTimeInMillis())));  	

        		if (getMonth()<quit.get(Calendar.MONTH) && cal.get(Calendar.YEAR)<=quit.get(Calendar.YEAR) ){
        			v.setVisibility(View.GONE);
        			d.setVisible(false);
        		}else if (getMonth()<quit.get(Calendar.MONTH) && cal.get(Calendar.YEAR)>quit.get(Calendar.YEAR) ){
        			v.setVisibility(View.VISIBLE);
        			d.setVisible(true);
        		}
        		//check if day is before the quit day
            	if (d.getStartDay()<quitDayJulian){
        			v.setVisibility(View.GONE);
        			d.setVisible(false);
            	}
            	// check if day is in the future
            	if (d.getStartDay()>nowDayJulian){
        			d.setFuture(true);
            		v.setBackgroundColor(context.getResources().getColor(R.color.darkGray));		    			
        			t.setTextColor(context.getResources().getColor(R.color.white));		    		
            	}
        	}
        	
			// Selection is applied after the today, normal and future colors, so its color wins.
			if (selItem==position){
				d.setSelected(true);
				int selColor=lighter(ColorUtils.getColorDark(context),0.5f);
				Palette pal = view.getPalette();
				if (pal != null) {selColor = lighter(pal.getVibrantColor(ColorUtils.getColorDark(context)),0.5f);}
    			v.setBackgroundColor(selColor);		    			
    			t.setTextColor(context.getResources().getColor(R.color.white));		    		
			}
        	
    		// The diary is keyed by the Julian day as a long; a present entry shows the number
    		// larger in bold italic.
    		DayData dd = (DayData) DataModule.getInstance().getDiary().get((long) d.getStartDay());
        	if (dd!=null){
            	t.setTextSize(20);
            	t.setTypeface(null,Typeface.BOLD_ITALIC);
        	}
        }
        
        
        return v;
    }
    
    /**
     * Moves each channel toward white as c*(1-f)+255*f; e.g. red 100 with factor 0.5 gives
     * 50+127.5, truncated to 177. Alpha is kept.
     */
    public static int lighter(int color, float factor) {
        int r = (int) ( (Color.red(color)   * (1 - factor) / 255 + factor) * 255);
        int g = (int) ( (Color.green(color) * (1 - factor) / 255 + factor) * 255);
        int b = (int) ( (Color.blue(color)  * (1 - factor) / 255 + factor) * 255);
        return Color.argb(Color.alpha(color), r, g, b);
}

    public void refreshDays() {
        // clear items
        dayList.clear();
        // Adds seven cells for the header row, e.g. 37 for a 30-day month.
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        lastDay = lastDay+7;
        int firstDay = cal.get(Calendar.DAY_OF_WEEK);
        int year = cal.get(Calendar.YEAR);
        
        int month = cal.get(Calendar.MONTH);
        TimeZone tz = TimeZone.getDefault();

        // DAY_OF_WEEK is 1 for Sunday, so firstDay-1 padding cells are added; a 30-day month
        // starting on Wednesday (4) gets 37+3=40 cells.
        if (firstDay==1) {
        	// 1. Tag ist ein Sonntag
        	days = new String[lastDay+FIRST_DAY_OF_WEEK];
        }else{
        	//1. Tag ist kein Sonntag. Also hängen wir die Länge + den Offset zum Sonntag hin.
        	days = new String[lastDay+firstDay-1];        	
        }
      	int j=1;
      	//offset findes----------------
        if (firstDay>1) {
            // Adds firstDay+7 blank Days, one more than header plus padding; for Wednesday that is
            // 11, and the extra one is removed below.
            for (j = 0; j < FIRST_DAY_OF_WEEK+firstDay+7; j++) {
            	days[j] = "";
            	Day d = new Day(context ,0,0,0);
            	dayList.add(d);
            }
        }else{
        	//Falls der Monat am Sonntag started
            for (j = 0; j < 8; j++) {
            	days[j] = "";
            	Day d = new Day(context ,0,0,0);
            	dayList.add(d);
            }
        }
        int dayNumber = 1;
        // Removing the entry at j-1 leaves exactly header plus padding, e.g. 10 for Wednesday or 7
        // for Sunday, so day 1 lands in its weekday column.
        if (j>0&&dayList.size()>0){
        	//Hack, da es nicht immer den selben Index bekommt.
        	if (j!=1){
        		dayList.remove(j-1);
        	}
        }
        // Starting at j-1 overwrites the last blank label and runs to the end of days, giving days
        // 1 to the month length; e.g. 40-10=30 for Wednesday. Each Day stores its local Julian
        // day.
        for (int i = j-1; i < days.length; i++) {
        	Day d = new Day(context, dayNumber,year,month);
        	Calendar cTemp = Calendar.getInstance();
        	
        	cTemp.set(year, month, dayNumber);//Year/Month/Day
			int julianDay_ = Time.getJulianDay(cTemp.getTimeInMillis(), TimeUnit.MILLISECONDS.toSeconds(tz.getOffset(cTemp.getTimeInMillis())));  		
        	d.setStartDay(julianDay_);
        	days[i] = ""+dayNumber; 
            dayNumber++;
        	d.setAdapter(this);
        	dayList.add(d);
        }
    }
    
    /**
     * Returns 0, the Sunday header position, when no cell matches.
     */
    public int getPositionForJulianDay (int dayJulian){
    	int i=0;
    	for (Day d : dayList){
    		if (dayJulian==d.getStartDay()){
    			return i;
    		}
    		i++;
    	}
    	return 0;
    }
    
    public Day getDayForJulianDay (int dayJulian){
    	int i=0;
    	for (Day d : dayList){
    		if (dayJulian==d.getStartDay()){
    			return d;
    		}
    		i++;
    	}
    	return null;
    }
    /**
	 * @return the calendarGridView
	 */
	public GridView getCalendarGridView() {
		return calendarGridView;
	}

	/**
	 * @param calendarGridView the calendarGridView to set
	 */
	public void setCalendarGridView(GridView calendarGridView) {
		this.calendarGridView = calendarGridView;
	}

	public void setSelectedItem(int position) {
		this.selItem = position;
		
	}    

}
