/*
 * Action bar for the tip detail screen: a back button and a settings button that opens a
 * single-choice dialog of actions on the current tip. refreshButtons and setTipIsFav record the
 * rated, gold, favourite and friend flags, and each settings click rebuilds the dialog list from
 * those flags, so they should be set before the menu is opened. Chosen actions read the current
 * tip from DataModule's current tip bundle and from the Detail view that MainActivity reports as
 * current, or start AddIgnoreAT, AddFriendAT or the rate dialog with this control as the callback.
 * asyncCallback reacts to finished RateTipAT and AddIgnoreAT tasks by reloading the Detail or
 * switching to view 6 and refreshing it.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.at.AddFriendAT;
import org.lanririx.breathe.at.AddIgnoreAT;
import org.lanririx.breathe.at.RateTipAT;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.DialogMaker;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

public class ActionBarTipDetailControl extends TableLayout implements FlippableView {

    EditText suchtext;
    Button search;
    Button distance;
    Button settings;
    ListView list;
    boolean showOnlyActive, showIneed, showIoffer;
    /**
     * Set from the rated argument in refreshButtons and set to true by rate(); while true, the
     * rate entry is left out of the settings menu.
     */
    private boolean mRated = false;
    /**
     * True only when DataModule.version is 0 and the passed name contains "gold" in any letter
     * case; it adds the gold entry at the top of the menu.
     */
    private boolean mHasGold = false;
    /**
     * Chooses between the add-favourite and remove-favourite entries; addFav and removeFav flip
     * it, so the next menu offers the opposite action.
     */
    private boolean mIsFav = false;
    /**
     * True when the parsed tip id is a key of DataModule's friend map; while true, the add-friend
     * entry is omitted.
     */
    private boolean mFriend = false;

    @Override
    public void deactivate() {
    }

    @Override
    public void setTitle() {
        // Clears the activity title to an empty string while this bar is shown.
        DataModule.getInstance().getMainActivity().setMyTitle("");
    }

    public ActionBarTipDetailControl(Context ctx) {
        super(ctx);
        // turn off any caching for this view
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    public ActionBarTipDetailControl(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // turn off any caching for this view
        this.setDrawingCacheEnabled(false);
        this.setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Records the flags that shape the next settings menu. rated counts as rated only when it is
     * exactly "1"; any other value, such as "0", clears mRated, and a null rated throws. tipid
     * must parse as an int or a NumberFormatException is thrown; for example, "42" is looked up as
     * Integer 42 in the friend map.
     */
    public void refreshButtons(String cnt, String rated, String tipid, String name) {
        if (rated.equals("1")) {
            mRated = true;
        } else
            mRated = false;

        // Gold is offered only when the version is 0; for any other version the flag is forced to
        // false. Example: version 0 and name "Gold Member" lowercases to "gold member", which
        // contains "gold", so mHasGold becomes true.
        if (DataModule.version == 0) {
            if (name.toLowerCase().contains("gold")) {
                mHasGold = true;
            } else
                mHasGold = false;
        } else
            mHasGold = false;

        mFriend = DataModule.getInstance().getFriendMap().containsKey(Integer.parseInt(tipid));

    }

    /**
     * Keeps the favourite state in step with the caller; it decides which favourite entry the next
     * settings menu shows.
     */
    public void setTipIsFav(boolean fav) {
        mIsFav = fav;
    }

    /**
     * Inflates actionbartipdetailcontrol with this view as the parent, so back, detailsettings and
     * the action buttons become children reachable through findViewById.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.actionbartipdetailcontrol, this);
    }

    /**
     * Both enabled and clickable are cleared on detailsettings, so the settings menu cannot be
     * opened until enableButton runs.
     */
    public void disableButton() {
        findViewById(R.id.detailsettings).setEnabled(false);
        findViewById(R.id.detailsettings).setClickable(false);
    }

    public void enableButton() {
        findViewById(R.id.detailsettings).setEnabled(true);
        findViewById(R.id.detailsettings).setClickable(true);
    }

    @Override
    public void onFinishInflate() {
        // The listeners below need the inflated children, which exist once inflation has finished.
        init();
        View btn = findViewById(R.id.back);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when hosted in MainActivity. A previous view of 9, 11 or 12 leads to
                // view 6; any other previous view is passed to switchToTipView, so a previous view
                // of 3 calls switchToTipView(3).
                if (getContext() instanceof MainActivity) {
                    int view = ((MainActivity) getContext()).getPreviousView();
                    if (view == 9)
                        ((MainActivity) getContext()).switchToView(6);
                    else if (view == 12 || view == 11)
                        ((MainActivity) getContext()).switchToView(6);
                    else
                        ((MainActivity) getContext())
                                .switchToTipView(((MainActivity) getContext())
                                        .getPreviousView());
                }
            }
        });

        View newSettings = findViewById(R.id.detailsettings);
        newSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The list is rebuilt on every click, so it reflects the current flags and the
                // current tip's name.
                ArrayList<Item> items = new ArrayList<Item>();
                final Bundle bundle = DataModule.getInstance().getCurrentTipBundle();
                // singleName replaces the _user_ placeholder in the ignore and add-friend labels.
                String singleName = bundle.getString("tip.singleName");
                SelectionData gogold = new SelectionData(TU.acc().text(R.string.listgetgold),
                        R.drawable.gold);
                SelectionData listbewerten = new SelectionData(TU.acc().text(R.string.listbewerten),
                        R.drawable.rate);

                SelectionData listdoignore =
                        new SelectionData(TU.acc().text(R.string.listdoignore)
                                .replace("_user_", singleName), R.drawable.delfav);

                SelectionData listaddfav = new SelectionData(TU.acc().text(R.string.listaddfav),
                        R.drawable.fav);
                SelectionData listremovefav = new SelectionData(TU.acc()
                        .text(R.string.listremovefav), R.drawable.delfav);

                SelectionData listshare = new SelectionData(TU.acc().text(R.string.listsharebeitrag),
                        R.drawable.share);

                SelectionData listaddfriend = new SelectionData(TU.acc()
                        .text(R.string.listaddfriend).replace("_user_", singleName),
                        R.drawable.friend);

                // Entry order is: gold if allowed, rate if not yet rated, one favourite entry,
                // private message, share, add friend if not a friend, then ignore. Example: not
                // rated, not a favourite, already a friend and no gold gives rate, add favourite,
                // private message, share, ignore.
                if (mHasGold) {
                    items.add(gogold);
                }

                if (!mRated) {
                    items.add(listbewerten);
                }

                if (mIsFav) {
                    items.add(listremovefav);
                } else {
                    items.add(listaddfav);
                }
                items.add(new SelectionData(TU.acc().text(R.string.privatdetail), R.drawable.msgsmall));
                items.add(listshare);
                if (!mFriend)
                    items.add(listaddfriend);

                items.add(listdoignore);


                final SelectionAdapter adapter = new SelectionAdapter(getContext(), items);
                final CDSingleChoiceDialog dia = DialogMaker.createSingleChoiceDialog(
                        getContext(), adapter,
                        TU.acc().text(R.string.beitragsettings));

                // A selection is identified by comparing its label text, not its position, because
                // the list length changes with the flags.
                dia.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long arg3) {

                        SelectionData item = (SelectionData) dia.getList()
                                .getItemAtPosition(pos);
                        // Gold needs no login. Rating, favourites, add friend, private message and
                        // ignore each show the no-valid-user dialog instead when the user is not
                        // logged in.
                        if (item.getDistance().equals(TU.acc().text(R.string.listgetgold))) {
                            showGold();
                        } else if (item.getDistance().equals(TU.acc().text(R.string.listbewerten))) {
                            if (!DataModule.getInstance().getUser().isLoggedIn()) {
                                Utils.showNoValidUserDlg(getContext());
                            } else {
                                rate();
                            }
                        } else if (item.getDistance().equals(TU.acc().text(R.string.listaddfav))) {
                            if (!DataModule.getInstance().getUser().isLoggedIn()) {
                                Utils.showNoValidUserDlg(getContext());
                            } else {
                                addFav(null);
                            }
                        } else if (item.getDistance().equals(TU.acc().text(R.string.listremovefav))) {
                            if (!DataModule.getInstance().getUser().isLoggedIn()) {
                                Utils.showNoValidUserDlg(getContext());
                            } else {
                                removeFav(null);
                            }
                        } else if (item.getDistance().equals(TU.acc().text(R.string.listsharebeitrag))) {
                            share();
                        } else if (item.getDistance().contains(TU.acc().text(R.string.listaddfriendcontains))) {
                            if (!DataModule.getInstance().getUser().isLoggedIn()) {
                                Utils.showNoValidUserDlg(getContext());
                            } else {
                                toFriendList();
                            }
                        } else if (item.getDistance().contains(TU.acc().text(R.string.privatdetail))) {
                            if (!DataModule.getInstance().getUser().isLoggedIn()) {
                                Utils.showNoValidUserDlg(getContext());
                            } else {
                                // The tip's usertyp and userid are parsed before switching to view
                                // 11, so a missing or non-numeric value throws out of the click
                                // handler before the switch happens.
                                Bundle e = DataModule.getInstance().getCurrentTipBundle();
                                String singleName = e.getString("tip.singleName");
                                int usertype = Integer.parseInt(e
                                        .getString("tip.usertyp"));
                                int userid = Integer.parseInt(e
                                        .getString("tip.userid"));
                                ((MainActivity) getContext()).switchToView(11);


                            }
                        } else {
                            // Any label not matched above falls through to ignore, which is the
                            // one entry added to every menu.
                            if (!DataModule.getInstance().getUser().isLoggedIn()) {
                                Utils.showNoValidUserDlg(getContext());
                            } else {
                                toIgnoreList();
                            }
                        }

                        // The dialog closes after every selection, including when the login dialog
                        // was shown instead of the action.
                        dia.close();
                    }
                });

                // setCancelable(true) lets the user dismiss the menu without choosing an entry.
                dia.show();
                dia.setCancelable(true);
            }
        });
    }

    @Override
    public void doAnim() {
    }

    @Override
    public void init() {
        getContext().getSharedPreferences("WutPreferences", 0);
    }

    @Override
    public void asyncCallback(AsyncTask task) {
        // After a rating task, the current view is cast to Detail and reloaded; the cast fails if
        // another view has become current in the meantime.
        if (task instanceof RateTipAT) {
            // load
            MainActivity a = (MainActivity) getContext();
            Detail d = (Detail) a.getCurrentView();
            d.load();
        }
        // After the ignore task, the screen switches to view 6, and only after that switch is
        // getCurrentView cast to TipNewest and refreshed.
        if (task instanceof AddIgnoreAT) {
            MainActivity a = (MainActivity) getContext();
            Detail currentView = (Detail) a.getCurrentView();
            a.switchToView(6);
            TipNewest t = (TipNewest) a.getCurrentView();
            t.refresh();
        }
    }

    @Override
    public void activate() {
        // Every per-action button in this layout is hidden, so tip actions are reached only
        // through the settings menu.
        Button fav = (Button) findViewById(R.id.btnFavourites);
        Button favRemove = (Button) findViewById(R.id.btnFavouritesRemove);
        Button rate = (Button) findViewById(R.id.btnRate);
        View back = findViewById(R.id.back);
        Button gold = (Button) findViewById(R.id.btnGold);
        Button share = (Button) findViewById(R.id.btnShareOther);
        View removeFavs = findViewById(R.id.btnIgnore);

        removeFavs.setVisibility(View.GONE);
        fav.setVisibility(View.GONE);
        favRemove.setVisibility(View.GONE);
        rate.setVisibility(View.GONE);
        gold.setVisibility(View.GONE);
        share.setVisibility(View.GONE);

    }

    /**
     * Each getter looks the button up again on every call rather than caching it.
     */
    public Button getButtonFav() {
        return (Button) findViewById(R.id.btnFavourites);
    }

    public Button getButtonRemoveFav() {
        return (Button) findViewById(R.id.btnFavouritesRemove);
    }

    public Button getButtonRate() {
        return (Button) findViewById(R.id.btnRate);
    }

    /**
     * Appends a fixed package name to MainActivity's market URL and opens it with an ACTION_VIEW
     * intent started from the hosting activity.
     */
    private void showGold() {
        MainActivity act = (MainActivity) getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(DataModule.getInstance().getMainActivity().getMarketURL()
                + "org.selrador.breathe.pro"));
        act.startActivity(intent);
    }

    /**
     * Reads the name, usertyp and userid from the current tip bundle and starts AddIgnoreAT with
     * this control as its callback target, which asyncCallback handles. A missing or non-numeric
     * id is caught, and nothing is started.
     */
    private void toIgnoreList() {
        try {
            Bundle e = DataModule.getInstance().getCurrentTipBundle();
            String singleName = e.getString("tip.singleName");
            int usertype = Integer.parseInt(e.getString("tip.usertyp"));
            int userid = Integer.parseInt(e.getString("tip.userid"));
            new AddIgnoreAT(DataModule.getInstance().getMainActivity(), this, userid, usertype,
                    singleName).execute();

        } catch (Exception ex) {
        }
    }

    /**
     * Same bundle reads as toIgnoreList, but it starts AddFriendAT; any exception, such as a
     * non-numeric userid, is caught and the task is not started.
     */
    private void toFriendList() {
        try {
            Bundle e = DataModule.getInstance().getCurrentTipBundle();
            String singleName = e.getString("tip.singleName");
            int usertype = Integer.parseInt(e.getString("tip.usertyp"));
            int userid = Integer.parseInt(e.getString("tip.userid"));
            new AddFriendAT(DataModule.getInstance().getMainActivity(),
                    this, userid, usertype, singleName)
                    .execute();
        } catch (Exception e) {
            // nothing todo
        }
    }

    /**
     * Builds a TipData from the current Detail's text in bew, the rating of bar and the tip id,
     * then hands it to the rate dialog with this control as the callback. mRated is set as soon as
     * showRateTipDlg returns, before any rating task completes.
     */
    private void rate() {

        MainActivity a = (MainActivity) getContext();
        Detail d = (Detail) a.getCurrentView();
        TipData t = new TipData();
        t.strRating = d.bew.getText().toString();

        t.dd = d.bar.getRating();
        t.index = d.getTipid();

        Utils.showRateTipDlg(a, t, this);
        mRated = true;
    }

    /**
     * Delegates to the current Detail view and sets mIsFav to false, so the next menu offers add
     * instead; callers here pass null for the button.
     */
    private void removeFav(Button favRemove) {
        if (getContext() instanceof MainActivity) {
            MainActivity a = (MainActivity) getContext();
            ((Detail) a.getCurrentView()).removeFav();
            mIsFav = false;
        }
    }

    /**
     * Delegates to the current Detail view and sets mIsFav to true, so the next menu offers remove
     * instead.
     */
    private void addFav(Button favRemove) {
        if (getContext() instanceof MainActivity) {
            MainActivity a = (MainActivity) getContext();
            ((Detail) a.getCurrentView()).addToFav();
            mIsFav = true;
        }
    }

    /**
     * Copies the current Detail's name and text into a TipData, then opens a second single-choice
     * dialog whose entries are dispatched by label text, as in the settings menu.
     */
    private void share() {
        if (getContext() instanceof MainActivity) {
            final MainActivity activity = (MainActivity) getContext();
            ArrayList<Item> items = new ArrayList<Item>();
            Detail detail = (Detail) activity.getCurrentView();
            final TipData t = new TipData();
            t.setUserName(detail.currentName);
            t.setContent(detail.currentText);

            if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
            }

            // Only two entries are added here: community and other.
            items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
            items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));

            final SelectionAdapter adapter = new SelectionAdapter(getContext(), items);
            final CDSingleChoiceDialog dia = DialogMaker.createSingleChoiceDialog(
                    getContext(), adapter, TU.acc().text(R.string.status_teilen));

            dia.getList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int pos, long arg3) {

                    SelectionData item = (SelectionData) dia.getList()
                            .getItemAtPosition(pos);
                    if (item.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
                        Utils.shareFacebookTipp(t, activity);
                    } else if (item.getDistance().equals(
                            TU.acc().text(R.string.twittertweet))) {
                        Utils.shareTwitterTipp(t, activity);
                    } else if (item.getDistance().equals(
                            TU.acc().text(R.string.andere))) {
                        // The other option passes a status string built from the TipData, not the
                        // TipData itself.
                        Utils.showShareOtherButFacebookInfoBefore(Utils.createStatusString(t),
                                activity);
                    } else if (item.getDistance().equals(
                            TU.acc().text(R.string.community))) {
                        Utils.shareOtherCommunityTipp(t, activity);
                    }

                    dia.close();
                }
            });

            dia.show();
            dia.setCancelable(true);
        }
    }

}
