/*
 * Shows the dashboard as one RecyclerView list whose rows differ by an integer item type.
 * getItemViewType hands each item's type to onCreateViewHolder, which inflates the matching
 * layout. onBindViewHolder then casts the item to its concrete class and fills the holder's views.
 * Items are built elsewhere and passed in, and the adapter only reads them, except in onItemMove,
 * which reorders the list during a drag and swaps the stored positions of the moved items. Context
 * and preferences come from the DataModule main activity when the adapter is constructed.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.layout.OrdersTouchHelper;
import org.lanririx.breathe.setup.DashboardItem;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.TrophyItem;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardItemViewHolder> implements FastScrollRecyclerView.SectionedAdapter, OrdersTouchHelper.DashboardTouchHelperAdapter {


    /**
     * Holds view references for every row layout at once. The constructor looks up every id on the
     * inflated row, and findViewById returns null for ids the layout lacks, so only the group for
     * the row's type is non-null. onBindViewHolder must therefore touch only the fields that match
     * the item type. calendarItemImage and earnImage both use R.id.detailicon, and commImage and
     * accStatsStatsImage both use R.id.statsicon, so each pair points to the same view when that
     * id exists.
     */
    public class DashboardItemViewHolder extends RecyclerView.ViewHolder{


        // Calendar ViewLayout
        View calendarItemImageContainer;
        ImageView calendarItemImage;
        TextView calendarItemText;

        // Earn ViewLayout
        TextView moneySavedValue0;
        TextView timeSavedValue1;
        TextView cigsnotsmokedValue2;
        TextView relapseValue3;
        View earnItemImageContainer;
        ImageView earnImage;

        // Trophy ViewLayout
        View trophItemImageContainer;
        DonutProgress progress;
        TextView trophyName;
        TextView trophyRemaining;
        TextView trophyText;

        // Community ViewLayout
        View commContainer;
        ImageView commImage;
        TextView commName;
        TextView commText;

        // Challenge ViewLayout
        View challengeImageContainer;
        ImageView challengeImage;
        TextView challengeText;
        TextView challengeTitle;

        // Account Stats ViewLayout
        View accStatsImageContainer;
        ImageView accStatsStatsImage;
        TextView btnAdvicesCreated;
        TextView btnCommentsCreated;
        TextView btnRatings;
        TextView btnPersonalAchievements;
        TextView btnNotfallButtonBetaetigungen;
        TextView btnAchievementsUnlocked;

        // SmokeFree Layout
        View smokeFreeBackground;
        TextView smokeTxtSince;
        TextView smokeTxtSummary;
        ImageView smokefreeImageView;


        LinearLayout smokeLinear;

        // Notification Layout
        View notifyImageContainer;
        TextView notifyText;
        ImageView notifyImage;


        public DashboardItemViewHolder(View row) {
            super(row);

            // Calendar ViewLayout
            this.calendarItemImageContainer = (View) row.findViewById(R.id.sideheader);
            this.calendarItemImage = (ImageView) row.findViewById(R.id.detailicon);
            this.calendarItemText =(TextView ) row.findViewById(R.id.usertext1);

            // EarnList ViewLayout
            this.moneySavedValue0 = (TextView ) row.findViewById(R.id.moneyEditText);
            this.timeSavedValue1 = (TextView ) row.findViewById(R.id.timeSaved);
            this.cigsnotsmokedValue2 = (TextView ) row.findViewById(R.id.cigsNotSmoked);
            this.relapseValue3 = (TextView) row.findViewById(R.id.gggghhhh);
            this.earnItemImageContainer = (View) row.findViewById(R.id.userheader);
            this.earnImage = (ImageView) row.findViewById(R.id.detailicon);

            // Trophy ViewLayout
            this.trophItemImageContainer = (View) row.findViewById(R.id.trophheader);
            this.progress = (DonutProgress) row.findViewById(R.id.circle_progress);
            this.trophyName = (TextView) row.findViewById(R.id.setupItemName);
            this.trophyRemaining = (TextView) row.findViewById(R.id.setupItemRemaining);
            this.trophyText = (TextView) row.findViewById(R.id.setupItemText);

            // Community ViewLayout
            this.commContainer = (View) row.findViewById(R.id.commheader);
            this.commImage = (ImageView) row.findViewById(R.id.statsicon);
            this.commName = (TextView ) row.findViewById(R.id.comname);
            this.commText = (TextView ) row.findViewById(R.id.commtext);

            // Challenge ViewLayout
            this.challengeImageContainer = (View) row.findViewById(R.id.challengesheader);
            this.challengeImage = (ImageView) row.findViewById(R.id.challengeicon);
            this.challengeText = (TextView) row.findViewById(R.id.challengetext);
            this.challengeTitle = (TextView) row.findViewById(R.id.challengetitle);

            // AccountStats ViewLayout
            this.accStatsImageContainer = (View) row.findViewById(R.id.statsheader);
            this.accStatsStatsImage = (ImageView) row.findViewById(R.id.statsicon);
            this.btnAdvicesCreated = (TextView ) row.findViewById(R.id.btnAdvicesCreated);
            this.btnCommentsCreated = (TextView ) row.findViewById(R.id.btnCommentsCreated);
            this.btnRatings = (TextView ) row.findViewById(R.id.btnRatings);
            this.btnPersonalAchievements = (TextView ) row.findViewById(R.id.btnPersonalAchievements);
            this.btnNotfallButtonBetaetigungen = (TextView ) row.findViewById(R.id.btnNotfallButtonBetaetigungen);
            this.btnAchievementsUnlocked = (TextView ) row.findViewById(R.id.btnAchievementsUnlocked);

            // SmokeFree ViewLayout
            this.smokeFreeBackground = (View) row.findViewById(R.id.smokefreelayout);
            this.smokeTxtSince = (TextView ) row.findViewById(R.id.txtSince);
            this.smokeTxtSummary = (TextView ) row.findViewById(R.id.txtSummary);
            this.smokefreeImageView = (ImageView) row.findViewById(R.id.smokefreeImageView);
            this.smokeLinear = (LinearLayout ) row.findViewById(R.id.linText);

            // Notify ViewLayout
            this.notifyImageContainer = (View) row.findViewById(R.id.notifyheader);
            this.notifyText = (TextView) row.findViewById(R.id.notifytext);
            this.notifyImage = (ImageView) row.findViewById(R.id.notifyicon);


        }
    }



    /**
     * Filled by the instance initializer below, which runs before the constructor body. The
     * DataModule main activity must therefore already be set when an adapter is created.
     */
    SharedPreferences settings;
    {
        settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
    }
    /**
     * Captured once at construction from the same main activity. It is used for drawables, colors,
     * fonts and the getPos/setPos calls in onItemMove.
     */
    final Context ctx = DataModule.getInstance().getMainActivity();

    /**
     * Kept by reference, not copied, so the reordering that onItemMove does in place is seen by
     * whoever passed the list in.
     */
    private List<BaseDashboardItem> items;
    private RecyclerView recycler;
    /**
     * Holders in creation order; onItemMove swaps this list in step with items where both
     * positions fall inside it.
     */
    private List<DashboardItemViewHolder> viewHolderList;

    /**
     * The holder list starts empty and only grows, gaining one entry each time onCreateViewHolder
     * runs.
     */
    public DashboardAdapter(List<BaseDashboardItem> items,RecyclerView recycler) {
        this.items = items;

        this.recycler = recycler;

        viewHolderList = new ArrayList<>();


    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Branches on the same type code that getItemViewType returned, so each cast matches the
     * layout inflated for that row. A type outside 0 to 7 binds nothing.
     */
    @Override
    public void onBindViewHolder(DashboardItemViewHolder holder, int position) {

        DashboardItem item = items.get(position);

        if(item.getItemType() == 0){

            CalendarItem calendarItem = (CalendarItem)item;

            // The text is parsed as HTML, so bold tags inside it render as bold.
            holder.calendarItemText.setText(Html.fromHtml(calendarItem.text));
            holder.calendarItemImage.setImageDrawable(ContextCompat.getDrawable(ctx, calendarItem.image));
            holder.calendarItemImageContainer.setBackgroundDrawable(calendarItem.imageContainerDrawable);

        } else if(item.getItemType() == 1) {

            StatsItem statsItem = (StatsItem)item;

            // Values are read by fixed keys, which must match the keys the item's values map was
            // filled with. A different key spelling would show nothing for that field.
            holder.moneySavedValue0.setText(statsItem.values.get("moneySaved"));
            holder.timeSavedValue1.setText(statsItem.values.get("timeSaved"));
            holder.cigsnotsmokedValue2.setText(statsItem.values.get("cigsNotSmoked"));
            holder.relapseValue3.setText(statsItem.values.get("relapses"));

            holder.earnImage.setImageDrawable(ContextCompat.getDrawable(ctx, statsItem.image));

            holder.earnItemImageContainer.setBackgroundDrawable(statsItem.imageContainerDrawable);

        } else if (item.getItemType() == 2) {


            TrophyItem trophyItem = (TrophyItem)item;
            holder.progress.setTextSize(26);
            holder.progress.setTextColor(ctx.getResources().getColor(R.color.veryDarkGray));

            holder.trophyName.setText(DataModule.convertName(trophyItem.getName()));
            holder.trophyRemaining.setText(trophyItem.getRemaining());

        // Without trophy data, the donut keeps whatever progress and stroke color the view last
        // had.
        if (trophyItem.getData() != null) {

            int ip = (int) trophyItem.getData().getPerc();
            holder.progress.setProgress(ip);

            // The stroke color bands are 0 to 49 for p0, 50 to 74 for p50, 75 to 99 for p75, and
            // exactly 100 for p100. For example, 80 gets p75. A value below 0 or above 100 sets no
            // color.
            if ((ip >= 0 && ip < 50)) {
                holder.progress.setFinishedStrokeColor(ctx.getResources().getColor(R.color.p0));
            } else if ((ip >= 50 && ip < 75)) {
                holder.progress.setFinishedStrokeColor(ctx.getResources().getColor(R.color.p50));
            } else if ((ip >= 75 && ip < 100)) {
                holder.progress.setFinishedStrokeColor(ctx.getResources().getColor(R.color.p75));
            } else if (ip == 100) {
                holder.progress.setFinishedStrokeColor(ctx.getResources().getColor(R.color.p100));
            }

        }


        }  else if (item.getItemType() == 4) {

            // Type 4 rows are TipData bound into the community layout, with the user name and
            // content set as plain text.
            TipData tipData = (TipData)item;
            holder.commContainer.setBackgroundDrawable(tipData.imageContainerDrawable);
            holder.commImage.setImageDrawable(ContextCompat.getDrawable(ctx, tipData.summaryImage));
            holder.commName.setText(tipData.getUserName());
            holder.commText.setText(tipData.getContent());

        } else if (item.getItemType() == 7) {

            NotificationData data = (NotificationData)item;

            holder.notifyImageContainer.setBackgroundDrawable(data.imageContainerDrawable);
            holder.notifyImage.setImageDrawable(ContextCompat.getDrawable(ctx, data.notifyImage));
            // Notification content is parsed as HTML so that bolded parts, such as a count, render
            // bold.
            holder.notifyText.setText(Html.fromHtml(data.content));

        } else if (item.getItemType() == 3) {

            Challenge chall = (Challenge)item;
            holder.challengeText.setText(chall.text);
            holder.challengeTitle.setText(chall.title);

        } else if (item.getItemType() == 6) {

            SmokeItem smoke = (SmokeItem) item;

            //Font
            Typeface font = Typeface.createFromAsset(ctx.getAssets(), "Nawabiat.ttf" );

            // The asset font is loaded again on every bind of this row. Style 0 is normal and 1 is
            // bold, and the text sizes 18 and 20 are in scaled pixels.
            holder.smokeTxtSince.setTypeface(font, 0);
            holder.smokeTxtSince.setTextSize(18);
            holder.smokeTxtSince.setText(smoke.getTxtSince());

            holder.smokeTxtSummary.setTypeface(font, 1);
            holder.smokeTxtSummary.setTextSize(20);
            holder.smokeTxtSummary.setText(smoke.getTxtSummary());

            //Image
            Date date = new Date();
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.get(Calendar.HOUR_OF_DAY);


                holder.smokefreeImageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.newdash));

            // Both text colors are set to white on each bind, so a recycled row cannot keep a
            // different color.
            holder.smokeTxtSummary.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            holder.smokeTxtSince.setTextColor(ContextCompat.getColor(ctx, R.color.white));

        } else if (item.getItemType() == 5) {

            AccountStatsItem acc = (AccountStatsItem)item;

            holder.accStatsImageContainer.setBackgroundDrawable(acc.imageContainerDrawable);
            holder.accStatsStatsImage.setImageDrawable(ContextCompat.getDrawable(ctx, acc.image));

            // The six values are read by the same keys the item's map must hold, so renaming a key
            // on either side blanks that field.
            holder.btnAdvicesCreated.setText(acc.values.get("btnAdvicesCreated"));
            holder.btnRatings.setText(acc.values.get("btnRatings"));
            holder.btnPersonalAchievements.setText(acc.values.get("btnPersonalAchievements"));
            holder.btnNotfallButtonBetaetigungen.setText(acc.values.get("btnNotfallButtonBetaetigungen"));
            holder.btnAchievementsUnlocked.setText(acc.values.get("btnAchievementsUnlocked"));
            holder.btnCommentsCreated.setText(acc.values.get("btnCommentsCreated"));



        }

    }



    /**
     * Maps type codes to layouts: 0 calendar, 1 earnings, 2 trophy, 3 challenge, 4 community, 5
     * account stats, 6 smoke-free and 7 notification. These numbers must stay in step with
     * onBindViewHolder. Each new holder is appended to viewHolderList, so that list follows
     * creation order, not adapter order.
     */
    @Override
    public DashboardItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {

        View view = null;

        if(type == 0){
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.testlayout, viewGroup, false);
        } else if  (type == 1) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.earnlayout, viewGroup, false);

        } else if (type ==2) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.trophlayout, viewGroup, false);
        } else if (type == 3){
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.challengeslayoutinnernew, viewGroup, false);
        } else if (type ==4) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.commlayout, viewGroup, false);
        } else if (type ==5) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.statslayout, viewGroup, false);
        } else if (type ==6) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.smokefreelayout, viewGroup, false);
        } else if (type == 7) {
            view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.notificationlayout, viewGroup, false);
        }

        // A long press on any row turns dashboard refreshing off through the Evaluator. Returning
        // true consumes the event so no click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Evaluator.getEvaluator().setDashboardRefreshingEnabled(false);
                return true;
            }
        });


        DashboardItemViewHolder holder = new DashboardItemViewHolder(view);

        viewHolderList.add(holder);

        return holder;
    }

    /**
     * The item's own type code doubles as the view type, so only rows of the same kind share
     * recycled holders.
     */
    @Override
    public int getItemViewType(int position) {
        DashboardItem item = items.get(position);
        return item.getItemType();

    }

    /**
     * An empty string gives the fast-scroll popup no label at any position.
     */
    @NonNull
    @Override
    public String getSectionName(int position) {
        return "";

    }

    /**
     * Only stored and returned through the getter and setter; nothing else in this adapter reads
     * it.
     */
    private FlippableView flippableView;

    public FlippableView getFlippableView() {
        return flippableView;
    }

    public void setFlippableView(FlippableView flippableView) {
        this.flippableView = flippableView;
    }

    /**
     * Moves an item by a chain of adjacent swaps rather than one remove and insert, so every item
     * in between shifts by one. For example, moving from 1 to 3 swaps 1 with 2, then 2 with 3. The
     * moved item ends at index 3, and the former items 2 and 3 end at 1 and 2.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if(fromPosition < toPosition) {
            for(int i = fromPosition; i < toPosition; i++) {

                // move the items inside adapter
                Collections.swap(items, i, i + 1);

                //move the items view
                if (i + 1 < viewHolderList.size()) {
                    // viewHolderList can be shorter than items, so a swap reaching past its end is
                    // skipped and the two lists stop lining up there.
                    Collections.swap(viewHolderList, i, i + 1);
                }


                // After the swap, items.get(i) is the item that was at i+1. The two items then
                // exchange their stored pos values, so if stored positions matched list order
                // before the move, they still match after it.
                int oldPos =  items.get(i).getPos(ctx);
                items.get(i).setPos(ctx, items.get(i+1).getPos(ctx) );
                items.get(i+1).setPos(ctx, oldPos);

            }
        } else {
            // Moving toward the top mirrors the loop above, swapping each step with the next lower
            // index until toPosition is reached.
            for(int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
                // move the items view
                if (i < viewHolderList.size()) {
                    Collections.swap(viewHolderList, i, i - 1);
                }

                // The same pos exchange as in the downward case, applied to the pair at i and i-1
                // after their swap.
                int oldPos =  items.get(i).getPos(ctx);
                items.get(i).setPos(ctx, items.get(i-1).getPos(ctx) );
                items.get(i-1).setPos(ctx, oldPos);

            }
        }


        // One notification covers the whole chain, because the net effect of the swaps equals
        // moving a single item from fromPosition to toPosition.
        notifyItemMoved(fromPosition, toPosition);
    }
}
