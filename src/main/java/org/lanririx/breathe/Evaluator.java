/*
 * Drives the app's periodic recalculation of quit-smoking progress. A singleton posts two
 * self-repeating Handler runnables: one, every frequency ms, refreshes the attached dashboard,
 * trophy, poison and death views; the other, every minute, starts challenge refresh tasks. Each
 * dashboard tick reads shared state from DataModule, recomputes every trophy's percentage and
 * projected finish time in calc, and picks one unfinished trophy as latestTrophy for the dashboard
 * tile. Screens are attached through setters, and any that stay null are skipped. A second path,
 * updateLatestTrophyRemoteView, loads the same data straight from the database to fill a
 * RemoteViews row, using calcWidget with a passed-in CigData and preferences.
 */
package org.lanririx.breathe;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

import org.lanririx.breathe.at.UpdateChallengeTimeFromInternetAT;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.data.AccountStatsItem;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.MsData;
import org.lanririx.breathe.data.NewEntryAdapter;
import org.lanririx.breathe.data.SmokeItem;
import org.lanririx.breathe.data.StatsItem;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.Challenges;
import org.lanririx.breathe.layout.Deaths;
import org.lanririx.breathe.layout.Health;
import org.lanririx.breathe.layout.NewChallengeDetail;
import org.lanririx.breathe.layout.Poisons;
import org.lanririx.breathe.layout.Summary;
import org.lanririx.breathe.layout.SummaryEmbeddedNew;
import org.lanririx.breathe.layout.Trophy;
import org.lanririx.breathe.setup.DashboardItem;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.OwnTipView;
import org.lanririx.breathe.setup.TimeUtils;
import org.lanririx.breathe.setup.TrophyItem;

/**
 * Only one instance exists, reached through getEvaluator. Both Handlers are created with new
 * Handler(), which binds to the Looper of the calling thread. The first getEvaluator call must
 * therefore happen on a thread with a Looper, normally the main thread, and every view update
 * below then runs on that thread.
 */
public class Evaluator {

    /**
     * Created lazily by getEvaluator and not reassigned anywhere else, so kill does not discard
     * it.
     */
    private static Evaluator evaluator = null;
    public static SimpleDateFormat dfdef = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Returned by df() when the default language is de: day.month.year with 24-hour time.
     */
    public static SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * dfuc and dfusc share the same year-month-day pattern, so dfc() yields that layout for every
     * language except de.
     */
    public static SimpleDateFormat dfc = new SimpleDateFormat("dd.MM.yyyy");
    public static SimpleDateFormat dfuc = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dfusc = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * 12-hour clock with an am/pm marker (hh and a); df() falls back to this for any language not
     * in its list.
     */
    public static SimpleDateFormat dfus = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
    /**
     * 24-hour year-month-day variant that df() returns for the 14 listed language codes.
     */
    public static SimpleDateFormat dfu = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static int DUR_LONG = 1000 * 60 * 15; // 15m
    public static int DUR_SHORT = (int) (1000 * 3.5); // 3.5s

    private NewChallengeDetail challengeDetail;
    private Challenges challenges;

    /**
     * Chooses a date-only format from the default locale's language code: de gets day.month.year,
     * and every other code gets year-month-day, through dfuc for the 14 listed codes or dfusc
     * otherwise. The lookup runs on each call, so a change of default locale takes effect at the
     * next format.
     */
    public static SimpleDateFormat dfc() {
        Locale l = Locale.getDefault();
        String la = l.getLanguage();
        return la.equals("de") ? dfc : la.equals("ar") ? dfuc : la.equals(
                "da") ? dfuc : la.equals("es") ? dfuc : la.equals("fr") ? dfuc
                : la.equals("it") ? dfuc : la.equals("ja") ? dfuc : la
                        .equals("nl") ? dfuc : la.equals("pl") ? dfuc : la
                        .equals("pt") ? dfuc : la.equals("ru") ? dfuc : la
                        .equals("zh") ? dfuc : la.equals("hi") ? dfuc : la
                        .equals("tr") ? dfuc : la.equals("ko") ? dfuc : dfusc;
    }

    /**
     * Same chooser for date plus time: de uses dd.MM.yyyy HH:mm, the 14 listed codes use the
     * 24-hour yyyy-MM-dd HH:mm, and any other language, en for example, gets the 12-hour pattern
     * with an am/pm marker. It is called at every use rather than cached, so the result follows
     * the current default locale.
     */
    public static SimpleDateFormat df() {
        Locale l = Locale.getDefault();
        String la = l.getLanguage();
        return la.equals("de") ? df : la.equals("ar") ? dfu : la.equals("da") ? dfu
                : la.equals("es") ? dfu : la.equals("fr") ? dfu : la
                        .equals("it") ? dfu : la.equals("ja") ? dfu : la
                        .equals("nl") ? dfu : la.equals("pl") ? dfu : la
                        .equals("pt") ? dfu : la.equals("ru") ? dfu : la
                        .equals("zh") ? dfu : la.equals("hi") ? dfu : la
                        .equals("tr") ? dfu : la.equals("ko") ? dfu : dfus;
    }

    /**
     * At least one integer digit and exactly two decimals, e.g. 42.5 becomes 42.50 and 0.333
     * becomes 0.33; used for the percentage in the trophy rows.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");
    /**
     * Counts ticks of the dashboard chain; it is incremented on every tick, even while dashboard
     * refreshing is disabled.
     */
    private long cnt = 0;
    private int frequency = 2000; // 2 sec
    /**
     * Receives the previous neededms of a CIGSNOTSMOKED trophy in calc and calcWidget just before
     * that value is replaced.
     */
    private long oldneededms = 0;
    private boolean restart = false;

    /**
     * Gap between challenge runs. restartChallengeScheduler replaces it, but still makes the next
     * run come after one second.
     */
    private int challengeRrequency = 1000 * 60; // 1 minute

    /**
     * When false, schedule skips every view update but the timer keeps firing, so re-enabling
     * resumes on the next tick without a restart.
     */
    private boolean dashboardRefreshingEnabled = true;

    /**
     * Does the work first and only then reposts itself, so a tick never overlaps the next one and
     * the real gap is frequency plus the time schedule takes. frequency is read at each repost, so
     * setFrequency changes the interval from the following tick on.
     */
    private Runnable scheduler = new Runnable() {
        public void run() {
            schedule();
            handler.postDelayed(this, frequency);
        }
    };

    /**
     * Same self-reposting pattern for challenges, on its own Handler, with challengeRrequency as
     * the gap.
     */
    private final Runnable challengeScheduler = new Runnable() {
        public void run() {
            scheduleChallenges();
            challengeHandler.postDelayed(this, challengeRrequency);
        }
    };

    /**
     * Pending notifications; splitNotifiactions groups them by the id of their MsData.
     */
    protected Vector<Notification> notifications = new Vector<Notification>();
    protected Vector<Notification> lastnotifications = new Vector<Notification>();
    /**
     * Dashboard summary whose items are filled each tick; schedule skips all dashboard tile work
     * while it is null.
     */
    private SummaryEmbeddedNew moneyInfo;

