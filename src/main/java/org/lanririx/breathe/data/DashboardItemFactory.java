/*
 * Builds dashboard items from stored rows and produces the HTML text for the calendar and
 * notification cards. createDashboardItem reads a class name from the cursor's itemname column and
 * creates the matching item with its icon, its header color and empty value slots. A name that
 * matches no listed class yields null. The calendar and notification texts are computed when the
 * item is created, from DataModule data.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.setup.TimeUtils;
import org.lanririx.breathe.setup.TrophyItem;

public class DashboardItemFactory {



    /**
     * The cursor must already be positioned on a row. Each branch compares the name with
     * Class.getName, so stored names must be full class names, and moving or renaming a class
     * stops old rows from matching it.
     */
    public static BaseDashboardItem createDashboardItem(Context ctx, Cursor cur) {

            BaseDashboardItem item = null;

            String name = cur.getString(cur.getColumnIndex("itemname"));

            if(name.equals(SmokeItem.class.getName())) {

                item = new SmokeItem();
                ((SmokeItem) item).imageContainerDrawable = new ColorDrawable(ContextCompat.getColor(ctx, R.color.dashboardheader));


            } else if (name.equals(CalendarItem.class.getName())) {
                // The text is built once here, so it shows the figures as of item creation.
                item = new CalendarItem();

                ((CalendarItem) item).text = buildCalendarString();
                ((CalendarItem) item).image = R.drawable.calendar_new_nottrans;
                ((CalendarItem) item).imageContainerDrawable = new ColorDrawable(ContextCompat.getColor(ctx, R.color.dashboardheader));

            }

            else if (name.equals(NotificationData.class.getName())) {
                // Content reflects the size of the DataModule notification list at the moment this
                // item is created.
                item = new NotificationData();
                ((NotificationData) item).content = buildNotificationStr(DataModule.getInstance().getNotificationData().size());
                ((NotificationData) item).notifyImage =  R.drawable.nottifiiii;
                ((NotificationData) item).imageContainerDrawable = new ColorDrawable(ContextCompat.getColor(ctx, R.color.dashboardheader));


            } else if (name.equals(StatsItem.class.getName())) {

            // Value slots start as empty strings under the exact keys the adapter reads.
            item = new StatsItem();
            ((StatsItem) item).image = R.drawable.money_new_nottrans;
            ((StatsItem) item).imageContainerDrawable = new ColorDrawable(ContextCompat.getColor(ctx, R.color.dashboardheader));

            ((StatsItem) item).values.put("moneySaved", "");
            ((StatsItem) item).values.put("timeSaved", "");
            ((StatsItem) item).values.put("cigsNotSmoked", "");
            ((StatsItem) item).values.put("relapses", "");

            }

            else if (name.equals(TrophyItem.class.getName())) {

                item = new TrophyItem();
                ((TrophyItem) item).setName("");
                ((TrophyItem) item).setText("");

            }

            else if (name.equals(AccountStatsItem.class.getName())) {

                // These six keys are the ones the adapter looks up for account stats rows.
                item = new AccountStatsItem();


                ((AccountStatsItem) item).values.put("btnAdvicesCreated", "");
                ((AccountStatsItem) item).values.put("btnCommentsCreated", "");
                ((AccountStatsItem) item).values.put("btnRatings", "");
                ((AccountStatsItem) item).values.put("btnPersonalAchievements", "");
                ((AccountStatsItem) item).values.put("btnNotfallButtonBetaetigungen", "");
                ((AccountStatsItem) item).values.put("btnAchievementsUnlocked", "");

                ((AccountStatsItem) item).image = R.drawable.summary_w;
                ((AccountStatsItem) item).imageContainerDrawable = new ColorDrawable(ContextCompat.getColor(ctx, R.color.dashboardheader));


            }   else if (name.equals(TipData.class.getName())) {

                item = new TipData();

                ((TipData) item).summaryImage = R.drawable.abtip_w;
                ((TipData) item).setUserName("");
                ((TipData) item).setContent("");


            } else if (name.equals(Challenge.class.getName())) {

                item = new Challenge();

                ((Challenge) item).challengeImage = R.drawable.target_w;
                ((Challenge) item).challengeContainerDrawable = new ColorDrawable(ContextCompat.getColor(ctx, R.color.dashboardheader));

                ((Challenge) item).title = "";
                ((Challenge) item).text = "";

            }

            return item;

    }

    /**
     * A positive count replaces _count_ with the bolded number, so 3 becomes <b>3</b>. A count of
     * zero or less returns the no-notifications text.
     */
    private static String buildNotificationStr(int count) {
        String str = "";
        if(count > 0)
              str = TU.acc().text(R.string.newnotifications).replace("_count_", "<b>" + count +"</b>");
        else
            str = TU.acc().text(R.string.nonotifications);
        return str;

    }

    /**
     * Returns the no-calendar text when there is no start date. Otherwise it fills the template,
     * whose placeholders each appear in both a lowercase and an uppercase form, with bolded
     * values.
     */
    public static String buildCalendarString() {

        String strTempl = TU.acc().text(R.string.tagebuchtext1);
        Date smokeStartDate = DataModule.getInstance().getCigData().getDate();


            if(smokeStartDate != null) {

                DataModule.getInstance().getCigData().getDate();
                String str = strTempl;

                // end of the current day
                Calendar now1 = Calendar.getInstance();
                // Only the hour and minute are forced to 23:59; seconds and milliseconds keep
                // their current values.
                Calendar now2 = Calendar.getInstance();
                now2.set(Calendar.YEAR, now1.get(Calendar.YEAR));
                now2.set(Calendar.MONTH, now1.get(Calendar.MONTH));
                now2.set(Calendar.DAY_OF_MONTH, now1.get(Calendar.DAY_OF_MONTH));
                now2.set(Calendar.HOUR_OF_DAY, 23);
                now2.set(Calendar.MINUTE, 59);

                {
                    Date d = now2.getTime();
                    DateFormat df1 = DateFormat.getDateInstance(DateFormat.FULL);
                    str = str.replace("_datum_", "<b>" + df1.format(d) + "</b>")
                            .replace("_DATUM_", "<b>" + df1.format(d) + "</b>");
                }


                // CigDataWithEnd pairs the stored cig data with the end-of-day time, and its
                // results fill _count_ and _geld_.
                CigDataWithEnd cde = new CigDataWithEnd(DataModule.getInstance().getCigData(), now2.getTime());
                str = str.replace("_count_", "<b>" + cde.calcCigsNotSmoked() + "</b>")
                        .replace("_COUNT_", "<b>" + cde.calcCigsNotSmoked() + "</b>");

                // The currency string is appended directly after the amount, with no space between
                // them.
                str = str.replace("_geld_", "<b>" + cde.calcSavedMoney() + cde.waehrung + "</b>")
                        .replace("_GELD_", "<b>" + cde.calcSavedMoney() + cde.waehrung + "</b>");


                {
                    String tagStr;
                    if (cde.getDate() != null) {
                        // The span runs from cde's date to the end of today. A null date leaves
                        // the day text empty.
                        tagStr = "" + TimeUtils.millisToShortTage(now2.getTime().getTime() - cde.getDate().getTime());
                    } else {
                        tagStr = "";
                    }

                    // A span that the helper reports as 0 or 00 is shown as 1.
                    if (tagStr.equals("00") || tagStr.equals("0"))
                        tagStr = "1";

                    str = str.replace("_tag_", "<b>" + tagStr + "</b>")
                            .replace("_TAG_", "<b>" + tagStr + "</b>");
                }

                return str;
            }


        else{

            return TU.acc().text(R.string.nocalendar);
        }

    }
}
