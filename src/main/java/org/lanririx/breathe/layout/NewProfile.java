/*
 * Shows another user's profile in a collapsing app-bar screen. The user id and name come from the
 * arguments of the fragment passed to the constructor. User data is read from DataModule and
 * fetched again through background tasks (LoadSingleUserAT, LoadDetailDataForUser and the friend
 * and ignore tasks), and each of them reports back through asyncCallback. asyncCallback fills in
 * the texts, shows or hides sections and starts the next load. When an ImageLoaded task is
 * reported, the header bitmap is turned into a palette, and adjustColors repaints the headers,
 * buttons, tab strip and status bar from it. The stored palette field is shared between
 * adjustColors and updateStatusBar, so the palette is stored before any colour is applied.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Date;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.GaleryPageAdapter;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.AddFriendAT;
import org.lanririx.breathe.at.AddIgnoreAT;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadDetailDataForUser;
import org.lanririx.breathe.at.LoadSingleUserAT;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.at.RemoveFriendAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.UserData;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

/**
 * The FlippableView methods (init, activate, deactivate, doAnim, setTitle) drive the screen's life
 * cycle. MyRefreshableView supplies asyncCallback, through which every started task hands its
 * result back to this view.
 */
public class NewProfile extends LinearLayout  implements FlippableView, SwipeRefreshLayout.OnRefreshListener, MyRefreshableView {
    private TextView labelnichtraucher;
    private TextView labelwohnort;
    /**
     * Pattern "#0.0" always prints one decimal and at least one integer digit, so 3.14 becomes
     * "3.1" and 12 becomes "12.0".
     */
    private DecimalFormat df=new DecimalFormat("#0.0");
    private TextView twcomments;
    private TextView twtipps;
    /**
     * Both containers start hidden in onFinishInflate. commlayout is shown only when the user has
     * a latest tip, and statslayout only after LoadDetailDataForUser reports back.
     */
    View commlayout,statslayout;
    private TextView twtippname;
    private TextView twtipptext;
    private TextView twonline;
    private TextView twnichtraucher;
    private TextView twwohnort;

    private GaleryPageAdapter adapter;
    private FloatingActionButton btnfriend;
    /**
     * Stays null until adjustColors receives a generated palette; updateStatusBar falls back to
     * the default colour while it is null.
     */
    private PPalette palette            = null;
    private PagerTabStrip tabStrip;

    private ViewPager mPager;
    /**
     * Source of the "userid" and "name" arguments that almost every method reads; only the
     * two-argument constructor sets it.
     */
    private Fragment frag;

