/*
 * Shows one challenge and its comment list as a view, and controls buttons and a send bar that
 * live on a separate previous page (prevView). activate() attaches a ChallengesAdapter to the
 * RecyclerView over DataModule's shared list, then updateChallenge() → updateList() starts a
 * ChallengesCommentAsyncTask unless updateRunning is set. Finished tasks come back through
 * asyncCallback, which refreshes the list and sets button visibility from entry 0 of that list.
 * When a header image arrives, it also extracts a palette to recolor the buttons, scroll thumb and
 * status bar. State is shared through DataModule, the "WutPreferences" SharedPreferences and the
 * data Bundle. prevView must be set before onFinishInflate, adjustColors or asyncCallback run,
 * because each casts it to View and looks up buttons in it.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.lanririx.breathe.ChallengesCommentAsyncTask;
import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.AddChallengeAT;
import org.lanririx.breathe.at.CreateChallengeCommentAT;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.MyRefreshableView;
import org.lanririx.breathe.at.UpdateChallengeStatusAT;
import org.lanririx.breathe.data.Challenge;
import org.lanririx.breathe.data.ChallengesAdapter;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;
import org.lanririx.breathe.widget.ChallengePageAdapter;

public class NewChallengeDetail extends LinearLayout implements FlippableView, SwipeRefreshLayout.OnRefreshListener, MyRefreshableView {
    /**
     * Last palette passed to adjustColors; while it is null, updateStatusBar uses the activity's
     * default status bar color.
     */
    private PPalette palette;

    /**
     * Leaves prevView, data and pageAdapter null, so prevView must be supplied through setPrevView
     * before any method that reads the buttons on it.
     */
    public NewChallengeDetail(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Receives the asynchronously generated Palette, wraps it as a PPalette and applies it through
     * adjustColors.
     */
    Palette.PaletteAsyncListener paletteListener = new Palette.PaletteAsyncListener() {

        @Override
        public void onGenerated(Palette paramPalette) {
            adjustColors(PPalette.createFromPalette( getContext(), paramPalette, 0));
        }

    };

    /**
     * Expects the header ImageView inside the double header to hold a BitmapDrawable, because the
     * drawable is cast to one before its bitmap is read.
     */
    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView)v.findViewById(R.id.header);
        return ((BitmapDrawable) iv1.getDrawable()).getBitmap();
    }

    /**
     * Each swatch drives one group of widgets and has its own fallback. Vibrant colors the message
     * button, muted colors the scroll thumb and popup, and light muted, darkened by 0.85, colors
     * the fav and remove buttons. Without light muted, those two fall back to green and red
     * respectively.
     */
    public void adjustColors(PPalette palette) {
        FloatingActionButton abrotate = (FloatingActionButton) ((View)prevView).findViewById(R.id.btnfav);
        FloatingActionButton abremovechall = (FloatingActionButton) ((View)prevView).findViewById(R.id.btnremovechall);
        FloatingActionButton abprefs = (FloatingActionButton) ((View)prevView).findViewById(R.id.msg);
        BottomBarSendControl bottomar = (BottomBarSendControl) ((View)prevView).findViewById(R.id.bbarsend);
        FastScrollRecyclerView recyclerView = (FastScrollRecyclerView) findViewById(R.id.healthListView);

        // The send bar gets the whole palette and makes its own color choices.
        bottomar.adjustColors(palette);

        PPalette.Swatch swatch2 = palette.getVibrantSwatch();
        if (swatch2 != null) {
            abprefs.setBackgroundTintList(ColorStateList.valueOf(swatch2.getRgb()));
        } else {
            // The fallback is the app's dark color darkened by a factor of 0.88.
            abprefs.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88f)));
        }

        PPalette.Swatch swatch3 = palette.getMutedSwatch(); // muted
        if (swatch3 != null) {
            recyclerView.setThumbColor(swatch3.getRgb());
            recyclerView.setPopupBgColor(swatch3.getRgb());
        } else {
            recyclerView.setThumbColor(getResources().getColor(R.color.gray));
            recyclerView.setPopupBgColor(getResources().getColor(R.color.gray));
        }

        PPalette.Swatch swatch5 = palette.getLightMutedSwatch(); // hell muted
        if(swatch5!=null) {
            // Both buttons share one darkened tint, so they always match when this swatch exists.
            abremovechall.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(swatch5.getRgb(), 0.85f)));
            abrotate.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.darker(swatch5.getRgb(), 0.85f)));
        } else {
            abrotate.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.abgreen)));
            abremovechall.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red_BASE)));
        }
        // The palette is stored before updateStatusBar runs, so the status bar reads this palette
        // and not the previous one.
        this.palette=palette;
        updateStatusBar();
    }

    /**
     * Priority order: muted, then light muted, each darkened by 0.85. If neither swatch exists, or
     * no palette has been set yet, the activity's default status bar color is used.
     */
    public void updateStatusBar() {
        if(palette!=null) {
            PPalette.Swatch swatch4 = palette.getMutedSwatch();
            PPalette.Swatch swatch3 = palette.getLightMutedSwatch();
            if (swatch4 != null) {
                DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch4.getRgb(), 0.85f));
            } else {
                if (swatch3 != null) {
                    DataModule.getInstance().getMainActivity().setStatusBarColor(ColorUtils.darker(swatch3.getRgb(), 0.85f));
                } else {
                    DataModule.getInstance().getMainActivity().setStatusBarColor();
                }
            }
        }  else
            DataModule.getInstance().getMainActivity().setStatusBarColor();
    }

    public boolean isbUpdateList() {
        return bUpdateList;
    }

    /**
     * Marks that the list must be reloaded the next time checkAndUpdateList is called.
     */
    public void setbUpdateList(boolean bUpdateList) {
        this.bUpdateList = bUpdateList;
    }

    /**
     * The flag is cleared right after updateChallenge returns, even though that call only starts a
     * task. If an update is already running, no task starts, yet the flag is still cleared.
     */
    public void checkAndUpdateList() {
        if(bUpdateList) {
            updateChallenge();
            bUpdateList=false;
        }
    }


    /**
     * Sets the app bar's height, not its width, to a third of the display height using integer
     * division. For example, 1920 gives 640 and 1000 gives 333.
     */
    public void setAppBarWidth() {
        View v = findViewById(R.id.appbar);
        if(v != null)
            v.getLayoutParams().height = DataModule.getInstance().getDiplayHeight()/3;
    }

    /**
     * The app bar height is recomputed on every configuration change, such as a rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setAppBarWidth();
    }

    /**
     * Inflates the layout into this view, so the inflated children become its children. Then it
     * shows the send bar only when the stored send mode is 0, and wires the filter icon to
     * showFilter.
     */
    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.challengedetailnew, this);

        // Mode 0 keeps the send bar visible, and any other value hides it. The default comes from
        // DataModule when no preference is stored.
        SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);
        int mode = settings.getInt("sendmode",
                DataModule.getInstance().getDefaultSendMode());

        if (mode == 0) {
            findViewById(R.id.bbarsend).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.bbarsend).setVisibility(GONE);
        }

        ImageView filter = (ImageView)findViewById(R.id.filter);
        findViewById(R.id.filterlayout).setVisibility(VISIBLE);
        filter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });

    }

    /**
     * The dialog is built before the emptiness check, so with an empty list it is created but
     * never shown. Settings are stored per challenge id, for example "challenge_notify_42" for id
     * 42. Status messages default to true and notifications to false.
     */
    private void showFilter() {
        DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setGravity(Gravity.TOP)
                .setPadding(0,50,0,25)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(R.layout.challengefilter))
                .setContentBackgroundResource(R.color.defaultwindowbackground)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {

                    }
                })
                .setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();

        SharedPreferences prefs = getContext().getSharedPreferences("WutPreferences", 0);

        // The first entry of the shared list is used as the challenge itself. While the list is
        // still empty, no filter dialog is shown.
        if (DataModule.getInstance().getListedChallengesCommentsAdapter().size() == 0) {
            return;
        }
        Challenge base = DataModule.getInstance().getListedChallengesCommentsAdapter().get(0);

        // The checkboxes belong to the dialog's content holder, so they are looked up on the
        // dialog and not on this view.
        CheckBox cbStatusmeldungen = (CheckBox)dialog.findViewById(R.id.cbStatusmeldungen);
        cbStatusmeldungen.setChecked(prefs.getBoolean("challenge_statusmeldungen_"+base.id, true));

        CheckBox cbNotifyChallenge = (CheckBox) dialog.findViewById(R.id.cbNotifyChallenge);
        cbNotifyChallenge.setChecked(prefs.getBoolean("challenge_notify_"+base.id, false));

        Button save = (Button)dialog.findViewById(R.id.save);

        save.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences.Editor edit = prefs.edit();
                        // Reads the checkbox states at click time, so every toggle made since the
                        // dialog opened is saved.
                        boolean statusmeldungen = ((CheckBox)dialog.findViewById(R.id.cbStatusmeldungen)).isChecked();
                        boolean notify = ((CheckBox)dialog.findViewById(R.id.cbNotifyChallenge)).isChecked();

                        edit.putBoolean("challenge_statusmeldungen_"+base.id, statusmeldungen);
                        edit.putBoolean("challenge_notify_"+base.id, notify);
                        // commit writes synchronously, so both values are stored before updateList
                        // starts the reload.
                        edit.commit();

                        updateList();
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * This is the only constructor that sets prevView, data and pageAdapter. It sets them before
     * initLayout, so they exist for every later callback.
     */
    public NewChallengeDetail(Context ctx, Bundle data, FlippableView prevView, ChallengePageAdapter pageAdapter) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        setPrevView(prevView);
        this.data = data;
        this.pageAdapter = pageAdapter;
        initLayout();
    }

    public NewChallengeDetail(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    private ChallengePageAdapter pageAdapter;
    private FlippableView prevView;
    /**
     * Assigned only from outside through setSwipeLayout.
     */
    private SwipeRefreshLayout swipeLayout;
    /**
     * Bundle handed to each ChallengesCommentAsyncTask and to the message fragment. The
     * "scrollMode" and "mode" keys are written into it.
     */
    Bundle data;

    /**
     * Scroll modes stored under "scrollMode" in data. scrollListToPosition compares the stored
     * value against these.
     */
    public static final int SCROLL_TIPP = 10;
    public static final int SCROLL_NEUESTERBEITRAG = 11;

    /**
     * Nothing in this class sets this flag except setUpdateRunning. While it is true, updateList
     * starts no new task.
     */
    private boolean updateRunning = false;
    private int scrollMode = SCROLL_TIPP;
    private boolean bUpdateList = false;

    /**
     * Wires the three buttons that live on prevView: remove opens the abort dialog, message opens
     * the message screen, and fav opens the accept dialog. All three act on entry 0 of the shared
     * list.
     */
    @Override
    public void onFinishInflate() {
        SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);
        init();


        FloatingActionButton abremovechall = (FloatingActionButton) ((View)prevView).findViewById(R.id.btnremovechall);
        abremovechall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final Challenge base = DataModule.getInstance().getListedChallengesCommentsAdapter().get(0);
                Utils.showAbortChallengeDlg(getContext(), NewChallengeDetail.this, base);
            }
        });

        // Copied to a local so the anonymous listener can capture it. It is the same Bundle object
        // as the field.
        Bundle data = this.data;

        TU.acc().text(R.string.challenge);
        setAppBarWidth();

        FloatingActionButton ab = (FloatingActionButton) ((View)prevView).findViewById(R.id.msg);
        ab.setOnClickListener(new OnClickListener()
                              {
                                  @Override
                                  public void onClick(View v) {

                                      // With an empty list the participation check is skipped and
                                      // the message screen opens directly. A non-participant
                                      // instead gets the expired dialog or the contribute dialog,
                                      // depending on base.expired, and stops there.
                                      if(DataModule.getInstance().getListedChallengesCommentsAdapter().size()>0){
                                          Challenge base = DataModule.getInstance().getListedChallengesCommentsAdapter().get(0);
                                          if (!base.doIParticipate) {
                                              if (base.expired) {
                                                  Utils.showChallengeExpiredDlg(getContext(), NewChallengeDetail.this,base);
                                              } else {
                                                  Utils.showContributeChallengeDlg(getContext(), NewChallengeDetail.this,base);
                                              }
                                              return;
                                          }}
                                      // Mode 10 is written into the shared Bundle before
                                      // switching, so the message fragment receives it along with
                                      // the rest of data.
                                      data.putInt("mode", 10);
                                      DataModule.getInstance().getMainActivity().switchToFragmentMessage(data, NewChallengeDetail.this);

                                  }
                              }

        );

        TextView view1 = (TextView) findViewById(R.id.editnachricht);





        FloatingActionButton btnfav = (FloatingActionButton) ((View)prevView).findViewById(R.id.btnfav);
        btnfav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ban takes precedence and shows only the banned dialog. Otherwise the AGB and
                // not-activated dialogs can both appear. A user who is only logged out matches
                // neither inner check and sees no dialog.
                if (!DataModule.getInstance().getUser().isLoggedIn()
                        || !DataModule.getInstance().getUser().isActivated()
                        || !DataModule.getInstance().getUser().hasAcceptedAgb()
                        || DataModule.getInstance().getUser().getBannedData().banned) {
                    if(DataModule.getInstance().getUser().getBannedData().banned) {
                        Utils.showBannedDlg(getContext());
                    } else {
                        if(!DataModule.getInstance().getUser().hasAcceptedAgb()) {
                            Utils.showAgbDlg(getContext());
                        }
                        if(!DataModule.getInstance().getUser().isActivated()) {
                            Utils.showNotActivatedDlg(getContext());
                        }
                    }
                } else {
                    // The accept dialog opens only when the shared list has a challenge at index
                    // 0.
                    if (DataModule.getInstance().getListedChallengesCommentsAdapter().size() > 0) {
                        Challenge base = DataModule.getInstance().getListedChallengesCommentsAdapter().get(0);

                            Utils.showAcceptChallengeDlg(getContext(), NewChallengeDetail.this, base);
                    }
                }
            }
        });
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, makes the button GONE and clears its
     * anchor to -1. A visible button is re-anchored to the app bar. The params must be
     * CoordinatorLayout params and are set again so the anchor change takes effect.
     */
    public void setFloatingActionButtonVisibility2(FloatingActionButton btn, int vis) {
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) btn.getLayoutParams();
        if(vis==VISIBLE) {
            btn.setClickable(true);
            btn.setEnabled(true);
            p.setAnchorId(R.id.appbar);
            btn.setVisibility(VISIBLE);
        } else {
            btn.setClickable(false);
            btn.setEnabled(false);
            btn.setVisibility(GONE);
            p.setAnchorId(-1);
        }
        btn.setLayoutParams(p);

    }

    /**
     * Only toggles whether the button is clickable and enabled. Its visibility is left as it was.
     */
    public void setFloatingActionButtonVisibility(FloatingActionButton btn, int vis) {
        if(vis==VISIBLE) {
            btn.setClickable(true);
            btn.setEnabled(true);
        } else {
            btn.setClickable(false);
            btn.setEnabled(false);
        }
    }


    public void doAnim() {
    }

    /**
     * Sets up a vertical list with a fresh ChallengesAdapter in mode 1 and registers this view
     * with the Evaluator. It then starts the first load, so the adapter is in place before any
     * result callback calls getAdapter.
     */
    public void activate() {

        final SharedPreferences settings = getContext().getSharedPreferences("WutPreferences", 0);

        if (getContext() instanceof MainActivity) {
            MainActivity context = (MainActivity) getContext();
        }

        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);

        Evaluator.getEvaluator().setChallengeDetail(this);
        // The adapter wraps the same shared DataModule list whose entry 0 the buttons and dialogs
        // read.
        ChallengesAdapter adapter = new ChallengesAdapter(DataModule.getInstance().getListedChallengesCommentsAdapter() , list);
        list.setAdapter(adapter);
        adapter.setFlippableView(this);
        adapter.setMode(1);

        updateChallenge();
    }

    public void setTitle(){
    }

    public void init() {
    }

    /**
     * Writes the mode only into data, not into the field. scrollListToPosition copies it back into
     * the field later.
     */
    public void setScrollMode(int scrollMode) {
        data.putInt("scrollMode", scrollMode);
    }

    /**
     * Passes this view as the callback, along with the current adapter and data. On API 11 and
     * newer the task runs on the thread pool instead of the default serial executor, so it does
     * not wait behind other AsyncTasks.
     */
    public void updateList() {
        RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);

        final ChallengesAdapter ad = (ChallengesAdapter) list.getAdapter();
        if(isUpdateRunning()) {
        } else {
            ChallengesCommentAsyncTask task = new ChallengesCommentAsyncTask(getContext(), this, ad, data);
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * Posted to the list, so it runs on the UI thread after pending work in the queue. If data has
     * no "scrollMode" key, getInt returns 0, which matches neither mode.
     */
    public void scrollListToPosition() {
        final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
        list.post(new Runnable() {
            @Override
            public void run() {
                final ChallengesAdapter ad = (ChallengesAdapter) list.getAdapter();
                ad.notifyDataSetChanged();
                scrollMode = data.getInt("scrollMode");
                if(scrollMode == SCROLL_TIPP) {
                } else if(scrollMode == SCROLL_NEUESTERBEITRAG) {
                    if(ad.getItemCount()>1) {
                    }
                }
            }
        });
    }

    /**
     * Dispatches on the finished task's type. An image load triggers palette generation. A comment
     * load refreshes the list and the buttons. Creating a comment, adding a challenge or updating
     * a status each trigger a fresh reload.
     */
    @Override
    public void asyncCallback(AsyncTask task) {
        if(task instanceof ImageLoaded) {
            Bitmap bit = getPaletteBitmap();
            // A null or recycled bitmap cannot be sampled, so no palette is generated and the
            // current colors stay.
            if(bit != null && !bit.isRecycled()) {
                Palette.from(bit).generate(paletteListener);
            }

        } else if(task instanceof ChallengesCommentAsyncTask) {
            final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
            // notifyDataSetChanged is posted to run through the list's message queue.
            list.post(new Runnable() {
                @Override
                public void run() {
                    final ChallengesAdapter ad = (ChallengesAdapter) list.getAdapter();
                    ad.notifyDataSetChanged();
                }
            });

            if(DataModule.getInstance().getListedChallengesCommentsAdapter()!=null
                    && DataModule.getInstance().getListedChallengesCommentsAdapter().size()>0) {
                Challenge base = DataModule.getInstance().getListedChallengesCommentsAdapter().get(0);
                // The instanceof test also rules out a null prevView.
                if(prevView!=null && prevView instanceof ChallengeDetailBasePage) {
                   ((ChallengeDetailBasePage)prevView).onChallengeDetailLoaded();
                }
                // A non-participant of a still-open challenge sees the fav button, and the remove
                // button is left as it was. Otherwise fav is hidden, and remove shows only when
                // participateStatus is 1. For example, a participant with status 2 has both
                // buttons hidden.
                if (!base.doIParticipate && !base.expired) {
                    setFloatingActionButtonVisibility2((FloatingActionButton) ((View)prevView).findViewById(R.id.btnfav), VISIBLE);
                } else {
                    setFloatingActionButtonVisibility2((FloatingActionButton) ((View)prevView).findViewById(R.id.btnfav), INVISIBLE);
                    if(base.participateStatus == 1){
                        setFloatingActionButtonVisibility2((FloatingActionButton) ((View)prevView).findViewById(R.id.btnremovechall), VISIBLE);
                    } else {
                        setFloatingActionButtonVisibility2((FloatingActionButton) ((View)prevView).findViewById(R.id.btnremovechall), GONE);
                    }
                }
                if (base.participateStatus == 1) {

                } else  if (base.participateStatus == 2) {

                } else if (base.participateStatus == 3) {

                }
            }
        } else if(task instanceof CreateChallengeCommentAT) {
            updateChallenge();
        } else if(task instanceof AddChallengeAT) {
            updateChallenge();
        } else if(task instanceof  UpdateChallengeStatusAT) {
            updateChallenge();
        }

    }

    private void scrollMyListViewToBottom() {
    }

    public void deactivate() {
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return swipeLayout;
    }

    public void setSwipeLayout(SwipeRefreshLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    /**
     * A swipe-to-refresh goes through the same running-task guard as any other reload.
     */
    @Override
    public void onRefresh() {
        updateList();
    }

    /**
     * Delegates directly to updateList, so every reload path shares that guard.
     */
    public void updateChallenge() {
        updateList();
    }

    public FlippableView getPrevView() {
        return prevView;
    }

    public void setPrevView(FlippableView prevView) {
        this.prevView = prevView;
    }

    public boolean isUpdateRunning() {
        return updateRunning;
    }

    public void setUpdateRunning(boolean updateRunning) {
        this.updateRunning = updateRunning;
    }

    public Bundle getData() {
        return data;
    }

    /**
     * Returns the adapter installed by activate. Before activate it returns null.
     */
    public ChallengesAdapter getChallengesAdapter() {

        final RecyclerView list = (RecyclerView) findViewById(R.id.healthListView);
        final ChallengesAdapter ad = (ChallengesAdapter) list.getAdapter();

        return ad;
    }

}