    private Trophy trophyInfo;
    private Health healthInfo;
    private OwnTipView customInfo;

    private Deaths deathLayout;

    private Poisons poisonlayout;

    private View latestTrophyView;
    /**
     * Bound to the Looper of the thread that creates the instance, so every dashboard tick runs on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * Trophy shown on the dashboard and widget tiles. Each updateTrophyData or widget update
     * resets it to null and rebuilds it, and both paths share this one field.
     */
    private MsData latestTrophy;
    private Summary smallInfo;
    private boolean checkingNotifications;

    /**
     * Private so that getEvaluator stays the sole entry point. It starts both chains: the
     * dashboard one after frequency ms and the challenge one after a full minute. challengeHandler
     * must be assigned here before use because, unlike handler, it has no field initializer.
     */
    private Evaluator() {
        handler.removeCallbacks(scheduler);
        handler.postDelayed(scheduler, frequency);
        challengeHandler = new Handler();
        challengeHandler.removeCallbacks(challengeScheduler);
        challengeHandler.postDelayed(challengeScheduler, challengeRrequency);
    }

    /**
     * Attaching the challenges screen restarts the challenge chain, so the first refresh arrives
     * after one second instead of waiting out the minute.
     */
    public void setChallenges(Challenges challenges) {
        this.challenges = challenges;
        restartChallengeScheduler(challengeRrequency);
    }

    public void setPoisonlayout(Poisons poisonlayout) {
        this.poisonlayout = poisonlayout;
    }

    /**
     * Cancels the pending tick and reposts with the new interval, so only one chain stays alive;
     * the first tick after the change comes newFrequency ms later. It needs handler, so it must
     * not be called after kill.
     */
    public void restartCheduler(int newFrequency) {
        handler.removeCallbacks(scheduler);
        frequency = newFrequency;
        handler.postDelayed(scheduler, newFrequency);
    }

    /**
     * Unlike restartCheduler, the new interval applies only from the second run on: the first run
     * is fixed at 1000 ms, after which challengeScheduler reposts with newFrequency.
     */
    public void restartChallengeScheduler(int newFrequency) {
        challengeHandler.removeCallbacks(challengeScheduler);
        challengeRrequency = newFrequency;
        challengeHandler.postDelayed(challengeScheduler, 1000); // first run after
                                                                // one second
    }

    /**
     * Creates the instance on first use and returns the same one afterwards. Because the first
     * call starts both timers, it decides which thread's Looper they run on.
     */
    public static Evaluator getEvaluator() {
        if (evaluator == null) {
            evaluator = new Evaluator();
        }
        return evaluator;

    }

    /**
     * One dashboard tick. updateTrophyData must run before the trophy tile is filled because it
     * recomputes latestTrophy from scratch, and updateStatistics2 then counts the percentages it
     * just wrote. The tile shows latestTrophy only when a quit date exists; otherwise it gets two
     * placeholder texts and an empty remaining line. updateListWithoutrefresh comes last, so the
     * list receives items that are already fully set.
     */
    private void schedule() {

        if (dashboardRefreshingEnabled) {
            updateMoneyInfo();
            updateTrophyData();
            if (moneyInfo != null) {
                DashboardItem item = moneyInfo.getItem(TrophyItem.class);
                if (item != null) {
                    TrophyItem tritem = ((TrophyItem) item);
                    if (DataModule.getInstance().getCigData().getDate() != null && latestTrophy != null) {
                        tritem.setData(latestTrophy);
                        tritem.setText(latestTrophy.getVal());
                        tritem.setName(latestTrophy.getName());
                    } else {
                        tritem.setName(moneyInfo.getContext().getText(R.string.nottrophyselectdate).toString());
                        tritem.setText(moneyInfo.getContext().getText(R.string.nottrophyselecttext).toString());
                        tritem.setRemaining("");
                    }
                }
                updateStatistics2();

                moneyInfo.updateListWithoutrefresh();
            }
            // The poison and death screens are optional; each is updated only while its layout is
            // attached.
            if (poisonlayout != null) {
                updatePoisons();
            }
            if (deathLayout != null) {
                updateDeaths();
            }
        }
        cnt++;
    }

    /**
     * Assigned in the constructor right after handler exists, so both Handlers bind to the same
     * thread.
     */
    private Handler challengeHandler;

    /**
     * Runs once per challenge tick. Either screen can be attached on its own, and each one starts
     * its own asynchronous task.
     */
    private void scheduleChallenges() {
        if (challenges != null) {
            updateChallenges();
        }
        if (getChallengeDetail() != null) {
            updateChallengeDetail();
        }
    }

    /**
     * Uses only the first entry of the comments adapter, cast to Challenge, so that entry must be
     * a Challenge; nothing happens while the adapter is null or empty. The task receives the
     * detail screen's context and the screen itself to update.
     */
    private void updateChallengeDetail() {
        if (DataModule.getInstance().getListedChallengesCommentsAdapter() != null
                && DataModule.getInstance().getListedChallengesCommentsAdapter().size() > 0) {
            Challenge c = (Challenge) DataModule.getInstance().getListedChallengesCommentsAdapter().get(0);
            new UpdateChallengeTimeFromInternetAT(challengeDetail.getContext(), challengeDetail, c).execute();
        }

    }

    /**
     * Passes null as the challenge, so the task works on the challenge list screen rather than on
     * one chosen challenge.
     */
    private void updateChallenges() {
        new UpdateChallengeTimeFromInternetAT(challenges.getContext(), challenges, null).execute();
    }

    /**
     * Multiplies the time since the quit date, in whole seconds, by two fixed factors. Integer
     * division drops fractions of a second: 3600500 ms becomes 3600 s, and 3600 ×
     * 0.19016666666666668 gives about 684.6 before dfdeath formats it. Each figure is bolded by
     * wrapping it in b tags and parsing with Html.fromHtml. Without a quit date, both lines show
     * 0.
     */
    private void updateDeaths() {
        CigData cd = DataModule.getInstance().getCigData();
        if (cd.getDate() != null) {
            Date quit = cd.getDate();
            Date now = new Date();
            long diff = now.getTime() - quit.getTime();
            double deathConst = 0.19016666666666668;
            diff = diff / 1000;

            String deaths = deathLayout.dfdeath.format(diff * deathConst);
            deathLayout.deaths.setText(Html.fromHtml(TU.acc().text(R.string.deaths)
                    .replace("_count_", "<b>" + deaths + "</b>")));

            // Same elapsed seconds with a second factor; e.g. 3600 s gives about 662,100,456.6
            // before formatting.
            double cigConst = 183916.79350583468;
            String cigs = deathLayout.dfdeath.format(diff * cigConst);
            deathLayout.cigs.setText(Html.fromHtml(TU.acc().text(R.string.cigs)
                    .replace("_count_", "<b>" + cigs + "</b>")));
        } else {
            deathLayout.deaths.setText(Html.fromHtml(TU.acc().text(R.string.deaths).replace("_count_", "<b>0</b>")));
            deathLayout.cigs.setText(Html.fromHtml(TU.acc().text(R.string.cigs).replace("_count_", "<b>0</b>")));
        }
    }