    /**
     * frag is left null here, so the user-id lookup in checkOwnUserStuff throws inside its try
     * block and the buttons keep their inflated state.
     */
    public NewProfile(Context ctx) {
        super(ctx);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }
    /**
     * The fragment is stored before initLayout runs, so checkOwnUserStuff can already compare the
     * "userid" argument with the logged-in user.
     */
    public NewProfile(Context ctx,Fragment frag) {
        super(ctx);
        this.frag=frag;
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    public NewProfile(Context ctx,AttributeSet attrs) {
        super(ctx,attrs);
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Anchors the button to the app bar when it is shown. When it is hidden, the anchor is cleared
     * to View.NO_ID, which removes the link the FAB behaviour uses to show or hide the button as
     * the app bar collapses. The button's layout params must be CoordinatorLayout.LayoutParams, or
     * the cast throws.
     */
    public void setFloatingActionButtonVisibility2(FloatingActionButton btn,int vis) {

        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) btn.getLayoutParams();
        if(vis==View.VISIBLE)
        {
            p.setAnchorId(R.id.appbar);
            btn.setVisibility(View.VISIBLE);
        }else {
            p.setAnchorId(View.NO_ID);
            btn.setVisibility(View.GONE);
        }

    }

    /**
     * Changes only clickable and enabled, never the visibility. The friend button uses it to block
     * further taps while a friend task runs, and updateFriendButton turns the button back on.
     */
    public void setFloatingActionButtonVisibility(FloatingActionButton btn,int vis)
    {
        if(vis==View.VISIBLE)
        {
            btn.setClickable(true);
            btn.setEnabled(true);

        }else
        {
            btn.setClickable(false);
            btn.setEnabled(false);
        }
    }

    /**
     * The layout is inflated with this view as its root, so the findViewById calls in the other
     * methods search the inflated children.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate( R.layout.newuserdetailnew, this);
        checkOwnUserStuff();
        palette=null;
    }

    /**
     * Hides the message and friend buttons, and the user menu, when the profile belongs to the
     * logged-in user, and shows both buttons otherwise. Any exception, such as a missing user or
     * fragment, is swallowed, and the buttons are then left as they were.
     */
    public void checkOwnUserStuff()
    {
        // on the own profile the message and friend buttons are hidden
        try {
            FloatingActionButton   ab=  (FloatingActionButton) findViewById(R.id.absend);
            FloatingActionButton   fr=  (FloatingActionButton) findViewById(R.id.btnfriend);

            boolean ownUser=false;

            // The ids are compared as strings; a null "userid" argument makes equals return false,
            // so the profile counts as someone else's.
            if(DataModule.getInstance().getUser().getId().equals(getDetailUserId()))
                ownUser=true;


            if(ownUser)
            {
                DataModule.getInstance().getMainActivity().hideMenuUser();
                setFloatingActionButtonVisibility2(ab,View.GONE);
                setFloatingActionButtonVisibility2(fr,View.GONE);
            }else
            {
                setFloatingActionButtonVisibility2(ab,View.VISIBLE);
                setFloatingActionButtonVisibility2(fr,View.VISIBLE);
        }
        }catch(Exception e)
        {

        }
    }

    /**
     * A swipe refresh reloads the user with the same fragment arguments. The result comes back as
     * a LoadSingleUserAT in asyncCallback, which then starts the detail load.
     */
    @Override
    public void onRefresh() {


        LoadSingleUserAT task = new LoadSingleUserAT(getContext(),this,frag.getArguments());
        // From API 11 on, plain execute() runs tasks one after another on a serial executor.
        // THREAD_POOL_EXECUTOR lets this load run alongside other tasks; older versions fall back
        // to execute().
        if(Build.VERSION.SDK_INT>=11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else task.execute(new Void[]{null});
    }

    /**
     * Sets the app bar's height, not its width, to half the display height, for example 960 px on
     * a 1920 px tall display.
     */
    public void setAppBarWidth()
    {
        View v= findViewById(R.id.appbar);
        if(v!=null)
        {
            v.getLayoutParams().height=(int)(DataModule.getInstance().getDiplayHeight()/2.0);
        }

    }
    /**
     * Reapplies the half-height rule on every configuration change, such as a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setAppBarWidth();
    }

    /**
     * Caches the label and value views and hides the tip and statistics sections until data
     * arrives. It also wires the message and friend buttons, builds the gallery pager and sizes
     * the app bar. It reads frag's arguments, so the fragment must be set by the time this runs.
     */
    @Override
    public void onFinishInflate() {
        getContext().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE);
        init();
        commlayout=findViewById(R.id.commlayoutcontainer);
        statslayout=findViewById(R.id.statslayoutcontainer);
        labelnichtraucher=(TextView)findViewById(R.id.quittitle);
        labelwohnort=(TextView)findViewById(R.id.towntitle);
        twtippname=(TextView)findViewById(R.id.comname);
        twtipptext=(TextView)findViewById(R.id.commtext);
        twnichtraucher=(TextView)findViewById(R.id.datum);
        twwohnort=(TextView)findViewById(R.id.townbutton);
        twtipps=(TextView)findViewById(R.id.btnAdvicesCreated);
        twcomments=(TextView)findViewById(R.id.btnCommentsCreated);
        twonline=(TextView)findViewById(R.id.online);
        commlayout.setVisibility(View.GONE);
        statslayout.setVisibility(View.GONE);

        // The layout must contain a CollapsingToolbarShadow under this id, or the cast throws.
        final CollapsingToolbarShadow ct = (CollapsingToolbarShadow) findViewById(R.id.collapsing_toolbar);
        ct.setOnOffsetChangeListener(new AppBarLayout.OnOffsetChangedListener() { // keep the shadow of the app bar while scrolling
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i)
            {
                // Each offset change reapplies the app bar's target elevation.
                ViewCompat.setElevation(appBarLayout, appBarLayout.getTargetElevation());
            }
        });

        // The title stays empty until setTitle runs after LoadSingleUserAT finishes.
        ct.setTitle("");
        findViewById(R.id.doubleheader);


        final ImageView genderIcon=(ImageView)findViewById(R.id.gender);
            genderIcon.setVisibility(View.GONE);

        // Shows the header image or its placeholder straight away, before any task has returned.
        loadImage();

        FloatingActionButton   ab=  (FloatingActionButton) findViewById(R.id.absend);
        // Opens the conversation screen for this user, handing over the same "userid" and "name"
        // arguments.
        ab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data=new Bundle();
                data.putString("userid", getDetailUserId());
                data.putString("name", frag.getArguments().getString("name"));
                DataModule.getInstance().getMainActivity().switchToFragmentConversation(data);

            }
        });
        // Starting tint derived from the theme's dark colour; adjustColors replaces it with the
        // vibrant swatch when the palette has one.
        ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 1.2f)));

