/*
 * Builds the dashboard screen: it inflates a layout holding a RecyclerView of dashboard cards,
 * fills it with items from DataModule and starts background tasks that load user details, tips and
 * challenges. A finished tip or challenge task comes back through asyncCallback, which copies the
 * first loaded entry into the matching card, recolours the cards with adjustColors and schedules a
 * rebind. The item list is shared by reference with the DashboardAdapter, so changing an item's
 * fields and then calling updateItem or updateList is how new content reaches the screen. The
 * colour palette is a static field, so every instance of this view reads and writes the same
 * palette.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadChallengesAT;
import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.BaseDashboardItem;
import org.lanririx.breathe.data.CalendarItem;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.CigDataWithEnd;
import org.lanririx.breathe.data.DashboardAdapter;
import org.lanririx.breathe.data.DashboardItemFactory;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.NotificationData;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DashboardItem;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.TimeUtils;
import org.lanririx.breathe.setup.Utils;

/**
 * Of the FlippableView hooks, only activate does any work: it stores the application context in
 * DataModule. setTitle, init, deactivate and doAnim have empty bodies.
 */
public class SummaryEmbeddedNew extends LinearLayout implements FlippableView {

    public Button notfall;
    public Button tip;

    public TextView cigsNotSmoked;
    public TextView money;
    public TextView timeSaved;
    public TextView relapses;
    /**
     * Starts as an empty list so getItem, contains and the colour loops can run before
     * onFinishInflate. onFinishInflate then replaces it with the list from DataModule and hands
     * that same list to the adapter, so edits made through getItem show on the next rebind.
     */
    DashboardArrayList<BaseDashboardItem> dashBoardItems = new DashboardArrayList<>();
    public CigData cd;
    public ImageView reButton;
    private Fragment frag;
    /**
     * Static, so it outlives any single instance. adjustColors sets it, updateNotificationColor
     * reads it, and asyncCallback passes it back into adjustColors after new content arrives.
     */
    private static PPalette palette;
    public CardView mainLayout;

    public SummaryEmbeddedNew(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // Turns off the drawing cache and the animation cache for this view group before any
        // children are added.
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    public SummaryEmbeddedNew(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();

    }

    public SummaryEmbeddedNew(FragmentActivity activity,Fragment frag) {
        super(activity);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        this.frag = frag;

    }

    @Override
    public void setTitle() {

    }

    @Override
    public void init() {

    }

    @Override
    public void activate() {
        DataModule.context = getContext().getApplicationContext();

    }

    @Override
    public void deactivate() {


    }

    private void initLayout() {


        // The view registers itself with DataModule as the current flippable view before it
        // inflates its children.
        DataModule.getInstance().setCurrentFlippableView(this);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root puts the layout's children inside this
        // LinearLayout. The later findViewById calls for healthListView and doubleheader depend on
        // that.
        inflater.inflate(R.layout.summaryembeddednew, this);
    }

    @Override
    public void doAnim() {

    }

    public void setAppBarWidth(){

        View v = findViewById(R.id.appbar);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setAppBarWidth();
    }

    @Override
    public void onFinishInflate() {

        doAnim();
        // The cast needs the hosting context to be MainActivity; any other context throws
        // ClassCastException here.
        final MainActivity context = (MainActivity) getContext();

        // TU gets the application context here because the string builders below fetch their text
        // through TU.acc().text.
        TU.acc().setContext(getContext().getApplicationContext());


        DataModule.getInstance().getCigData().setSummaryView(this);



        // The Evaluator receives this view through setMoneyInfo before updateMoneyInfo is called
        // on it.
        Evaluator.getEvaluator().setMoneyInfo(this);
        Evaluator.getEvaluator().updateMoneyInfo();
        Utils.showNoCigDataDlg(getContext(), this);

        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        // These defaults hold only when the orientation is neither landscape nor portrait.
        // Otherwise the branches choose the padding: a tablet in landscape gets 100 px left/right
        // and 20 px top, a phone in portrait gets 20 and 5. The bottom padding is always 50.
        int padLeftRight = 5;
        int padTopBottom = 5;
        int bottom = 50;
        if (getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            padLeftRight = 100;
            padTopBottom = 20;

        } else if (getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            padLeftRight = 50;
            padTopBottom = 20;
        } else if (!getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            padLeftRight = 50;
            padTopBottom = 20;
        } else if (!getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            padLeftRight = 20;
            padTopBottom = 5;
        }
        list.setPadding(padLeftRight,padTopBottom,padLeftRight,bottom);


        // updateLayoutManager can run before the adapter is set, because its span lookup fetches
        // the adapter only when RecyclerView asks for a span size.
        updateLayoutManager();
        DataModule.getInstance().loadNotificationDataNew();

        dashBoardItems = DataModule.getInstance().loadDashboardItems(getContext());

        DashboardAdapter adapter = new DashboardAdapter(dashBoardItems, list);
        list.setAdapter(adapter);

        adapter.setFlippableView(this);
        // ItemTouchHelper handles drag and swipe gestures on the list; its callback is built
        // around the adapter so gestures can act on the dashboard items.
        ItemTouchHelper.Callback callback =
                new OrdersTouchHelper(adapter);


        ItemTouchHelper touchHelper = new AdvancedItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(list);


        // On Honeycomb and later, plain execute runs AsyncTasks one after another on a single
        // serial executor. THREAD_POOL_EXECUTOR lets this task and the two below run in parallel.
        // Older platforms fall back to execute.
        LoadDetailDataForUser task = new LoadDetailDataForUser(getContext(), null, DataModule.getInstance().getUser(), 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

        } else {

            task.execute((Void) null);
        }


        // The tip task receives this view; asyncCallback has a branch for a finished LoadTipsAT.
        LoadTipsAT tipptask = new LoadTipsAT(getContext(), this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tipptask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            tipptask.execute();

        }

        // Challenges are requested for the current calendar year, read from the device clock.
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        LoadChallengesAT challengesAT = new LoadChallengesAT(getContext(), this, curYear);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            challengesAT.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            challengesAT.execute();
        }




    }

