/*
 * Snapshot of a CigData's figures, measured up to a fixed end instant rather than the current
 * clock. The constructor copies price, pricePerCig, cigCount, consumption, nachkommastellen, date,
 * timepercig and waehrung, and stores now; the other fields keep their defaults. Cigarettes not
 * smoked are consumption prorated per day from date to now, less the relapse count in the
 * "WutPreferences" preferences. Methods without a Context always read those preferences through
 * DataModule's main activity, and the Widget variants through the Context passed in. Unlike
 * CigData, calcSavedMoneyWidget and calcSavedMoneyDP subtract relapses from the daily consumption
 * instead of from the count.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DecimalFormat;
import java.util.Date;

public class CigDataWithEnd {

	public CigDataWithEnd(CigData cd, Date now) {
		this.price = cd.price;
		this.pricePerCig = cd.pricePerCig;
		this.cigCount = cd.cigCount;
		this.consumption = cd.consumption;
		this.nachkommastellen = cd.nachkommastellen;
		// The Date object itself is shared with cd, so later changes to it show up in both.
		this.date = cd.date;
		this.timepercig = cd.timepercig;
		this.waehrung = cd.waehrung;
		this.now = now;
	}

	/**
	 * End of the measured interval; every calc method with a non-null date calls now.getTime().
	 */
	public Date now;
	public double	price		    = 0;
	public double	pricePerCig	    = 0;
	public int		cigCount	    = 0;
	public int		consumption	    = 0;
	public Date		date		    = null;
	public String	fbToken		    = "";
	public int		nachkommastellen = 14;
	public int		timepercig		 = 5;
	public String   amazonId         = "";
	public String   webspace         = "";
	public String   amazonFieldName  = "";
	public boolean  autopostfb       = true;
	public String   waehrung         = "";
	public String   dateFormatString = "";
	public String   notfall          = "Bilder";
	public boolean  automail;
	
	public void calcPricePerCig()
	{
		pricePerCig = price != 0 ? price / (double)cigCount : 0;
	}

	public void setPrice(double price)
	{
		this.price = price;
		calcPricePerCig();
	}

	public double getPrice() {
		return price;
	}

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
		// Unlike CigData, no summary view is refreshed here.
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
	
	/**
	 * Whole cigarettes not smoked up to now, times timepercig minutes.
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
			long msday   = 86400000L; // ms eines tages
			// The interval ends at the stored now, so repeated calls give the same count while the
			// preferences are unchanged.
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
	 * Package-private instance method here, unlike CigData's static one, with the same
	 * comma-to-point handling.
	 */
	double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##");
		return Double.parseDouble(twoDForm.format(d).replace(",","."));
	}
	
	public static double roundDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.####");
		return Double.parseDouble(twoDForm.format(d).replace(",","."));
	}
	
	public double calcSavedTimeDP() {
		double d = 0;

		if (date != null) {
			long l  = now.getTime () - date.getTime ();
			double ms = timepercig * 60 * 1000;
			// Result is in milliseconds: the count rounded to two decimals times timepercig
			// minutes in ms.
			double saved = roundTwoDecimals(calcCigsNotSmokedDP());
			d = saved * ms;
		}

		return d;
	}
	
	public double calcSavedTimeForTimeAchievements() {
		double d = 0;
		if (date != null) {
			long relapseDate = DataModule.getInstance().getMainActivity().getSharedPreferences(
					"WutPreferences", Context.MODE_PRIVATE).getLong("relapsedate", 0);
			long l;
			// A relapsedate of 0 means none was recorded, so seconds are counted from the quit
			// date instead.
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
			long l  = now.getTime () - date.getTime ();
			
			int relapses = DataModule.getInstance().getMainActivity().getSharedPreferences(
					"WutPreferences", Context.MODE_PRIVATE).getInt("relapses", 0);
			
			//l -   substract the minutes saved to not count for relapses
			//d =   divide by 1000 to get seconds
			d =  (l - ((timepercig * 60 * 1000) * relapses)) / 1000L;
		}
		
		return d;
	}
	
	public String calcCigsNotSmoked()
	{
		String s = "0";

		if (date != null)
		{
			long msday   = 86400000L; // ms eines tages
			long msquit  = now.getTime () - date.getTime ();
			
			double save = (double)consumption / msday * msquit;
			// With no ctx field in this class, the relapse count always comes through DataModule.
			int relapses = DataModule.getInstance().getMainActivity().getSharedPreferences(
					"WutPreferences", Context.MODE_PRIVATE).getInt("relapses", 0);
			save -= relapses;
			
			if (save < 0)
				save = 0;
			
			DecimalFormat f = new DecimalFormat ("#0");
			s = f.format (save);
		}

		return s;
	}

	public String calcCigsNotWidget(Context ctx){

		String s = "0";

		if (date != null)
		{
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
	
	public double calcCigsNotSmokedDP()
	{
		double d = 0;

		if (date != null)
		{
			int relapses = DataModule.getInstance().getMainActivity().getSharedPreferences(
					"WutPreferences", Context.MODE_PRIVATE).getInt("relapses", 0);

			long msday   = 86400000L; // ms eines tages
			long msquit  = now.getTime () - date.getTime ();
			
			double save  = (double)consumption / msday * msquit;
			
			d = save - relapses;

			if (d < 0)
				d = 0;
		}

		return d;
	}
	
	public String calcSavedMoney()
	{
		String s = "0.0";

		if (date != null)
		{
			int relapses = DataModule.getInstance().getMainActivity().getSharedPreferences(
					"WutPreferences", Context.MODE_PRIVATE).getInt("relapses", 0);
			long msquit  = now.getTime () - date.getTime ();
			double ppday = pricePerCig * (consumption -relapses);
			
			double save  = pricePerCig * calcCigsNotSmokedDP();
			
			if (save < 0)
				save = 0;

			String format  = "#00.";

			// Appends nachkommastellen zeros after the point; with the default 14 the string has
			// fourteen decimals, and with 2 a saving of 8.4 prints "08.40".
			for (int i = 0; i < nachkommastellen; i++)
				format += "0";

			DecimalFormat f = new DecimalFormat (format);

			s = f.format (save);
		}

		return s;
	}

	/**
	 * Subtracts relapses from the daily consumption before prorating up to the fixed now, so with
	 * relapses the result differs from calcSavedMoney and from CigData's widget variant.
	 */
	public String calcSavedMoneyWidget(Context ctx){
		String s = "0";

		if (date != null)
		{
			long msday   = 86400000L; // ms eines tages
			SharedPreferences settings = ctx.getSharedPreferences("WutPreferences", 0);
			int relapses = settings.getInt("relapses", 0);
			long msquit  = now.getTime () - date.getTime ();
			double ppday = pricePerCig * (consumption - relapses);

			double save  = (ppday / msday * msquit);
			
			if (save < 0)
				save = 0;

			String format  = "#00.00";

			DecimalFormat f = new DecimalFormat (format);

			s = f.format (save);
		}

		return s;
	}
	
	public double calcSavedMoneyDP()
	{
		double d = 0;

		if (date != null)
		{
			int relapses = DataModule.getInstance().getMainActivity().getSharedPreferences(
					"WutPreferences", Context.MODE_PRIVATE).getInt("relapses", 0);

			long msday   = 86400000L; // ms eines tages
			long msquit  = now.getTime () - date.getTime ();
			// Example: 0.30 × (20 − 2) = 5.40 a day over 36 h gives 8.10, where CigData's
			// calcSavedMoneyDP gives 28 × 0.30 = 8.40.
			double ppday = pricePerCig * (consumption - relapses);

			double save  = (ppday / msday * msquit);
			
			d = save;

			// More relapses than daily consumption make ppday negative, and this clamp then
			// returns 0.
			if (d < 0)
				d = 0;
		}

		return d;
	}
}