    /**
     * Every figure is the count of cigarettes not smoked times a fixed factor, shown in mg through
     * the layout's df. The count itself is formatted with dfcig and bolded into the title string.
     * For 20 cigarettes, teer is 6 × 20 = 120 mg and nikotin is 0.8 × 20 = 16 mg.
     */
    private void updatePoisons() {
        CigData cd = DataModule.getInstance().getCigData();
        double cigsnotsmoked = cd.calcCigsNotSmokedDP();
        String text = TU.acc().text(R.string.giftstoffetitle);
        text = text.replace("_count_", "<b>" + poisonlayout.dfcig.format(cigsnotsmoked) + "</b>");
        poisonlayout.cig.setText(Html.fromHtml(text));

        double konstTeer = 6;
        double teer = konstTeer * cigsnotsmoked;
        poisonlayout.teer.setText(poisonlayout.df.format(teer) + " mg");

        double konstNikotin = 0.8;
        double nikotin = konstNikotin * cigsnotsmoked;
        poisonlayout.nikotin.setText(poisonlayout.df.format(nikotin) + " mg");

        double konstKohlenmonoxid = 6;
        double kohlenmonoxid = konstKohlenmonoxid * cigsnotsmoked;
        poisonlayout.kohlenmonixid.setText(poisonlayout.df.format(kohlenmonoxid) + " mg");

        double konstStickstoffoxid = 0.6;
        double stickstoffoxid = konstStickstoffoxid * cigsnotsmoked;
        poisonlayout.stickstoffoxid.setText(poisonlayout.df.format(stickstoffoxid) + " mg");

        double konstBlausauere = 1.3;
        double blausaeure = konstBlausauere * cigsnotsmoked;
        poisonlayout.blausauere.setText(poisonlayout.df.format(blausaeure) + " mg");

        double konstBlutadien = 0.04;
        double blutadien = konstBlutadien * cigsnotsmoked;
        poisonlayout.bluatadien.setText(poisonlayout.df.format(blutadien) + " mg");

        double konstBenzol = 0.05;
        double benzol = konstBenzol * cigsnotsmoked;
        poisonlayout.benzol.setText(poisonlayout.df.format(benzol) + " mg");

        double konstStyrol = 0.009949999999999999;
        double styrol = konstStyrol * cigsnotsmoked;
        poisonlayout.styrol.setText(poisonlayout.df.format(styrol) + " mg");

        double konstFormaldehydt = 0.02;
        double formaldehydt = konstFormaldehydt * cigsnotsmoked;
        poisonlayout.formaldehydt.setText(poisonlayout.df.format(formaldehydt) + " mg");

        double konstAcetaldehyd = 0.04;
        double acetaldehyd = konstAcetaldehyd * cigsnotsmoked;
        poisonlayout.acetaldehyd.setText(poisonlayout.df.format(acetaldehyd) + " mg");

        double konstAceton = 0.642;
        double aceton = konstAceton * cigsnotsmoked;
        poisonlayout.aceton.setText(poisonlayout.df.format(aceton) + " mg");

        double konstAcrolein = 0.1;
        double acrolein = konstAcrolein * cigsnotsmoked;
        poisonlayout.acrolein.setText(poisonlayout.df.format(acrolein) + " mg");
    }