    /**
     * Looks up the CalendarItem among the dashboard items, fills its text, icon and
     * header-coloured background, and notifies the adapter at the position reported by the item's
     * getPos. When no CalendarItem is in the list, the method does nothing.
     */
    private void createCalendarItem() {
        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        DashboardAdapter adapter = (DashboardAdapter) list.getAdapter();

        CalendarItem cal = null;
        DashboardItem ditem = (DashboardItem)getItem(CalendarItem.class);

        if (ditem != null) {
            cal = (CalendarItem) ditem;
            String txt =  DashboardItemFactory.buildCalendarString();


            cal.text = txt;
            cal.image = R.drawable.calenar_new;

            cal.imageContainerDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dashboardheader));

            // This notifies the adapter directly, on the calling thread, unlike updateItem, which
            // posts the notification to the list.
            adapter.notifyItemChanged(cal.getPos(getContext()));
        }

    }

    /**
     * Reloads the notification data, then rewrites the notification card's text from the number of
     * notifications and sets its colour.
     */
    public void createNotificationsItem() {
        NotificationData not = null;

        DataModule.getInstance().loadNotificationDataNew();

        DashboardItem ditem = (DashboardItem)getItem(NotificationData.class);
        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        DashboardAdapter adapter = (DashboardAdapter) list.getAdapter();


        if (ditem != null){
            not = (NotificationData) ditem;

            String str = buildNotificationStr(DataModule.getInstance().getNotificationData().size());

            not.content = str;

            // updateItem only posts the rebind. When this runs on the UI thread, the colour set on
            // the next line is already in place by the time the posted notification runs.
            updateItem(not.getPos(getContext()));
            updateNotificationColor(not);
        }
    }

    /**
     * A count of 3 replaces "_count_" in the newnotifications text with "<b>3</b>". A count of 0
     * or less uses the nonotifications text unchanged.
     */
    private String buildNotificationStr(int count) {
        String str;
        if (count > 0) {
            str = TU.acc().text(R.string.newnotifications);
            str = str.replace("_count_", "<b>" + count + "</b>");
        } else {
            str = TU.acc().text(R.string.nonotifications);
        }
        return str;
    }

    /**
     * With a palette that has a vibrant swatch, the icon background takes that colour. With no
     * palette or no vibrant swatch, it takes ColorUtils.darker of the theme's dark colour. Null
     * data is ignored.
     */
    private void updateNotificationColor(NotificationData data) {

        if (data != null){
            if (palette != null) {
                PPalette.Swatch vibrantSwatch = palette.getVibrantSwatch();

                if (vibrantSwatch != null) {
                    data.imageContainerDrawable = new ColorDrawable(vibrantSwatch.getRgb());
                } else {
                    data.imageContainerDrawable = new ColorDrawable(ColorUtils.darker(ColorUtils.getColorDark(getContext()), 1f));
                }

            } else {
                data.imageContainerDrawable = new ColorDrawable(ColorUtils.darker(ColorUtils.getColorDark(getContext()), 1f));
            }
        }
    }

    private String buildCalendarString() {
        String str = TU.acc().text(R.string.tagebuchtext1);

        Date date = DataModule.getInstance().getCigData().getDate();
        if (date != null) {

            date = DataModule.getInstance().getCigData().getDate();

            Calendar now = Calendar.getInstance();


            Calendar c = Calendar.getInstance();

            // end of the current day
            c.set(Calendar.YEAR, now.get(Calendar.YEAR));
            c.set(Calendar.MONTH, now.get(Calendar.MONTH));
            c.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);

            DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
            str = str.replace("_datum_", "<b>" + df.format(c.getTime()) + "</b>").replace("_DATUM_", "<b>" + df.format(c.getTime()) + "</b>");

            CigDataWithEnd cd = new CigDataWithEnd(DataModule.getInstance().getCigData(), c.getTime());

            str = str.replace("_count_", "<b>" + cd.calcCigsNotSmoked() + "</b>").replace("_COUNT_", "<b>" + cd.calcCigsNotSmoked() + "</b>");

            str = str.replace("_geld_", "<b>" + cd.calcSavedMoney() + cd.waehrung + "</b>").replace("_GELD_", "<b>" + cd.calcSavedMoney() + cd.waehrung + "</b>");

            String strtag;
            if (cd.getDate() != null) {
                strtag = "" + TimeUtils.millisToShortTage(c.getTime().getTime() - cd.getDate().getTime());
            }else{
                strtag = "";
            }
            if(strtag.equals("00") || strtag.equals("0"))strtag = "1";
            str = str.replace("_tag_", "<b>" + strtag + "</b>").replace("_TAG_", "<b>" + strtag + "</b>");


        } else {

            str = "";
        }
        return str;
    }

    public void updateStatusBar() {


    }

    /**
     * Shows a bottom sheet with two share options built from localized labels. A click is routed
     * by comparing the selection's getDistance() with localized strings, so the labels and those
     * resources must match exactly. The dialog closes after any click.
     */
    public void showShare() {
        ArrayList<Item> items = new ArrayList<Item>();
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 7) {
        }

        final MainActivity m = (MainActivity) getContext();

        items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
        items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));

        NewDialogListAdapter ad = new NewDialogListAdapter(getContext(), items);

        final DialogPlus dialog = DialogPlus.newDialog(getContext())

                .setHeader(R.layout.dialogheaderitem)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(ad)
                .setPadding(50, 25, 50, 25)
                .setContentHeight(600)
                .setContentBackgroundResource(R.drawable.appbackground)
                .setExpanded(false)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                        SelectionData selection = (SelectionData) item;
                        if (selection.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
                            Utils.showFacebook(m);
                        } else if (selection.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
                            Utils.showTwitter(m);
                        } else if (selection.getDistance().equals(TU.acc().text(R.string.andere))) {
                            Utils.showShareOtherButFacebookInfoBefore(Utils.createStatusString(m), m);
                        } else if (selection.getDistance().equals(TU.acc().text(R.string.community))) {
                            Utils.showShareCommunity(m);

                        }
                        dialog.dismiss();
                    }
                })
                .create();
        // The header view is reached through the created dialog, so the title is set after
        // create() and before show().
        TextView title = (TextView)dialog.getHeaderView().findViewById(R.id.text);
        title.setText(TU.acc().text(R.string.status_teilen));
        dialog.show();


    }


    /**
     * Tablets get a two-column vertical grid, and phones get a single vertical list. In the grid,
     * a row of view type 0 spans both columns. For example, a type-0 header at position 0 fills
     * the first row, and the next two cards of another type share the second row.
     */
    public void updateLayoutManager() {
        final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        if (tabletSize) {

            GridLayoutManager llm = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
            list.setLayoutManager(llm);
            llm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    int ret = 1;
                    // The adapter is read each time a span is asked for, so the lookup uses
                    // whatever adapter is attached at that moment.
                    DashboardAdapter adapter = (DashboardAdapter) list.getAdapter();
                    int type = adapter.getItemViewType(position);


                    if (type == 0) {
                           ret = 2;
                    } else {
                        ret = 1;
                    }


                    Log.d("spancount", "position="+position+", type="+type+", return="+ret);
                    return ret;
                }
            });


        } else {
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);

            list.setLayoutManager(llm);

        }

    }


    /**
     * Returns the first item whose runtime class is exactly citem, or null if there is none or the
     * list is null. Class.equals does not match subclasses, so a subclass of citem is not found.
     */
    public DashboardItem getItem(Class citem) {
        if (dashBoardItems != null) {
            for (DashboardItem i : dashBoardItems) {
                if (i.getClass().equals(citem)) {
                    return i;
                }
            }
        }
        return null;
    }
    /**
     * Uses the same exact-class test as getItem but only reports whether a match exists.
     */
    public boolean contains(Class citem) {
        if (dashBoardItems != null) {
            for (DashboardItem i : dashBoardItems) {
                if (i.getClass().equals(citem)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getPosition(Class citem) {
        int count = 0;
        if (dashBoardItems != null) {

            for (DashboardItem i : dashBoardItems) {
                if (i.getClass().equals(citem)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Reads the bitmap behind the header image inside doubleheader. The cast throws
     * ClassCastException if that ImageView holds anything other than a BitmapDrawable.
     */
    public Bitmap getPaletteBitmap() {
        View doubleHeader = findViewById(R.id.doubleheader);
        ImageView dashboardHeaderBg = (ImageView) doubleHeader.findViewById(R.id.header);
        Bitmap bitmap = ((BitmapDrawable) dashboardHeaderBg.getDrawable()).getBitmap();
        return bitmap;
    }

    /**
     * Stores the palette in the static field, gives every item an image background from the light
     * muted swatch or the dingensfarbe colour, and then queues a rebind of all rows. A null
     * palette sends every item to dingensfarbe.
     */
    public void adjustColors(PPalette palette) {
        SummaryEmbeddedNew.palette = palette;
        if (palette != null) {
            for (DashboardItem item : dashBoardItems) {

                PPalette.Swatch swatch = palette.getLightMutedSwatch();
                if (swatch != null) {
                    item.setImageDrawable(new ColorDrawable(swatch.getRgb()));
                } else {

                    item.setImageDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dingensfarbe)));
                }

            }

            // The notification card is recoloured after the loop, so its vibrant or darker colour
            // replaces the light muted one the loop just gave it.
            DashboardItem ditem = (DashboardItem)getItem(NotificationData.class);

            if(ditem != null){
                updateNotificationColor((NotificationData) ditem);
            }

        } else {
            for (DashboardItem item : dashBoardItems) {
                item.setImageDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dingensfarbe)));
            }
        }
        updateList();
    }

    /**
     * Posting puts notifyItemChanged on the list's UI message queue, so the method can be called
     * from off the UI thread. The position is captured as a final value for the Runnable.
     */
    public void updateItem(final int i) {
        final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        list.post(new Runnable() {

            @Override
            public void run() {

                DashboardAdapter ad = (DashboardAdapter) list.getAdapter();
                ad.notifyItemChanged(i);
            }
        });

    }

    /**
     * notifyItemRangeChanged over 0 to getItemCount rebinds every row but tells the adapter that
     * no items moved, were added or were removed.
     */
    public void updateList() {

        final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        list.post(new Runnable() {

            @Override
            public void run() {
                DashboardAdapter ad = (DashboardAdapter) list.getAdapter();
                ad.notifyItemRangeChanged(0, ad.getItemCount());

            }
        });
    }

    /**
     * notifyDataSetChanged tells the adapter the whole data set may have changed, structure
     * included, so RecyclerView rebinds and re-lays out every row.
     */
    public void updateListWithoutrefresh() {

        final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        list.post(new Runnable() {

            @Override
            public void run() {
                DashboardAdapter ad = (DashboardAdapter) list.getAdapter();
                ad.notifyDataSetChanged();

            }
        });
    }

    /**
     * Dispatches on the finished task's type. A tip or challenge result is copied into the card
     * already in the list rather than replacing it, so the list shared with the adapter keeps the
     * same objects.
     */
    @Override
    public void asyncCallback(AsyncTask task) {
        if (task instanceof ImageLoaded) {

        }
        else if (task instanceof LoadTipsAT) {



            if(DataModule.getInstance().getNewTipDataAdapter() != null && DataModule.getInstance().getNewTipDataAdapter().size() >0){
                // show the newest tip on the dashboard
                if(contains(TipData.class)){
                    DashboardItem item = this.getItem(TipData.class);

                    if(item!= null){
                        // Only content and user name are copied from the loaded tip; the card
                        // always gets the same white tip icon.
                        TipData tipnewest = (TipData)DataModule.getInstance().getNewTipDataAdapter().get(0);
                        TipData tipData = (TipData) item;
                        tipData.summaryImage = R.drawable.abtip_w;
                        tipData.setContent(tipnewest.getContent());
                        tipData.setUserName(tipnewest.getUserName());
                        updateItem(getPosition(TipData.class));
                    }
                }

                // Recolouring with the stored palette gives the updated card the same colours as
                // the others and then rebinds the whole list. This runs whenever tips were loaded,
                // even if no TipData card exists.
                adjustColors(palette);
            }

        }
        else if (task instanceof LoadChallengesAT) {
            if(DataModule.getInstance().getChallengesAdapter() != null && DataModule.getInstance().getChallengesAdapter().size() >0){
                if(contains(Challenge.class)){
                    DashboardItem item = getItem(Challenge.class);
                    if(item !=null){
                        // The first loaded challenge supplies only the title and text. The icon
                        // and the header-coloured container are fixed values.
                        Challenge c = (Challenge)DataModule.getInstance().getChallengesAdapter().get(0);
                        Challenge thechall = (Challenge)item;

                        thechall.challengeImage = R.drawable.target_w;
                        thechall.challengeContainerDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.dashboardheader));
                        thechall.title = c.title;
                        thechall.text = c.text;
                        updateItem(getPosition(Challenge.class));
                    }
                }

                adjustColors(palette);
            }
        }

    }

    /**
     * The calendar card is created only when contains reports none, while the notifications card
     * is refreshed on every call.
     */
    public void restore() {

        if(!contains(CalendarItem.class)){
            createCalendarItem();
        }
        createNotificationsItem();

    }

    /**
     * Gives every item the same left, right and bottom offsets, plus a top offset that applies
     * only to the item at layout position 0.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int spaceTopFirst;
        private int spaceBottom;
        private int spaceRight;
        private int spaceLeft;


        public SpacesItemDecoration(int spaceTopFirst, int spaceBottom, int spaceRight, int spaceLeft) {

            this.spaceTopFirst = spaceTopFirst;
            this.spaceBottom = spaceBottom;
            this.spaceRight = spaceRight;
            this.spaceLeft = spaceLeft;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            /** physische dimensionen,
             *  der DecorationItem
             */
            outRect.left = spaceLeft;
            outRect.right = spaceRight;
            outRect.bottom = spaceBottom;
            // With spaceTopFirst 30 and spaceBottom 10, the first item gets 30 px above it. Every
            // later item gets 0 above, so the gap between neighbouring items is just the previous
            // item's 10 px bottom offset.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = spaceTopFirst;
            } else {
                outRect.top = 0;
            }
        }
    }


}
