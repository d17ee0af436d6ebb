/*
 * Keeps a smoking profile (price, the cigarette count that price buys, daily consumption, quit
 * date, minutes per cigarette) and derives savings from the time between the quit date and the
 * current clock. Cigarettes not smoked are the daily consumption spread over the elapsed
 * milliseconds, less the relapse count stored under "relapses" in the "WutPreferences"
 * preferences, and the money and time figures are built on that count. Methods without a Context
 * argument read those preferences through the context given to setContext, or through DataModule's
 * main activity when none was set. The Widget variants always use the Context passed in. Setting
 * price, count or consumption recomputes pricePerCig, and setting the date asks an attached
 * summary view to restore.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.util.Date;

import org.lanririx.breathe.layout.SummaryEmbeddedNew;

public class CigData
{

	public CigData() {
	}

	/**
	 * Price paid for cigCount cigarettes; the two together give pricePerCig.
	 */
	public double	price		    = 0;
	public double	pricePerCig	    = 0;
	public int		cigCount	    = 0;
	/**
	 * Cigarettes per day, since every elapsed-time method divides it by the milliseconds of one
	 * day.
	 */
	public int		consumption	    = 0;
	/**
	 * Quit date; while it is null every calc method returns its zero value without reading
	 * preferences.
	 */
	public Date		date		    = null;
	public String	fbToken		    = "";
	public int		nachkommastellen = 14;
	/**
	 * Minutes per cigarette, as calcSavedTimeDP turns it into milliseconds with 60 * 1000.
	 */
	public int		timepercig		 = 5;
	public String   amazonId         = "";
	public String   webspace         = "";
	public String   amazonFieldName  = "";
	public boolean  autopostfb       = true;
	public String   waehrung         = "";
	public String   dateFormatString = "";
	public String   notfall          = "Bilder";
	public boolean  automail;
	public SharedPreferences preferences;
	
	/**
	 * When null, preference reads fall back to DataModule's main activity.
	 */
	private Context ctx;
	
	public void calcPricePerCig()
	{
		// A zero price gives zero whatever the count; otherwise, for example, price 6.00 over
		// cigCount 20 gives 0.30.
		pricePerCig = price != 0 ? price / cigCount : 0;
	}

	public void setPrice(double price)
	{
		this.price = price;
		calcPricePerCig();
	}

	public double getPrice() {
		return price;
	}

	/**
	 * A value set here lasts only until the next setPrice, setCigCount or setConsumption
	 * recomputes it.
	 */
	public void setPricePerCig(double pricePerCig) {
		this.pricePerCig = pricePerCig;
	}

	public double getPricePerCig() {
		return pricePerCig;
	}

	public void setCigCount(int cigCount) {
		this.cigCount = cigCount;
		calcPricePerCig();
	}

	public int getCigCount() {
		return cigCount;
	}

	public void setConsumption(int consumption) {
		this.consumption = consumption;
		calcPricePerCig();
	}

	public int getConsumption() {
		return consumption;
	}

	public void setDate(Date date)
	{
		this.date = date;
		// Only a view attached through setSummaryView is refreshed; with none the date is just
		// stored.
		if (this.getSummaryView () != null) {
			this.getSummaryView ().restore ();
		}
	}

	public Date getDate() {
		return date;
	}
	
	/**
	 * Parses the whole-number string from calcCigsNotSmoked and multiplies it by timepercig, so 28
	 * cigarettes at 5 minutes give "140" minutes.
	 */
	public String calcSavedTime ()
	{
		String s = "0";

		if (date != null) {
			Integer cns = Integer.parseInt (calcCigsNotSmoked ());

			DecimalFormat f = new DecimalFormat ("#0");
			s = f.format (cns * timepercig);
		}

		return s;
	}

	/**
	 * Same as calcSavedTime, but the count comes from calcCigsNotSmokedWidget with the given
	 * Context.
	 */
	public String calcSavedTimeWidget(Context ctx)
	{
		String s = "0";

		if (date != null) {
			Integer cns = Integer.parseInt (calcCigsNotSmokedWidget(ctx));

			DecimalFormat f = new DecimalFormat ("#0");
			s = f.format (cns * timepercig);
		}

		return s;
	}
	
	//This method calculates the cigarettes saved for the widget
	public String calcCigsNotSmokedWidget(Context ctx)
	{
		String s = "0";

		if (date != null)
		{
			Date now = new java.util.Date ();

			long msday   = 86400000L; // ms eines tages
			long msquit  = now.getTime () - date.getTime ();
			
			// Prorates daily consumption over the elapsed time: 20 a day over 36 h (129,600,000
			// ms) gives 30.
			double save = (double)consumption / msday * msquit;
			// Mode 0 is MODE_PRIVATE, the same preferences file the non-widget methods read.
			SharedPreferences settings = ctx.getSharedPreferences("WutPreferences", 0);
			int relapses = settings.getInt("relapses", 0);
			save -= relapses;
			// Clamped, so more relapses than prorated cigarettes show 0 rather than a negative
			// count.
			if (save < 0)
				save = 0;

			DecimalFormat f = new DecimalFormat ("#0");
			s = f.format (save);
		}

		return s;
	}
	
	/**
	 * Formats to at most two decimals and parses the result back, so 3.14159 becomes 3.14. The
	 * comma replacement lets parseDouble read output from locales that use a decimal comma.
	 */
	public static double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		return Double.parseDouble(twoDForm.format(d).replace(",","."));
	}
	
	public static double roundDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.####");
		return Double.parseDouble(twoDForm.format(d).replace(",","."));
	}
	
	/**
	 * Milliseconds saved: the not-smoked count rounded to two decimals, times timepercig minutes
	 * in ms. For example, 28.0 × 300,000 = 8,400,000.
	 */
	public double calcSavedTimeDP() {
		double d = 0;

		if (date != null) {
			Date now = new java.util.Date ();

			long l  = now.getTime () - date.getTime ();
			double ms = timepercig * 60 * 1000;
			double saved = roundTwoDecimals(calcCigsNotSmokedDP());
			d = saved * ms;
		}

		return d;
	}
	
	public double calcSavedTimeForTimeAchievements() {
		double d = 0;
		if (date != null) {
			Date now = new java.util.Date ();
			long relapseDate;
			if(ctx != null){
				relapseDate = ctx.getSharedPreferences(
						"WutPreferences", Context.MODE_PRIVATE).getLong("relapsedate", 0);
			}
			else{
				relapseDate = DataModule.getInstance().getMainActivity().getSharedPreferences(
						"WutPreferences", Context.MODE_PRIVATE).getLong("relapsedate", 0);
			}
			long l;
			// A stored relapse date of 0 means none, so timing starts at the quit date; otherwise
			// it starts at the last relapse. The long division truncates to whole seconds, so 2
			// days give 172,800.
			if (relapseDate != 0){
				l = relapseDate;
			}else{
				l  = date.getTime ();
			}
			d = (now.getTime () - l) / 1000L;
		}

		return d;
	}

	public double calcSavedTimeForHealthAchivements() {
		double d = 0;
		if (date != null) {
			Date now = new java.util.Date ();
			long l  = now.getTime () - date.getTime ();
			
			int relapses;
			if(ctx != null){
				relapses = ctx.getSharedPreferences(
						"WutPreferences", Context.MODE_PRIVATE).getInt("relapses", 0);
			}
			else{
				relapses = DataModule.getInstance().getMainActivity().getSharedPreferences(
						"WutPreferences", Context.MODE_PRIVATE).getInt("relapses", 0);
			}
			
			//l -   substract the minutes saved to not count for relapses
			//d =   divide by 1000 to get seconds
			d =  (l - ((timepercig * 60 * 1000) * relapses)) / 1000L;
		}
		
		return d;
	}
	
	/**
	 * Returns the rounded whole count as a string with no fraction or grouping, which
	 * calcSavedTime needs for Integer.parseInt. For example, 30 prorated less 2 relapses gives
	 * "28".
	 */
	public String calcCigsNotSmoked()
	{
		String s = "0";

		if (date != null)
		{
			Date now = new java.util.Date ();

			long msday   = 86400000L; // ms eines tages
			long msquit  = now.getTime () - date.getTime ();
			
			double save = (double)consumption / msday * msquit;
			int relapses;
			// A Context set through setContext takes priority over DataModule's main activity.
			if(ctx != null){
				SharedPreferences preferencesOfContext = ctx.getSharedPreferences(
						"WutPreferences", Context.MODE_PRIVATE);	
				relapses = preferencesOfContext.getInt("relapses", 0);
			}
			else{
				SharedPreferences preferences= DataModule.getInstance().getMainActivity().getSharedPreferences(
						"WutPreferences", Context.MODE_PRIVATE);	
				relapses = preferences.getInt("relapses", 0);
			}

			save -= relapses;
			
			if (save < 0)
				save = 0;
			
			DecimalFormat f = new DecimalFormat ("#0");
			s = f.format (save);
		}

		return s;
	}

	/**
	 * Same computation as calcCigsNotSmokedWidget.
	 */
	public String calcCigsNotWidget(Context ctx){

		String s = "0";

		if (date != null)
		{
			Date now = new java.util.Date ();

			long msday   = 86400000L; // ms eines tages
			long msquit  = now.getTime () - date.getTime ();
			
			double save = (double)consumption / msday * msquit;
			SharedPreferences settings = ctx.getSharedPreferences("WutPreferences", 0);
			int relapses = settings.getInt("relapses", 0);
			save -= relapses;
			if (save < 0)
				save = 0;

			DecimalFormat f = new DecimalFormat ("#0");
			s = f.format (save);
		}

		return s;
	}
	
	/**
	 * Unrounded counterpart of calcCigsNotSmokedWidget; calcSavedMoneyWidget multiplies it by
	 * pricePerCig.
	 */
	public double calcCigsNotSmokedDPWidget(Context ctx)
	{
		double d = 0;

		if (date != null)
		{
			SharedPreferences settings = ctx.getSharedPreferences("WutPreferences", 0);
			int relapses = settings.getInt("relapses", 0);
			Date now = new java.util.Date ();

			long msday   = 86400000L; // ms eines tages
			long msquit  = now.getTime () - date.getTime ();
			
			double save  = (double)consumption / msday * msquit;
			
			d = save - relapses;

			if (d < 0)
				d = 0;
		}

		return d;
	}
	
	/**
	 * Unrounded count clamped at 0, on which the money methods and calcSavedTimeDP build.
	 */
	public double calcCigsNotSmokedDP()
	{
		double d = 0;

		if (date != null)
		{
			int relapses;
			if(ctx != null){
				SharedPreferences preferencesOfContext = ctx.getSharedPreferences(
						"WutPreferences", Context.MODE_PRIVATE);	
				relapses = preferencesOfContext.getInt("relapses", 0);
			}
			else{
				SharedPreferences preferences= DataModule.getInstance().getMainActivity().getSharedPreferences(
						"WutPreferences", Context.MODE_PRIVATE);	
				relapses = preferences.getInt("relapses", 0);
			}
			Date now = new java.util.Date ();

			long msday   = 86400000L; // ms eines tages
			long msquit  = now.getTime () - date.getTime ();
			
			double save  = (double)consumption / msday * msquit;
			
			d = save - relapses;

			if (d < 0)
				d = 0;
		}

		return d;
	}
	
	/**
	 * Multiplies pricePerCig by the unrounded count from calcCigsNotSmokedDP, so 28 × 0.30 gives
	 * "08.40". With no date it returns "0.0", where the widget variant returns "0".
	 */
	public String calcSavedMoney()
	{
		String s = "0.0";

		if (date != null)
		{
			Date now = new java.util.Date ();

			SharedPreferences settings;
			if(ctx != null){
				settings = ctx.getSharedPreferences("WutPreferences", 0);
			}
			else{
				settings = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", 0);
			}
			int relapses = settings.getInt("relapses", 0);
			long msquit  = now.getTime () - date.getTime ();
			double ppday = pricePerCig * (consumption -relapses);
			
			double save  = pricePerCig * calcCigsNotSmokedDP();
			
			if (save < 0)
				save = 0;

			String format  = "#00.";

			// Two passes turn the pattern into "#00.00": at least two integer digits and exactly
			// two decimals.
			for (int i = 0; i < 2; i++)
				format += "0";

			DecimalFormat f = new DecimalFormat (format);

			s = f.format (save);
		}

		return s;
	}

	/**
	 * Same figure as calcSavedMoney, with the relapses read through ctx. Example: 36 h at 20 a day
	 * less 2 relapses is 28 cigarettes not smoked, at 0.30 each "08.40".
	 */
	public String calcSavedMoneyWidget(Context ctx){
		String s = "0";

		if (date != null)
		{
			double save  = pricePerCig * calcCigsNotSmokedDPWidget(ctx);
			
			if (save < 0)
				save = 0;

			String format  = "#00.00";

			DecimalFormat f = new DecimalFormat (format);

			s = f.format (save);
		}

		return s;
	}
	
	/**
	 * Same product as calcSavedMoney, returned as an unformatted double.
	 */
	public double calcSavedMoneyDP()
	{
		double d = 0;

		if (date != null)
		{
			double save  = pricePerCig * calcCigsNotSmokedDP();
			
			d = save;

			if (d < 0)
				d = 0;
		}

		return d;
	}

	/**
	 * Once set, the non-widget methods read relapses and the relapse date through this Context.
	 */
	public void setContext(Context ctx)
	{
		this.ctx = ctx; 
	}
	
	/**
	 * Optional; setDate refreshes it when one is attached.
	 */
	private SummaryEmbeddedNew summaryView;

	public SummaryEmbeddedNew getSummaryView()
	{
		return summaryView;
	}

	public void setSummaryView(SummaryEmbeddedNew summaryView)
	{
		this.summaryView = summaryView;
	}
}