btnfriend=(FloatingActionButton)findViewById(R.id.btnfriend);
        // The button is disabled before the task starts so repeated taps cannot queue several add
        // or remove tasks. updateFriendButton turns it back on when asyncCallback receives the
        // friend task.
        btnfriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setFloatingActionButtonVisibility(btnfriend, View.GONE);
                if (!userIsFriend()) {


                    addUser();
                } else
                    removeUser();
            }
        });



        //Benutzernamen darstellen
        String username = frag.getArguments().getString("name");
        getDetailUserId();

        // The name from the arguments is copied into the cached UserData, so later lookups of this
        // id carry the name.
        UserData ud = DataModule.getInstance().getUserHelperUser(getContext(),getDetailUserId());
        if (ud != null)
            ud.setName(username);


            mPager = (ViewPager) findViewById(R.id.pager);

        // The gallery adapter is bound to this user's id and gets this view as its last argument.
        adapter= new GaleryPageAdapter(getContext(), false, ud.getId(), true,this);
        mPager.setAdapter(adapter);

        tabStrip=(PagerTabStrip) findViewById(R.id.pager_header);
        // Starting colours for the tab strip; adjustColors later repaints the background and the
        // indicator.
        tabStrip.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.block)));
        tabStrip.setTabIndicatorColor(ColorUtils.getColorDark(getContext()));
        tabStrip.setTextColor(0xffffffff);

        setAppBarWidth();

        // Sets the friend icon from the cached friend map before any task has run.
        updateFriendButton();
    }

    /**
     * The string id is parsed to an Integer key for the friend map, so "42" is looked up as 42. A
     * non-numeric id throws NumberFormatException.
     */
    public boolean  userIsFriend()
    {
        String userid=getDetailUserId();
        if(DataModule.getInstance().getFriendMap().containsKey(Integer.parseInt(userid)))
        {
            return true;
        }else
        {
            return false;       }
    }

    /**
     * Reads the argument again on each call without caching, so a change to the fragment's
     * arguments takes effect at once.
     */
    public String getDetailUserId() {
        String userid = frag.getArguments().getString("userid");
        return userid;
    }

    /**
     * Puts the user's name in the collapsing toolbar and paints the background and scrim with the
     * theme's dark colour. A later adjustColors call with a muted swatch overrides both colours.
     */
    @Override
    public void setTitle() {
        CollapsingToolbarLayout ct = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ct.setTitle(frag.getArguments().getString("name"));
        ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
        ct.setContentScrimColor(ColorUtils.getColorDark( DataModule.getInstance().getMainActivity()));

    }
    @Override
    public void doAnim() {

    }
    /**
     * Runs when the profile becomes the active page. It refreshes the status bar and header image,
     * starts LoadSingleUserAT, whose callback chains into LoadDetailDataForUser, and shows the
     * latest tip from the data already cached.
     */
    @Override
    public void activate() {

        if(getContext() instanceof MainActivity) {
            MainActivity context = (MainActivity) getContext();
        }
        // Update the status bar
        updateStatusBar();




        loadImage();


        LoadSingleUserAT task = new LoadSingleUserAT(getContext(),this,frag.getArguments());
        if(Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else task.execute(new Void[]{null});

        setTipVisibility();

    }

    /**
     * Shows the comment container only when the cached user has a latest tip. Content longer than
     * 150 characters is cut to its first 150 plus "...", so a 200-character tip shows as 153
     * characters, while one of exactly 150 is kept whole.
     */
    private void setTipVisibility() {

        UserData ud = DataModule.getInstance().getUserHelperUser(getContext(), getDetailUserId());
        if(ud.getLatestTip()==null)
        {
            commlayout.setVisibility(View.GONE);
        }else
        {
        commlayout.setVisibility(View.VISIBLE);

        TipData tip = ud.getLatestTip();
        String viewContent=tip.getContent();
        if(tip.getContent().length()>150)
            viewContent=tip.getContent().substring(0,150)+"...";

        twtipptext.setText(viewContent);
        }

    }

    /**
     * Asks DataModule to load the user's picture at 200 by 200 into the header image, with
     * nousergross as the fallback drawable.
     */
    private void loadImage() {
        // we try to load the image

            UserData d = DataModule.getInstance().getUserHelperUser(this.getContext(), getDetailUserId());

            View v = findViewById(R.id.doubleheader);
            ImageView iv1 = (ImageView) v.findViewById(R.id.header);

            DataModule.getInstance().loadBitmap(getContext(), this, d, 200, 200, iv1,R.drawable.nousergross);

    }

    @Override
    public void init() {

    }
    /**
     * Re-enables the friend button and picks its icon from the friend map: friendneu for a friend,
     * health_w otherwise.
     */
    public void updateFriendButton()
    {
        setFloatingActionButtonVisibility(btnfriend,View.VISIBLE);


        if (userIsFriend()) {
            btnfriend.setImageDrawable(getContext().getResources().getDrawable(R.drawable.friendneu));
        } else {
            btnfriend.setImageDrawable(getContext().getResources().getDrawable(R.drawable.health_w));
        }
    }

    /**
     * Casts the header's drawable to BitmapDrawable; another drawable type, or none at all,
     * throws. The only caller, asyncCallback, catches that in its outer try.
     */
    public Bitmap getPaletteBitmap()
    {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        return ((BitmapDrawable)iv1.getDrawable()).getBitmap();
    }
    /**
     * Stores the palette, then maps its swatches onto the screen. The light muted swatch colours
     * the stats header, and the muted swatch colours the comment header, the toolbar and scrim,
     * and the friend button. The vibrant swatch colours the send button, the tab indicator and the
     * about text, and the dark muted swatch colours testlayout and the tab strip. Each missing
     * swatch falls back to a theme or resource colour.
     */
    public void adjustColors(PPalette palette) {

        this.palette=palette;
        CardView view=(CardView)findViewById(R.id.aboutcardview);
        TypeWriter writer=(TypeWriter)findViewById(R.id.about);

        final FloatingActionButton   ab = (FloatingActionButton) findViewById(R.id.absend);
        FloatingActionButton   fr= (FloatingActionButton) findViewById(R.id.btnfriend);
        CollapsingToolbarLayout ct= (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        View testlayout= findViewById(R.id.testlayout);
        final TextView about2= (TextView) findViewById(R.id.about2);


        View comm=findViewById(R.id.commheader);
        View stats=findViewById(R.id.statsheader);


        PPalette.Swatch light = palette.getLightMutedSwatch();
        if(light!=null)
        stats.setBackgroundDrawable(new ColorDrawable(light.getRgb()));
        else
            stats.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.blockbright)));

        PPalette.Swatch muted = palette.getMutedSwatch();
        if(muted!=null)
        comm.setBackgroundDrawable(new ColorDrawable(muted.getRgb()));
        else
            comm.setBackgroundDrawable(new ColorDrawable(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),0.8f)));


        PagerTabStrip tabStrip=(PagerTabStrip) findViewById(R.id.pager_header);
        tabStrip.setTextColor(0xffffffff);

        // The gallery pages receive the same palette, so their colours match the header.
        adapter.adjustColors(palette);
        PPalette.Swatch swatch = palette.getVibrantSwatch();
        if (swatch !=null) {
            ab.setBackgroundTintList(ColorStateList.valueOf(swatch.getRgb()));
            tabStrip.setTabIndicatorColor(ColorUtils.darker(swatch.getRgb(),1.15f));
           about2.setTextColor(ColorUtils.darker(swatch.getRgb(),1.15f));

        }else
        {

            ab.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),0.88f)));
            tabStrip.setTabIndicatorColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),1.2f));
            about2.setTextColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),1.2f));
        }
        // Placed among the colour changes so the friend button is re-enabled and its icon
        // refreshed each time a palette arrives.
        updateFriendButton();
        swatch = palette.getMutedSwatch();
        if (swatch !=null) {
            ct.setBackgroundColor(swatch.getRgb());
            fr.setBackgroundTintList(ColorStateList.valueOf(swatch.getRgb()));
            ct.setContentScrimColor(swatch.getRgb());

        }else {
            ct.setBackgroundColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
            ct.setContentScrimColor(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()));
            fr.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()),0.88f)));
        }

        swatch = palette.getDarkMutedSwatch();
        if (swatch !=null) {
            testlayout.setBackgroundDrawable(new ColorDrawable(swatch.getRgb()));
            tabStrip.setBackgroundDrawable(new ColorDrawable(swatch.getRgb()));

        }
        else {
            testlayout.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.block)));
            tabStrip.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.block)));

        }

        // Must come after the palette field is set, because updateStatusBar reads that field and
        // not the parameter.
        updateStatusBar();

    }

    /**
     * This view has no swipe layout of its own: the getter always returns null and the setter
     * ignores its argument.
     */
    @Override
    public SwipeRefreshLayout getSwipeLayout() {
        return null;
    }

    @Override
    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {

    }

    public PPalette getPalette() {
        return palette;
    }

    /**
     * Uses the muted swatch, or else the light muted one, darkened by factor 0.85 as the status
     * bar colour. If neither swatch exists, the palette is null or the view is not on screen,
     * control reaches the default setStatusBarColor(). The early returns keep the default call
     * from overwriting a swatch colour.
     */
    public void updateStatusBar() {
        if(this.palette==null||!this.isShown())
        {


        }else
        {

            PPalette.Swatch sw = null;
            sw = palette.getMutedSwatch();
            PPalette.Swatch swlight = palette.getLightMutedSwatch();
            if (sw != null) {
                DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(sw.getRgb(), 0.85f));

                return;
            }
            if (swlight != null) {
                DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swlight.getRgb(), 0.85f));
                return;
            }

        }

        DataModule.getInstance().getMainActivity().setStatusBarColor();
    }

    /**
     * Dispatches on the kind of finished task. The ImageLoaded check does not return, so the
     * checks below it still run. Any exception, including a null user or a missing view, ends in
     * the invalid-request toast.
     */
    @Override
    public void asyncCallback(final AsyncTask task) {
        try {


            if (task instanceof ImageLoaded) {
                // Palette generation runs in the background, and the listener turns the result
                // into a PPalette before adjustColors repaints with it.
                Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        PPalette ppal = PPalette.createFromPalette(getContext(), palette, 1);
                        adjustColors(ppal);
                    }

                };

                Bitmap bit = getPaletteBitmap();

                // A null or recycled bitmap has no pixels to read, so the colours stay unchanged
                // in that case.
                if(bit!=null&&!bit.isRecycled())
                Palette.from(bit).generate(paletteListener);
            }
            if(task instanceof AddIgnoreAT)
            {
                // After the ignore task finishes, the profile is left by triggering the activity's
                // back navigation.
                DataModule.getInstance().getMainActivity().onBackPressed();

                return;
            }
            if(task instanceof AddFriendAT||task instanceof RemoveFriendAT)
            {
                // Reloads the detail data so the screen reflects the new friendship, and
                // re-enables the friend button. Unlike the other loads, this one uses plain
                // execute().
                LoadDetailDataForUser task1 = new LoadDetailDataForUser(DataModule.getInstance().getMainActivity(),this, DataModule.getInstance().getUserHelperUser(getContext(),getDetailUserId()), 2);
                task1.execute();
                updateFriendButton();


                return;
            }

            // Once the single user is loaded, the title is set and the detail load is started on
            // the thread pool. Its own callback then fills the statistics.
            if (task instanceof LoadSingleUserAT) {
                try {
                    DataModule.getInstance().getUserHelperUser(getContext(), getDetailUserId());
                    setTitle();

                    // we load more stuff...
                    LoadDetailDataForUser task1 = new LoadDetailDataForUser(DataModule.getInstance().getMainActivity(),this, DataModule.getInstance().getUserHelperUser(getContext(),getDetailUserId()), 2);
                    if(Build.VERSION.SDK_INT >= 11) {
                        task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
                    } else task1.execute(new Void[]{null});

                    TextView view=((TextView)findViewById(R.id.moneyEditText));
                }catch(Exception e)
                {
                    // A failure in this branch is handled here with the invalid-request text, so
                    // the outer catch does not also run.
                    Toast.makeText(getContext(), TU.acc().text(R.string.invalidrequest),0);

                }

            }else if(task instanceof LoadDetailDataForUser)
            {
                // Fills the page from the refreshed UserData: about text, header image, latest
                // tip, gold section, last activity, quit date, town and counters.
                UserData ud = DataModule.getInstance().getUserHelperUser(getContext(), getDetailUserId());

                TextView about2= ((TextView)findViewById(R.id.about2));
                // An empty or null about text is replaced by the welcome string followed by "...".
                about2.setText((ud.getAboutText()!=null&&ud.getAboutText().length()>0)?ud.getAboutText():TU.acc().text(R.string.willkommenaufpinnwand)+"...");

                loadImage();

                setTipVisibility();

                TextView twGold=(TextView)findViewById(R.id.twGold);
                TextView twGoldThank=(TextView)findViewById(R.id.twGoldThank);
                // The typeface is created from the Nawabiat.ttf asset on each detail callback.
                Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Nawabiat.ttf");
                twGold.setTypeface(font,Typeface.BOLD);
                twGold.setTextSize(46);
                twGoldThank.setTypeface(null,Typeface.BOLD_ITALIC);

                // The gold layout and the gold button are shown only for pro users.
                if(ud.isPro())
                    findViewById(R.id.goldlayout).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.goldlayout).setVisibility(View.GONE);

                FloatingActionButton   ab=  (FloatingActionButton) findViewById(R.id.gold);
                if(ud.isPro())
                {
                    setFloatingActionButtonVisibility2(ab,View.VISIBLE);
                    Utils.setUpGoldFloatingActionButton(this, ab,getContext());
                }else
                {
                    setFloatingActionButtonVisibility2(ab,View.GONE);
                }

                statslayout.setVisibility(View.VISIBLE);

                // Shows the user's date and colours it by how recent it is.
                setUserTime(twonline,ud);

                // The quit-date label and value are shown only when a date exists, and are
                // formatted with Evaluator's date format.
                if(ud.getCigDate()!=null)
                {
                    labelnichtraucher.setVisibility(View.VISIBLE);
                    twnichtraucher.setVisibility(View.VISIBLE);

                    twnichtraucher.setText(Evaluator.df().format(ud.getCigDate()));
                }else
                {
                    labelnichtraucher.setVisibility(View.GONE);
                    twnichtraucher.setVisibility(View.GONE);

                }

                // getTown must not return null here; an empty town hides both the label and the
                // value.
                twwohnort.setText(ud.getTown());

                if(ud.getTown().length()<=0)
                {
                    labelwohnort.setVisibility(View.GONE);
                    twwohnort.setVisibility(View.GONE);

                }else
                {
                    labelwohnort.setVisibility(View.VISIBLE);
                    twwohnort.setVisibility(View.VISIBLE);

                }

                // The counts are turned into text by concatenating them with an empty string.
                twcomments.setText(""+ud.getScommentCount());
                twtipps.setText(""+ud.getStipCount());


            }



        }catch(Exception e)
        {
            Toast.makeText(getContext(), TU.acc().text(R.string.invalidrequest),1);

        }
    }

    /**
     * Formats the user's creation date into the view. The text turns green when that time is less
     * than one hour (3,600,000 ms) before now, for example 30 minutes, and red otherwise, for
     * example 2 hours. A null user or date leaves the view untouched.
     */
    private void setUserTime(TextView valueActive, UserData ud) {
        if(ud!=null&&ud.getErstellDatum()!=null) {
            valueActive.setText(Evaluator.df().format(ud.getErstellDatum()));

            long ts = ud.getErstellDatum().getTime();
            Date date = new Date();
            // green if within the last hour
            if (date.getTime() - ts < 1000 * 60 * 60) {
                valueActive.setTextColor(getResources().getColor(R.color.darkGreen));
            } else
                valueActive.setTextColor(getResources().getColor(R.color.red));
        }
    }

    private void animateUserInfo()
    {
    }
    @Override
    public void deactivate() {

    }
    /**
     * Only a logged-in user can ignore someone; otherwise a dialog is shown instead. The id is
     * parsed to int for the task, and when the task reports back, asyncCallback navigates back.
     */
    public void ignoreUser() {
        UserData ud = DataModule.getInstance().getUserHelperUser(getContext(), getDetailUserId());

        if(!DataModule.getInstance().getUser().isLoggedIn())
        {
            Utils.showNoValidUserDlg(getContext());
        }else
        {

        AddIgnoreAT task = new AddIgnoreAT(DataModule.getInstance().getMainActivity(), this,
                Integer.parseInt(ud.getId()), -1, ud.getName());
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else task.execute(new Void[]{null});
    }
    }


    /**
     * Same login check and id parsing as ignoreUser. When AddFriendAT reports back, the detail
     * data is reloaded and the friend button is updated.
     */
    public void addUser() {
        UserData ud = DataModule.getInstance().getUserHelperUser(getContext(), getDetailUserId());

        if(!DataModule.getInstance().getUser().isLoggedIn())
        {
            Utils.showNoValidUserDlg(getContext());
        }else
        {

        AddFriendAT task = new AddFriendAT(DataModule.getInstance().getMainActivity(), this,
                Integer.parseInt(ud.getId()), -1, ud.getName());
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else task.execute(new Void[]{null});
    }
    }

    /**
     * Mirror of addUser with RemoveFriendAT; its callback follows the same reload-and-update path.
     */
    public void removeUser() {
        UserData ud = DataModule.getInstance().getUserHelperUser(getContext(), getDetailUserId());

        if(!DataModule.getInstance().getUser().isLoggedIn())
        {
            Utils.showNoValidUserDlg(getContext());
        }else
        {

        RemoveFriendAT task = new RemoveFriendAT(DataModule.getInstance().getMainActivity(), this,
                Integer.parseInt(ud.getId()), -1, ud.getName());
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        } else task.execute(new Void[]{null});
    }
    }
    /**
     * Packs a tip's fields into a bundle, with the rating taken from the given bar. The bundle is
     * stored as the current tip bundle and the detail fragment is opened. The context must be a
     * MainActivity, or the cast throws.
     */
    public void showDetails(TipData tip, View cw,RatingBar bar,int pos,int scrollMode) {
        Bundle b = new Bundle();

        // The tip's user id becomes the string key for the user cache, and the cached entry takes
        // the tip's user name.
        UserData d=DataModule.getInstance().getUserHelperUser(getContext(),tip.userid+"");
        d.setName(tip.userName);


        b.putString("userid", tip.userid + "");
        b.putString("usertyp", tip.usertype + "");
        b.putString("singleName", tip.singleName);
        b.putString("name", tip.userName);
        b.putString("metadata", tip.getMetadata());

        b.putFloat("val", bar.getRating());

        b.putLong("date", tip.getDate().getTime());
        b.putString("text", tip.content);
        b.putString("bew", "");
        b.putString("id", tip.key);
        b.putString("commentcount", tip.commentcount+"");
        b.putString("version", tip.version);
        b.putInt("scrollMode", scrollMode);


        DataModule.getInstance().setCurrentTipBundle(b);


        ((MainActivity) this.getContext()).switchToFragmentDetail(b,this);
    }


    /**
     * Builds the same bundle keys as showDetails, but from the user's latest tip, with the rating
     * from the tip and scrollMode fixed at 1. It needs a latest tip, which is also the only case
     * in which setTipVisibility shows the comment container.
     */
    public void onCommProfileClicked() {
        UserData d=DataModule.getInstance().getUserHelperUser(getContext(),getDetailUserId());
        TipData tip = d.getLatestTip();

        Bundle b = new Bundle();
        b.putString("userid", tip.userid + "");
        b.putString("usertyp", tip.usertype + "");
        b.putString("singleName", tip.singleName);
        b.putString("name", tip.userName);
        b.putString("metadata", tip.getMetadata());

        b.putFloat("val", (float)tip.getBewertung());

        b.putLong("date", tip.getDate().getTime());
        b.putString("text", tip.content);
        b.putString("bew", "");
        b.putString("id", tip.key);
        b.putString("commentcount", tip.commentcount+"");
        b.putString("version", tip.version);
        b.putInt("scrollMode", 1);


        DataModule.getInstance().setCurrentTipBundle(b);
        ((MainActivity) this.getContext()).switchToFragmentDetail(b,this);
    }

}
