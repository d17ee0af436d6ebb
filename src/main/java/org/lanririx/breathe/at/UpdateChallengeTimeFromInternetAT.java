/*
 * Gets the current time, from a network time source or the device clock depending on a saved
 * preference, and uses it to mark challenges as expired and set their countdown text.
 * doInBackground only fills the time field; onPostExecute does all the challenge work on the UI
 * thread. Built with a challenge, the task updates just that one, and only for a
 * NewChallengeDetail view. Built without one, it updates every challenge in DataModule's adapter
 * and repaints a Challenges view.
 */
package org.lanririx.breathe.at;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.net.time.TimeTCPClient;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.RequestMethod;
import org.lanririx.breathe.connection.RestClient;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.ChallengesAdapter;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.layout.Challenges;
import org.lanririx.breathe.layout.NewChallengeDetail;
import org.lanririx.breathe.setup.FlippableView;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class UpdateChallengeTimeFromInternetAT extends AsyncTask<Void, Void, Void> {

    Context context;
    Challenge challenge;
    FlippableView view;
    /**
     * Milliseconds since the epoch, written by doInBackground and read by onPostExecute; it is
     * never 0 once doInBackground has finished.
     */
    private long time;
    private boolean silent = false;

    public UpdateChallengeTimeFromInternetAT(Context context, FlippableView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * In single-challenge mode, onPostExecute updates only this challenge and only when view is a
     * NewChallengeDetail.
     */
    public UpdateChallengeTimeFromInternetAT(Context context, FlippableView view, Challenge challenge) {
        this.context = context;
        this.view = view;
        this.challenge = challenge;
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Void result) {
        // All errors are swallowed, so a failure leaves the challenges with their previous expired
        // flag and text.
        try {
            if (challenge != null) {
                if (view instanceof NewChallengeDetail) {
                    ChallengesAdapter ad = ((NewChallengeDetail) view).getChallengesAdapter();
                    Challenge c = challenge;
                    Date now = new Date(time);
                    if (c != null) {
                        // A challenge is expired once the time is past its end dte; an expired one
                        // keeps its old finishesIn text.
                        if (new DateTime(now).isAfter(c.dte)) c.expired = true;
                        else c.expired = false;
                        if (!c.expired) {
                            // Remaining ms to the end; e.g. 93,784,000 ms splits under
                            // PeriodType.dayTime into 1 day, 2 hours, 3 minutes and 4 seconds,
                            // printed by the English formatter as "1 d 2 h 3 m 4 s ".
                            long finishin = c.dte.toDate().getTime() - now.getTime();
                            Duration duration = new Duration(finishin);
                            PeriodFormatter formatter;
                            // Only German gets its own wording, with "Tag" for one day and "Tage"
                            // otherwise; every other language uses the short d/h/m/s suffixes.
                            if (DataModule.getInstance().getCurrentLang().equals("de"))
                                formatter = new PeriodFormatterBuilder()
                                        .appendDays()
                                        .appendSuffix(" Tag ", " Tage")
                                        .printZeroRarelyFirst()
                                        .appendHours()
                                        .appendSuffix(" Stunden ")
                                        .appendMinutes()
                                        .appendSuffix("m:")
                                        .appendSeconds()
                                        .appendSuffix("s")
                                        .toFormatter();
                            else formatter = new PeriodFormatterBuilder()
                                    .appendDays()
                                    .appendSuffix(" d ")
                                    .appendHours()
                                    .appendSuffix(" h ")
                                    .appendMinutes()
                                    .appendSuffix(" m ")
                                    .appendSeconds()
                                    .appendSuffix(" s ")
                                    .toFormatter();
                            Period period = new Period(duration, PeriodType.dayTime());
                            String out = formatter.print(period);
                            String laeuftab;
                            laeuftab = TU.acc().text(R.string.expiresin);
                            c.finishesIn = laeuftab + " " + out;
                        }
                        // Only row 0 of the adapter is refreshed, which is where this code expects
                        // the challenge to be.
                        ad.notifyItemChanged(0);
                    }
                }


            } else {
                Date now = new Date(time);
                for (Challenge c : DataModule.getInstance().getChallengesAdapter()) {
                    if (new DateTime(now).isAfter(c.dte)) c.expired = true;
                    else c.expired = false;
                    // Expired challenges are skipped, so their finishesIn keeps whatever it held
                    // before.
                    if (c.expired) continue;
                    long finishin;
                    // A future challenge counts down to its start dts under the "starts in" label,
                    // and any other challenge to its end dte under "expires in"; expiry is still
                    // judged against dte for both.
                    if (!c.future) finishin = c.dte.toDate().getTime() - now.getTime();
                    else finishin = c.dts.toDate().getTime() - now.getTime();
                    Duration duration = new Duration(finishin);
                    PeriodFormatter formatter;
                    // The list formatter has no seconds field, so 93,784,000 ms prints as "1 d 2 h
                    // 3 m " in English.
                    if (DataModule.getInstance().getCurrentLang().equals("de"))
                        formatter = new PeriodFormatterBuilder()
                                .appendDays()
                                .appendSuffix(" Tag ", " Tage")
                                .printZeroRarelyFirst()
                                .appendHours()
                                .appendSuffix(" Stunden ")
                                .appendMinutes()
                                .appendSuffix("m")
                                .toFormatter();
                    else formatter = new PeriodFormatterBuilder()
                            .appendDays()
                            .appendSuffix(" d ")
                            .appendHours()
                            .appendSuffix(" h ")
                            .appendMinutes()
                            .appendSuffix(" m ")
                            .toFormatter();
                    Period period = new Period(duration, PeriodType.dayTime());
                    String out = formatter.print(period);
                    String laeuftab;
                    if (!c.future) laeuftab = TU.acc().text(R.string.expiresin);
                    else laeuftab = TU.acc().text(R.string.startsin);
                    c.finishesIn = laeuftab + " " + out;
                }
                // Only a Challenges view is repainted; any other view shows the new texts only
                // when it next redraws.
                if (view instanceof Challenges)
                    ((Challenges) view).repaintList();

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A stored "internettime" value of 1 selects network time; any other value, including the
        // default 0, uses the device clock.
        int internettime = DataModule.getInstance().getMainActivity().getSharedPreferences().getInt("internettime", 0);
        int loc = internettime;
        if (loc == 1) {
            try {
                TimeTCPClient client = new TimeTCPClient();
                try {
                    // Waits up to 15 seconds for the time server; TimeTCPClient reads the time
                    // with the RFC 868 time protocol over TCP.
                    client.setDefaultTimeout(15000);
                    String timeServer = "nist.time.nosc.us";
                    client.connect(timeServer);
                    time = client.getDate().getTime();

                } finally {
                    // disconnect runs in finally, so the connection is closed whether or not
                    // reading the time succeeded.
                    client.disconnect();
                }
            } catch (IOException e) {
                try {
                    // On an IOException from the time server, the app server's "internettime"
                    // request is tried instead; its reply must be a plain number of ms once
                    // newlines are removed, e.g. "12345\n" gives 12345.
                    RestClient client = new RestClient(DataModule.getInstance().getServerUrl(context));
                    client.AddParam("internettime", "internettime");
                    client.Execute(RequestMethod.GET);
                    time = Long.parseLong(client.getResponse().replace("\n", ""));
                } catch (Exception e1) {
                }
            }
        } else {
            time = new Date().getTime();
        }
        // If both network sources failed, time is still 0 and the device clock is used instead.
        if (time == 0) time = new Date().getTime();
        return null;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

}
