/*
 * Holds one milestone's data: boolean flags per percentage band, a start time, and helpers for the
 * app's figures. getNotifyIndicator and getNotifyIndicatorFB map a percentage to the matching
 * flag. calcSavedMoneyDP turns the time since start into money saved, using CigData and the stored
 * relapse count. round is a static helper for decimal or significant-digit rounding, and an
 * optional Context lets the calculation run without DataModule's main activity.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import org.lanririx.breathe.setup.Item;

public class MsData implements Item {   //Stellt einen Meilenstein dar und kapselt dessen Daten.
    public boolean tw100;
    public boolean fb100;
    public boolean gp100;
    public boolean fb50;
    public boolean notify100;
    public boolean notify75;
    public boolean notify50;
    public boolean notify25;
    public Date start;
    public long oldneededms;
    public long neededms;
    public String imgUrl;
    public byte[] imgData;
    double oldperc;
    double oldms;
    private Context ctx;

    public MsData() {
        id = 0;
        lang = 49;
        wish = 0;
        val = "";
        name = "";
        perc = 0;
        nperc = 0;
        type = 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    public int getLang() {
        return lang;
    }

    public void setWish(int wish) {
        this.wish = wish;
    }

    public int getWish() {
        return wish;
    }

    public void setVal(String name) {
        this.val = name;
    }

    public String getVal() {
        return val;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPerc(double perc) {
        this.perc = perc;
    }

    public double getPerc() {
        return perc;
    }

    public int id = 0; //Id des Meilensteins
    public int lang = 49; //Sprache
    public int wish = 0; //Wunsch
    public String val = ""; //Wert
    public String name = ""; //Name
    public double perc = 0; //Prozentanzahl
    public int nperc = 0; //n-Prozent
    public int type = 0; //Typ


    public String toString() {
        return "type=" + type + ";name=" + name;
    }

    /**
     * Round a double value to a specified number of decimal
     * places.
     *
     * @param value        the value to be rounded.
     * @param places       the number of decimal places to round to.
     * @param roundingMode the rounding mode.
     * @param roundMode    "exp" to round relative to the first significant digit.
     * @return the rounded value.
     */
    public static double round(double value, int places, RoundingMode roundingMode, String roundMode) {

        // NaN and infinities are returned unchanged because BigDecimal cannot represent them.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }

        // Negative places are treated as 0; roundMode must not be null, since equals is called on
        // it.
        places = Math.max(places, 0);
        BigDecimal bd = BigDecimal.valueOf(value);
        if (!roundMode.equals("exp")) bd = bd.setScale(places, roundingMode);
        else {
            // In exp mode bc holds the same digits with one digit before the point. It is rounded
            // to places decimals, then scaled back by the difference of the scales. Example:
            // 12345.0 has unscaled 123450, scale 1 and precision 6, so bc is 1.23450; with places
            // 2 and HALF_UP it becomes 1.23, and scaling by 10^(5-1) gives 12300.
            BigDecimal bc = new BigDecimal(bd.unscaledValue(), bd.precision() - 1);
            bd = bc.setScale(places, roundingMode).scaleByPowerOfTen(bc.scale() - bd.scale());

        }
        double value2 = bd.doubleValue();
        return value2;
    }


    /**
     * Bands: 25–49 gives notify25, 50–74 notify50, 75–99 notify75, 100 and above notify100, and
     * below 25 gives false; for example 80 returns notify75.
     */
    public boolean getNotifyIndicator(int perc) {
        if (perc >= 25 && perc < 50) return notify25;
        else if (perc >= 50 && perc < 75) return notify50;
        else if (perc >= 75 && perc < 100) return notify75;
        else if (perc >= 100) return notify100;

        return false;
    }

    public double calcSavedMoneyDP() {
        // Without a start date the result stays 0.
        double val=0;
        if (start != null) {

            SharedPreferences prefs;

            // The set context is preferred; without it, the main activity from DataModule supplies
            // the preferences.
            if (ctx != null)
                prefs = ctx.getSharedPreferences(
                        "WutPreferences", Context.MODE_PRIVATE);
            else
                prefs = DataModule.getInstance().getMainActivity().getSharedPreferences(
                        "WutPreferences", Context.MODE_PRIVATE);

            int rel = prefs.getInt("relapses", 0);

            CigData cd = DataModule.getInstance().getCigData();

            long msday = 86400000;
            Date now = new Date();
            long msquit = now.getTime() - start.getTime();
            // The daily saving is the price per cigarette times daily consumption less the relapse
            // count, spread evenly over every millisecond since start. Example: price 0.30,
            // consumption 20 and 2 relapses give 5.4 per day, so two days (172800000 ms) give
            // 10.8. More relapses than consumption give a negative result.
            double ppday = cd.pricePerCig * (cd.consumption - rel);
            double ppms = ppday / msday;
            double money = ppms * msquit;
            val=money;
        }

        return val;


    }

    /**
     * Only 50–99 (fb50) and 100 and above (fb100) map to a flag; below 50 gives false.
     */
    public boolean getNotifyIndicatorFB(int perc) {
        if (perc >= 50 && perc < 100) return fb50;
        else if (perc >= 100) return fb100;

        return false;
    }


    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    public Context getCtx() {
        return ctx;
    }

    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }
}