    /**
     * Fills the account statistics tile from three sources: counters kept in the WutPreferences
     * file, the user's rating, comment and tip counts, and the percentages calc last wrote into
     * the trophy lists. moneyInfo must be set, since it is read without a null check. If the tile
     * has no AccountStatsItem, the method does nothing.
     */
    public void updateStatistics2() {
        DashboardItem ditem = moneyInfo.getItem(AccountStatsItem.class);
        if (ditem != null) {

            AccountStatsItem stats = (AccountStatsItem) ditem;
            SharedPreferences settings = DataModule.getInstance().getMainActivity()
                    .getSharedPreferences("WutPreferences", 0);
            
            UserData ud = DataModule.getInstance().getUser();
            int ratecount = 0;
            int commentcount = 0;
            int postcount = 0;
            int notfallBetae = settings.getInt("NOTFALLCOUNT", 0);
            int personalcount = settings.getInt("PERSONALCOUNT", 0);
            
            // The three counts are parsed in order inside one try, so a value that is not an
            // integer stops the rest. If the comment count fails, the post count also stays 0,
            // while the rating count keeps its parsed value. With no user, all three stay 0.
            if (ud != null) {
                try {
                    ratecount = Integer.parseInt(ud.getSrateCount());
                    commentcount = Integer.parseInt(ud.getScommentCount());
                    postcount = Integer.parseInt(ud.getStipCount());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            Vector<MsData> heData = DataModule.getInstance().getHeData();
            ArrayList<Item> msData = DataModule.getInstance().getListedMsData();
            ArrayList<Item> cuData = DataModule.getInstance().getListedCustom();

            // All health entries count toward the maximum. The listed and custom lists can mix in
            // section headers, so there only MsData items count. Example: 10 health entries with 3
            // at 100%, plus 5 listed trophies with 1 done and 2 headers, yields 4 / 15.
            int achieveCount = 0;
            int maxCount = heData.size();

            for (int i = 0; i < heData.size(); i++) {
                if (heData.get(i).getPerc() >= 100) {
                    achieveCount++;
                }
            }

            for (int i = 0; i < msData.size(); i++) {
                Item item = msData.get(i);
                if (item instanceof MsData) {
                    maxCount++;
                    if (((MsData) item).getPerc() >= 100) {
                        achieveCount++;
                    }
                }
            }

            for (int i = 0; i < cuData.size(); i++) {
                Item item = cuData.get(i);
                if (item instanceof MsData) {
                    maxCount++;
                    if (((MsData) item).getPerc() >= 100) {
                        achieveCount++;
                    }
                }
            }

            // Keys are the tile's button identifiers; all values are stored as strings.
            stats.values.put("btnAdvicesCreated", postcount + "");
            stats.values.put("btnCommentsCreated", commentcount + "");
            stats.values.put("btnRatings", ratecount + "");
            stats.values.put("btnPersonalAchievements", personalcount + "");
            stats.values.put("btnNotfallButtonBetaetigungen",
                    notfallBetae + "");
            stats.values.put("btnAchievementsUnlocked", achieveCount + " / "
                    + maxCount + "");
        }
    }

    /**
     * On SDK level 7 and up, returns the app package's databases directory. It prefers the main
     * activity's application context and falls back to the given context if reaching the main
     * activity throws. Lower levels get the plain name smoke. Build.VERSION.SDK is a string, so it
     * is parsed first.
     */
    public String getDbName(Context context) {
        String DATABASE_NAME;
        if (Integer.parseInt(Build.VERSION.SDK) >= 7) {

            try {
                DATABASE_NAME = "/data/data/"
                        + DataModule.getInstance().getMainActivity()
                                .getApplicationContext().getPackageName()
                        + "/databases/";

            } catch (Exception e) {
                DATABASE_NAME = "/data/data/" + context.getPackageName()
                        + "/databases/";

            }

        } else {
            DATABASE_NAME = "smoke";

        }

        return DATABASE_NAME;
    }

    /**
     * Widget path that does not rely on data the UI has loaded. It prepares the database; reads
     * quit data, trophies and health entries from it; recomputes all of them with calcWidget; then
     * fills row through the overload below. The order matters: loading reads from the opened
     * database, and calcWidget needs the loaded CigData. A failure to create the database is
     * raised as an Error, and SQL failures are rethrown.
     */
    public void updateLatestTrophyRemoteView(RemoteViews row, Context ctx) {
        Log.d("trophyserice", "before dbhelper");
        DatabaseConnector myDbHelper = DatabaseConnector.getInstance(ctx, getDbName(ctx));
        Log.d("trophyserice", "after dbhelper");

        try {
            Log.d("trophyserice", "before database");
            myDbHelper.createDataBase();
            Log.d("trophyserice", "after database");

        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        try {
            Log.d("trophyserice", "before open and checkdatabase");
            myDbHelper.openDataBase();
            myDbHelper.checkUpdate();
            Log.d("trophyserice", "after open and checkdatabase");
        } catch (SQLException sqle) {
            throw sqle;
        }

        
        Log.d("trophyserice", "load cigdata");

        // Gives the loaded data the caller's context, since this path can run without the main
        // activity.
        CigData cd = DataModule.getInstance().loadCigData(ctx, myDbHelper);
        cd.setContext(ctx);
        Log.d("trophyserice", "check trophys loaded");

        Vector<MsData> trophys = DataModule.getInstance().loadMsData(ctx,
                myDbHelper);
        Log.d("trophyserice", "check health trophys loaded");

        Vector<MsData> health = DataModule.getInstance().loadHealthData(ctx,
                myDbHelper);

        SharedPreferences prefs = ctx.getSharedPreferences("WutPreferences", 0);

        // Cleared so that the first trophy processed seeds the choice again. This replaces
        // whatever the dashboard last picked, because both paths share the field.
        latestTrophy = null;
        for (MsData troph : trophys) {
            calcWidget(troph, cd, prefs);
        }

        for (MsData troph : health) {
            calcWidget(troph, cd, prefs);
        }
        updateLatestTrophyRemoteView(row, ctx, cd, prefs);

    }

    /**
     * Writes latestTrophy into widget views. cd supplies timepercig for the relapse note, and
     * preferences supplies the relapse count and date. Nothing happens when there is no chosen
     * trophy or no row. mode is fixed at 0, which selects the percentage text and progress bar.
     */
    public void updateLatestTrophyRemoteView(RemoteViews row, Context ctx, CigData cd, SharedPreferences preferences) {
        MsData ms = latestTrophy;

        if (ms != null && row != null) {

            int mode = 0;

            row.setTextViewText(R.id.setupItemName,
                    DataModule.getInstance().convertName(ms.getName()));
            if (mode == 0) {
                row.setTextViewText(R.id.setupItemText,
                        moneyFormat.format(ms.getPerc()) + "%");
                // The progress bar's max is 100 and the value is truncated, so 42.99% shows as 42.
                row.setProgressBar(R.id.progressBar, 100, (int) ms.getPerc(), false);
            }

            // A stored image takes precedence. Otherwise, type 1 trophies pick an icon by the
            // keyword in their value, matched after upper-casing, and every other type uses the
            // health icon.
            if (ms.imgData != null) {
                row.setImageViewBitmap(R.id.trophyImg,
                        BitmapFactory.decodeByteArray(ms.imgData, 0,
                                ms.imgData.length));
            } else {
                int res;
                if (ms.type == 1) {
                    if (ms.getVal().toUpperCase().contains("CIGSNOTSMOKED")) {
                        res = R.drawable.erfolgz;
                    } else if (ms.getVal().toUpperCase().contains("MONEYSAVED")) {
                        res = R.drawable.erfolgm;
                    } else if (ms.getVal().toUpperCase().contains("TIMESAVED")) {
                        res = R.drawable.erfolgt;
                    } else {
                        res = R.drawable.trophy;
                    }

                } else {
                    res = R.drawable.health;
                }
                row.setImageViewResource(R.id.trophyImg, res);
            }

            if (mode == 0) {
                DecimalFormat dfdec = new DecimalFormat("00");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                String remaining;
                if (ms.start != null) {

                    try {

                        remaining = TU
                                .acc()
                                .text(R.string.adaptermode0)
                                .replace("_date_", df().format(ms.start));
                    } catch (Exception e) {
                        Log.e("EntryAdapter->list",
                                "unable to parse amazon trophy start date: + "
                                        + ms.start);
                    }

                } else {
                    remaining = "";
                }

                // Three states: in progress shows the projected finish from neededms, 100 or more
                // shows the done text, and 0 shows nothing. For an in-progress entry with
                // relapses, type 3 appends the relapse count and timepercig, while a type 1
                // TIMESAVED entry appends the relapse date it was reset to. That TIMESAVED check
                // is case-sensitive, unlike the icon choice. Any error while building the note is
                // swallowed, and the base text stays.
                if (ms.getPerc() < 100 && ms.getPerc() > 0) {

                    remaining = ctx.getText(R.string.wirdfrei)
                            .toString()
                            .replace("_date_",
                                    df().format(new Date(ms.neededms)))
                            .replace("_DATE_",
                                    df().format(new Date(ms.neededms)));
                    int relapses = preferences.getInt("relapses", 0);
                    if (relapses > 0) {
                        try {
                            Date date = new Date(preferences.getLong(
                                    "relapsedate", 0));
                            if (ms.type == 3) {
                                remaining += " "
                                        + ctx.getText(R.string.countrueckfall).toString()
                                                .replace("_count_", "" + relapses)
                                                .replace("_time_", "" + cd.timepercig);
                            } else if (ms.type == 1 && ms.val.contains("TIMESAVED")) {
                                remaining += " "
                                        + ctx.getText(R.string.resetbyrueckfall).toString()
                                                .replace("_date_", df().format(date));

                            }

                        } catch (Exception ex) {
                        }
                    }
                } else if (ms.getPerc() >= 100) {
                    remaining = TU.acc().text(R.string.adapterdone);
                } else {
                    remaining = "";
                }
                row.setTextViewText(R.id.setupItemRemaining, remaining);
            }

        }

    }

    /**
     * Same rendering as the widget overload, for a regular view row. It reads the relapse count,
     * relapse date and timepercig from the main activity and DataModule, so the main activity must
     * be available. It also colours the remaining text dark gray for in-progress and finished
     * entries.
     */
    public void updateLatestTrophyView(View row) {
        MsData ms = latestTrophy;

        if (ms != null && row != null) {

            int mode = 0;

            ((TextView) row.findViewById(R.id.setupItemName)).setText(DataModule
                    .getInstance().convertName(ms.getName()));
            if (mode == 0) {
                ((TextView) row.findViewById(R.id.setupItemText))
                        .setText(moneyFormat.format(ms.getPerc()) + "%");
                ((ProgressBar) row.findViewById(R.id.progressBar)).setProgress((int) ms
                        .getPerc());
            } else {

                String name = DataModule.getInstance().convertName(ms.getName());
                if (name.contains(TU.acc().text(R.string.contains_durchatmen_seit))) {
                    String ssperc = Evaluator.nearestPercentage(
                            ms.getPerc())
                            + "%";
                    name = name
                            + TU.acc().text(R.string.ssperc)
                                    .replace("_ssperc_", ssperc);
                }
                ((TextView) row.findViewById(R.id.setupItemName)).setText((name));

                ((TextView) row.findViewById(R.id.setupItemText))
                        .setVisibility(View.GONE);
                ((ProgressBar) row.findViewById(R.id.progressBar)).setVisibility(View.GONE);
            }

            ImageView imgView = ((ImageView) row
                    .findViewById(R.id.trophyImg));
            if (ms.imgData != null) {
                imgView.setImageBitmap(BitmapFactory.decodeByteArray(
                        ms.imgData, 0, ms.imgData.length));
            } else {
                int res;
                if (ms.type == 1) {
                    if (ms.getVal().toUpperCase().contains("CIGSNOTSMOKED")) {
                        res = R.drawable.erfolgz;
                    } else if (ms.getVal().toUpperCase().contains("MONEYSAVED")) {
                        res = R.drawable.erfolgm;
                    } else if (ms.getVal().toUpperCase().contains("TIMESAVED")) {
                        res = R.drawable.erfolgt;
                    } else {
                        res = R.drawable.trophy;
                    }

                } else {
                    res = R.drawable.health;
                }

                imgView.setImageResource(res);
            }

            if (mode == 0) {
                DecimalFormat dfdec = new DecimalFormat("00");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                String remaining;
                if (ms.start != null) {

                    try {

                        remaining = TU
                                .acc()
                                .text(R.string.adaptermode0)
                                .replace("_date_", df().format(ms.start));
                    } catch (Exception e) {
                        Log.e("EntryAdapter->list",
                                "unable to parse amazon trophy start date: + "
                                        + ms.start);
                    }

                } else {
                    remaining = "";
                }

                if (ms.getPerc() < 100 && ms.getPerc() > 0) {

                    ((TextView) row.findViewById(R.id.setupItemRemaining))
                            .setTextColor(DataModule.getInstance()
                                    .getMainActivity().getResources()
                                    .getColor(R.color.darkGray));

                    remaining = TU
                            .acc()
                            .text(R.string.wirdfrei)
                            .replace("_date_",
                                    df().format(new Date(ms.neededms)))
                            .replace("_DATE_",
                                    df().format(new Date(ms.neededms)));
                    int relapses = DataModule
                            .getInstance()
                            .getMainActivity()
                            .getSharedPreferences("WutPreferences", 0)
                            .getInt("relapses", 0);
                    if (relapses > 0) {
                        try {
                            Date date = new Date(DataModule
                                    .getInstance()
                                    .getMainActivity()
                                    .getSharedPreferences("WutPreferences", 0)
                                    .getLong("relapsedate", 0));
                            if (ms.type == 3) {
                                remaining += " "
                                        + TU.acc()
                                                .text(R.string.countrueckfall)
                                                .replace("_count_",
                                                        relapses + "")
                                                .replace("_time_",
                                                        ""
                                                                + DataModule
                                                                        .getInstance()
                                                                        .getCigData()
                                                                        .timepercig);
                            } else if (ms.type == 1
                                    && ms.val.contains("TIMESAVED")) {
                                remaining += " "
                                        + TU.acc()
                                                .text(R.string.resetbyrueckfall)
                                                .replace("_date_",
                                                        df().format(date));

                            }

                        } catch (Exception ex) {
                        }
                    }
                } else if (ms.getPerc() >= 100) {

                    ((TextView) row.findViewById(R.id.setupItemRemaining))
                            .setTextColor(DataModule.getInstance()
                                    .getMainActivity().getResources()
                                    .getColor(R.color.darkGray));

                    remaining = TU.acc().text(R.string.adapterdone);
                } else {
                    remaining = "";
                }
                ((TextView) row.findViewById(R.id.setupItemRemaining))
                        .setText(remaining);
            } else {
                ((TextView) row.findViewById(R.id.setupItemRemaining))
                        .setVisibility(View.GONE);
            }

        }

    }

    /**
     * Parses a number leniently and never throws. It first tries a plain Java double. On failure,
     * it takes only the text after the last = sign (the whole string if there is none), trims it,
     * and tries the default locale's number format, then German, US and English, in that order.
     * The first success wins; if all fail, null input included, the result is 0.0. With a German
     * default locale, price=12,50 fails the first parse and then yields 12.5. NumberFormat accepts
     * a valid prefix, so 12 kg gives 12.
     */
    public static Double parseDouble(String str) {
        Double d = 0.0;
        try {
            d = Double.parseDouble(str);
        } catch (Exception e) {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
            Number n;
            try {
                n = nf.parse(str.substring(str.lastIndexOf("=") + 1).trim()).doubleValue();
                d = n.doubleValue();
            } catch (Exception e2) {
                try {
                    nf = NumberFormat.getNumberInstance(Locale.GERMAN);
                    n = nf.parse(str.substring(str.lastIndexOf("=") + 1).trim()).doubleValue();
                    d = n.doubleValue();
                } catch (Exception e3) {
                    try {
                        nf = NumberFormat.getNumberInstance(Locale.US);
                        n = nf.parse(str.substring(str.lastIndexOf("=") + 1).trim()).doubleValue();
                        d = n.doubleValue();
                    } catch (Exception e4) {
                        try {
                            nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
                            n = nf.parse(str.substring(str.lastIndexOf("=") + 1).trim()).doubleValue();
                            d = n.doubleValue();
                        } catch (Exception e5) {

                        }
                    }
                }
            }

        }
        return d;
    }

    /**
     * Recomputes one trophy from the shared DataModule state. The text after the last = is the
     * target, and the keyword before it decides what progress is measured against it. The
     * percentage is 100 / target × progress, clamped to 0..100; target 200 with 50 cigarettes not
     * smoked gives 25. Integer targets go through Integer.parseInt, so a non-integer there throws
     * out of calc; MONEYSAVED uses parseDouble and accepts decimals.
     */
    private void calc(MsData ms) {

        CigData cd = DataModule.getInstance().getCigData();
        String str = ms.getVal();
        Calendar cal = Calendar.getInstance();
        UserData ud = DataModule.getInstance().getUser();

        // The first trophy processed after a reset seeds latestTrophy, so the comparison at the
        // end always has a pick to compare against.
        if (latestTrophy == null) {
            latestTrophy = ms;
        }

        // cal starts at the quit date when one exists; only the TIMESAVED branch reads it, and
        // only when that date is set.
        if (cd.date != null) {
            cal.setTime(cd.date);
        }

        if (str.contains("CIGSNOTSMOKED")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            double ns = cd.calcCigsNotSmokedDP();
            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0.0;
            }
            ms.setPerc(perc);

            // Projects neededms by linear extrapolation. The time elapsed since the trophy's own
            // start, or since the quit date when it has none, is divided by the percentage and
            // multiplied by 100 to give the duration for 100%. Example: 10 days elapsed at 25%
            // gives 40 days, so neededms is start plus 40 days. At 0% there is nothing to
            // extrapolate from, so the step is skipped.
            if ((cd.date != null) && (ms.getPerc() > 0)) {
                long startDate;
                if (ms.start != null) {
                    startDate = ms.start.getTime();
                } else {
                    startDate = DataModule.getInstance().getCigData()
                            .getDate().getTime();
                }
                long smokeFreeMs = new Date().getTime() - startDate;
                double hundretperc = (smokeFreeMs / ms.getPerc()) * 100;
                long hundretpercms = new Double(hundretperc).longValue();
                oldneededms = ms.neededms;

                if (oldneededms - (startDate + hundretpercms) != 0) {
                }

                ms.neededms = startDate + hundretpercms;
            }
        } else if (str.contains("MONEYSAVED")) {
            if (ms.getName().equals("Tedt")) {
                System.out.println("debug");
            }
            double val = parseDouble(str.substring(
                    str.lastIndexOf("=") + 1).trim());
            double ns;
            // A trophy with its own start date measures saved money from that start; otherwise the
            // global quit data is used.
            if (ms.start != null) {
                ns = ms.calcSavedMoneyDP();
            } else {
                ns = cd.calcSavedMoneyDP();
            }

            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0.0;
            }
            ms.setPerc(perc);

            if ((cd.date != null) && (ms.getPerc() > 0)) {
                long time;
                if (ms.start != null) {
                    time = ms.start.getTime();
                } else {
                    time = DataModule.getInstance().getCigData()
                            .getDate().getTime();
                }
                long smokeFreeMs = new Date().getTime() - time;
                double hundretperc = (smokeFreeMs / ms.getPerc()) * 100;
                long hundretpercms = new Double(hundretperc).longValue();
                ms.neededms = time + hundretpercms;
            }
        } else if (str.contains("TIMESAVED")) {
            // Type 3 entries measure progress with the health variant of saved time, and others
            // with the time-achievement variant. For ids that isMinute accepts, the target is in
            // minutes, so progress is divided by 60 and the calendar is later advanced in minutes;
            // other targets are in seconds.
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            if (ms.getName().contains("Frei durchatmen seit einem Monat")) {
                System.out.println("debugee");
            }
            double ns;
            if (ms.type != 3) {
                ns = cd.calcSavedTimeForTimeAchievements();
            } else {
                ns = cd.calcSavedTimeForHealthAchivements();
            }
            if (isMinute(ms)) {
                ns /= 60;
            }
            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0.0;
            }
            ms.setPerc(perc);

            // Here neededms is not extrapolated but set to the target added to the quit date. Type
            // 3 extends the target by timepercig per relapse (times 60 for second-based targets):
            // a 1440-minute target with timepercig 11 and 2 relapses lands 1462 minutes after the
            // quit date. Other types instead count the full target again from the stored relapse
            // date once any relapse exists.
            if (cd.date != null) {
                int t = 0;
                if (isMinute(ms)) {
                    t = Calendar.MINUTE;
                } else {
                    t = Calendar.SECOND;
                }

                if (ms.type == 3) {
                    if (isMinute(ms)) {
                        val += DataModule
                                .getInstance()
                                .getCigData()
                                .timepercig
                                * DataModule
                                        .getInstance()
                                        .getMainActivity()
                                        .getSharedPreferences(
                                                "WutPreferences", 0)
                                        .getInt("relapses", 0);
                    } else {
                        val += DataModule
                                .getInstance()
                                .getCigData()
                                .timepercig
                                * DataModule
                                        .getInstance()
                                        .getMainActivity()
                                        .getSharedPreferences(
                                                "WutPreferences", 0)
                                        .getInt("relapses", 0)
                                * 60;
                    }
                } else {
                    try {
                        if (DataModule
                                .getInstance()
                                .getMainActivity()
                                .getSharedPreferences(
                                        "WutPreferences", 0)
                                .getInt("relapses", 0) != 0) {
                            cal.setTime(new Date(DataModule
                                    .getInstance()
                                    .getMainActivity()
                                    .getSharedPreferences(
                                            "WutPreferences", 0)
                                    .getLong("relapsedate", 0)));
                        }
                    } catch (Exception ex) {

                    }
                }

                cal.add(t, val);
                ms.neededms = cal.getTimeInMillis();
            }
        } else if (str.contains("RATECOUNT")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            double ns = 0;
            if (ud != null) {
                try {
                    ns = Integer.parseInt(ud.getSrateCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0.0;
            }
            ms.setPerc(perc);
        } else if (str.contains("COMMENTCOUNT")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            double ns = 0;
            if (ud != null) {
                try {
                    ns = Integer.parseInt(ud.getScommentCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0.0;
            }
            ms.setPerc(perc);
        } else if (str.contains("POSTCOUNT")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            double ns = 0;
            if (ud != null) {
                try {
                    ns = Integer.parseInt(ud.getStipCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0.0;
            }
            ms.setPerc(perc);
        }

        // Switches the pick to this trophy when it is unfinished, has a different name, and is
        // either further along than the current pick or the current pick is already complete. In
        // order: A at 100% seeds the pick, B at 30% replaces it because A is done, C at 60%
        // replaces B, and D at 100% is ignored. If every trophy is complete, the first one
        // processed stays.
        if (latestTrophy != null && ms.getPerc() < 100
                && (ms.getPerc() > latestTrophy.getPerc() || latestTrophy.getPerc() >= 100)
                && !ms.getName().equals(latestTrophy.getName())) {
            latestTrophy = ms;
        }

    }

    /**
     * Same computation as calc, but the quit data and preferences come from the caller instead of
     * DataModule and the main activity, so it can run on the widget path; only the user counts
     * still come from DataModule. Any rule change has to be made in both methods to keep the
     * dashboard and the widget in step.
     */
    private void calcWidget(MsData ms, CigData cd, SharedPreferences preferences) {

        String str = ms.getVal();
        Calendar cal = Calendar.getInstance();
        UserData ud = DataModule.getInstance().getUser();

        if (latestTrophy == null) {
            latestTrophy = ms;
        }

        if (cd.date != null) {
            cal.setTime(cd.date);
        }

        if (str.contains("CIGSNOTSMOKED")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            double ns = cd.calcCigsNotSmokedDP();
            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0.0;
            }
            ms.setPerc(perc);

            if ((cd.date != null) && (ms.getPerc() > 0)) {
                long startDate;
                if (ms.start != null) {
                    startDate = ms.start.getTime();
                } else {
                    startDate = cd.getDate().getTime();
                }
                long smokeFreeMs = new Date().getTime() - startDate;
                double hundretperc = (smokeFreeMs / ms.getPerc()) * 100;
                long hundretpercms = new Double(hundretperc).longValue();
                oldneededms = ms.neededms;

                if (oldneededms - (startDate + hundretpercms) != 0) {
                }

                ms.neededms = startDate + hundretpercms;
            }
        } else if (str.contains("MONEYSAVED")) {
            if (ms.getName().equals("Tedt")) {
                System.out.println("debug");
            }
            double val = parseDouble(str.substring(
                    str.lastIndexOf("=") + 1).trim());
            double ns;
            if (ms.start != null) {
                ns = ms.calcSavedMoneyDP();
            } else {
                ns = cd.calcSavedMoneyDP();
            }

            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0.0;
            }
            ms.setPerc(perc);

            if ((cd.date != null) && (ms.getPerc() > 0)) {
                long time;
                if (ms.start != null) {
                    time = ms.start.getTime();
                } else {
                    time = cd.getDate().getTime();
                }
                long smokeFreeMs = new Date().getTime() - time;
                double hundretperc = (smokeFreeMs / ms.getPerc()) * 100;
                long hundretpercms = new Double(hundretperc).longValue();
                ms.neededms = time + hundretpercms;
            }
        } else if (str.contains("TIMESAVED")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            if (ms.getName().contains("Frei durchatmen seit einem Monat")) {
                System.out.println("debugee");
            }
            double ns;
            if (ms.type != 3) {
                ns = cd.calcSavedTimeForTimeAchievements();
            } else {
                ns = cd.calcSavedTimeForHealthAchivements();
            }
            if (isMinute(ms)) {
                ns /= 60;
            }
            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0;
            }
            ms.setPerc(perc);

            if (cd.date != null) {
                int t = 0;
                if (isMinute(ms)) {
                    t = Calendar.MINUTE;
                } else {
                    t = Calendar.SECOND;
                }

                if (ms.type == 3) {
                    if (isMinute(ms)) {
                        val += cd.timepercig
                                * preferences
                                        .getInt("relapses", 0);
                    } else {
                        val += cd.timepercig * preferences
                                        .getInt("relapses", 0) * 60;
                    }
                } else {
                    try {
                        if (preferences.getInt("relapses", 0) 
                                        != 0) {
                            cal.setTime(new Date(preferences.getLong(
                                                    "relapsedate", 0)));
                        }
                    } catch (Exception ex) {

                    }
                }

                cal.add(t, val);
                ms.neededms = cal.getTimeInMillis();
            }
        } else if (str.contains("RATECOUNT")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            double ns = 0;
            if (ud != null) {
                try {
                    ns = Integer.parseInt(ud.getSrateCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0;
            }
            ms.setPerc(perc);
        } else if (str.contains("COMMENTCOUNT")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            double ns = 0;
            if (ud != null) {
                try {
                    ns = Integer.parseInt(ud.getScommentCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0;
            }
            ms.setPerc(perc);
        } else if (str.contains("POSTCOUNT")) {
            int val = Integer.parseInt(str
                    .substring(str.lastIndexOf("=") + 1).trim());
            double ns = 0;
            if (ud != null) {
                try {
                    ns = Integer.parseInt(ud.getStipCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            double perc = (100.0 / val) * ns;
            if (perc >= 100.0) {
                perc = 100;
            }
            if (perc <= 0) {
                perc = 0;
            }
            ms.setPerc(perc);
        }

        if (latestTrophy != null && ms.getPerc() < 100
                && (ms.getPerc() > latestTrophy.getPerc() || latestTrophy.getPerc() >= 100)
                && !ms.getName().equals(latestTrophy.getName())) {
            latestTrophy = ms;
        }

    }

    /**
     * Decides by id and by default language whether a time trophy's target is in minutes. For de,
     * that is the 9 ids 11 to 15 and 24 to 27; for any other language, the 12 ids 38 to 42 and 48
     * to 54.
     */
    public static boolean isMinute(MsData d) {
        int id = d.id;
        Locale l = Locale.getDefault();
        return l.getLanguage().equals("de") ? id == 24 || id == 25
                || id == 26 || id == 27 || id == 15 || id == 14 || id == 13
                || id == 12 || id == 11
                : id == 38 || id == 39 || id == 40 || id == 41 || id == 42
                        || id == 54 || id == 53 || id == 52 || id == 51
                        || id == 50 || id == 49 || id == 48;
    }

    /**
     * Recomputes each entry of a plain trophy list in list order.
     */
    private void updateByData(Vector<MsData> mss) {
        for (int i = 0; i < mss.size(); i++) {

            MsData ms = mss.get(i);
            calc(ms);

        }
    }

    /**
     * Lists shown with headers mix in section items, which are skipped; every other item must be
     * an MsData, or the cast fails.
     */
    private void updateByData(ArrayList<Item> mss) {
        for (int i = 0; i < mss.size(); i++) {
            Item item = mss.get(i);
            if (!item.isSection()) {
                MsData ms = (MsData) item;
                calc(ms);
            }
        }
    }

    /**
     * Recomputes all four trophy collections in a fixed order, so the first entry of getMsdata
     * seeds latestTrophy. It then tells each attached trophy list's adapter to redraw with the new
     * percentages. Only screens whose list and adapter exist are notified, and each adapter must
     * be a NewEntryAdapter.
     */
    public void updateTrophyData() {

        latestTrophy = null;
        updateByData(DataModule.getInstance().getMsdata());
        updateByData(DataModule.getInstance().getHeData());
        updateByData(DataModule.getInstance().getListedMsData());
        updateByData(DataModule.getInstance().getListedCustom());
        if (trophyInfo != null && trophyInfo.getTrophyList() != null
                && trophyInfo.getTrophyList().getAdapter() != null) {
            NewEntryAdapter a = (NewEntryAdapter) trophyInfo.getTrophyList().getAdapter();
            a.notifyDataSetChanged();
        }
        if (healthInfo != null && healthInfo.getTrophyList() != null
                && healthInfo.getTrophyList().getAdapter() != null) {
            NewEntryAdapter a = (NewEntryAdapter) healthInfo.getTrophyList().getAdapter();
            a.notifyDataSetChanged();
        }
        if (customInfo != null && customInfo.getTrophyList() != null
                && customInfo.getTrophyList().getAdapter() != null) {
            NewEntryAdapter a = (NewEntryAdapter) customInfo.getTrophyList().getAdapter();

            a.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the summary tile and the dashboard stats: saved money with currency, saved time,
     * relapse count, time since quit and cigarettes not smoked. Everything sits in one try, so an
     * exception, such as a missing StatsItem, ends the update at that point and is only logged.
     */
    public void updateMoneyInfo() {
        try {
            CigData cd = DataModule.getInstance().getCigData();
            String savedMoney = cd.calcSavedMoney() + "";

            String strd = "";
            if (cd.getDate() != null) {
                strd = df().format(cd.getDate());

            }
            if (strd.contains("nachm") || strd.contains("vor")) {
                Log.i("ka", "ka");
            }
            String time = "";
            if (cd.getDate() != null) {
                time = TU.acc().text(R.string.evaluator_seitdem) + strd;

            }
            String ntime = "";
            if (cd.getDate() != null) {
                // Elapsed time since quit, formatted by millisToShortDHMS.
                ntime = TimeUtils.millisToShortDHMS(new Date().getTime() - cd.getDate().getTime())
                        + "";

            }
            double dpcigs = cd.calcCigsNotSmokedDP();
            // At least two integer and exactly two decimal digits, e.g. 5.5 becomes 05.50.
            String format = "#00.00";
            DecimalFormat f = new DecimalFormat(format);

            if (moneyInfo != null && smallInfo != null) {
                SharedPreferences settings = DataModule.getInstance()
                        .getMainActivity()
                        .getSharedPreferences("WutPreferences", 0);
                int relapses = settings.getInt("relapses", 0);

                long quit = settings.getLong("quitset", 0);
                long updatedonce = settings.getLong("infoupdated", 0);

                // smallInfo is refreshed only when the last info update is older than the time the
                // quit date was set, and then the update is stamped with now. This makes it run
                // once after each new quit setting rather than on every tick.
                if (updatedonce < quit) {
                    smallInfo.updateInfoViews();
                    settings.edit().putLong("infoupdated", new Date().getTime()).commit();
                }

                StatsItem stats = (StatsItem) moneyInfo.getItem(StatsItem.class);
                stats.values.put("relapses", relapses + "");
                stats.values.put("moneySaved", savedMoney + " " + cd.waehrung);
                stats.values.put("timeSaved", TimeUtils.millisToShortDHMS((long) cd.calcSavedTimeDP()));

                if(DataModule.getInstance().getUser() != null)
                {
                    DataModule.getInstance().getUser().getName();
                }

                // Without a quit date, the smoke tile shows the placeholder and keeps its previous
                // summary text.
                DashboardItem item = moneyInfo.getItem(SmokeItem.class);
                if (item != null) {
                    SmokeItem smitem = ((SmokeItem) item);
                    if (DataModule.getInstance().getCigData().getDate() != null) {
                        smitem.setTxtSince(time);
                        smitem.setTxtSummary(ntime);
                    } else {
                        smitem.setTxtSince(moneyInfo.getContext()
                                .getText(R.string.nottrophyselecttext).toString());

                    }
                }

                stats.values.put("cigsNotSmoked", f.format(dpcigs));

                moneyInfo.money.setFocusable(false);
                moneyInfo.money.setClickable(false);
                moneyInfo.timeSaved.setFocusable(false);
                moneyInfo.timeSaved.setClickable(false);
                moneyInfo.cigsNotSmoked.setFocusable(false);
                moneyInfo.cigsNotSmoked.setClickable(false);
            }
        } catch (Exception e) {
            Log.e("Update Money Info: ", e.toString());
        }
    }

    /**
     * Builds an id-ordered map of notifications: all of them for type -1, or only those of the
     * given type otherwise. Keys are MsData ids, so when two notifications share an id, only the
     * later one in the vector remains.
     */
    private TreeMap<Integer, Notification> splitNotifiactions(int type) {
        TreeMap<Integer, Notification> fbNoti = new TreeMap<Integer, Notification>();
        for (int i = 0; i < notifications.size(); i++) {
            Notification n = notifications.get(i);
            if (type == -1) {
                fbNoti.put(n.msData.id, n);
            } else if (n.type == type) {
                fbNoti.put(n.msData.id, n);
            }
        }
        return fbNoti;
    }

    /**
     * Rounds a percentage down to the nearest quarter step: 62.3 gives 50, 99.9 gives 75, 100 or
     * more gives 100, and anything below 25, negatives included, gives 0.
     */
    public static int nearestPercentage(double progress) {
        return progress >= 25 && progress < 50 ? 25 : progress >= 50
                && progress < 75 ? 50 : progress >= 75 && progress < 100 ? 75
                : progress >= 100 ? 100 : 0;
    }

    private void checkTrophyProgress() {

    }

    /**
     * Stops only the dashboard chain and drops its Handler; the challenge chain keeps running.
     * restartCheduler needs handler, so it must not be called after this.
     */
    public void kill() {

        Log.i("BreatheFreelyService", "killing...");
        if (handler != null) {
            handler.removeCallbacks(scheduler);
        }
        handler = null;
    }

    public void setMoneyInfo(SummaryEmbeddedNew moneyInfo) {
        this.moneyInfo = moneyInfo;
    }

    public SummaryEmbeddedNew getMoneyInfo() {
        return moneyInfo;
    }

    public Trophy getTrophyInfo() {
        return trophyInfo;
    }

    public void setTrophyInfo(Trophy trophyInfo) {
        this.trophyInfo = trophyInfo;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * Only stores the interval. The running chain picks it up at its next repost, and the pending
     * tick is not cancelled.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public BasicListView getHealthInfo() {
        return healthInfo;
    }

    public void setHealthInfo(Health healthInfo) {
        this.healthInfo = healthInfo;
    }

    public void setCustomInfo(OwnTipView customTrophyInfo) {
        this.customInfo = customTrophyInfo;
    }

    public OwnTipView getCustomInfo() {
        return customInfo;
    }

    /**
     * Returns the pick from the most recent calc or calcWidget pass; it may be null before any
     * pass has run.
     */
    public MsData getLatestTrophy(Context ctx) {
        return latestTrophy;
    }

    public void setLatestTrophy(MsData latestTrophy) {
        this.latestTrophy = latestTrophy;
    }

    public View getLatestTrophyView() {
        return latestTrophyView;
    }

    public void setLatestTrophyView(View latestTrophyView) {
        this.latestTrophyView = latestTrophyView;
    }

    public Summary getSmallInfo() {
        return smallInfo;
    }

    public void setSmallInfo(Summary smallInfo) {
        this.smallInfo = smallInfo;
    }

    public void setDeathLayout(Deaths deathLayout) {
        this.deathLayout = deathLayout;
    }

    public NewChallengeDetail getChallengeDetail() {
        return challengeDetail;
    }

    /**
     * Attaching a detail screen, like setChallenges, schedules the next challenge refresh one
     * second later.
     */
    public void setChallengeDetail(NewChallengeDetail challengeDetail) {
        this.challengeDetail = challengeDetail;
        restartChallengeScheduler(challengeRrequency);
    }

    public void setDashboardRefreshingEnabled(boolean dashboardRefreshingEnabled) {
        this.dashboardRefreshingEnabled = dashboardRefreshingEnabled;
    }

}
