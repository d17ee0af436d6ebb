/*
 * Binds a list of section headers and achievement records (MsData) to rows of the trophyitem
 * layout in a RecyclerView. Each record row shows its name, percentage, progress bar, donut ring
 * and icon, plus a line saying when it completes or that it is done. The mode field picks between
 * this percentage view (0) and a text-only view. Tapping a record row opens a bottom DialogPlus
 * sheet with calendar, community and share actions, and records of type 4 also get edit and delete
 * actions. The same list is indexed when binding and when handling clicks, so the list, the
 * RecyclerView and the item count must stay in step.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.connection.DatabaseConnector;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.OwnTipView;
import org.lanririx.breathe.setup.SectionItem;
import org.lanririx.breathe.setup.Toast;
import org.lanririx.breathe.setup.Utils;

/**
 * The Class NewEntryAdapter. Die Adapterklasse für Einträge unserer Art Dialogliste
 */
public class NewEntryAdapter extends RecyclerView.Adapter<NewEntryAdapter.TrophyViewHolder> {

    /**
     * Held by reference and never copied. It mixes SectionItem headers with MsData records, and
     * any entry that is not a SectionItem is cast to MsData when bound.
     */
    private List<Item> trophys;

    /**
     * Meine interne Referenz für die Währungnsanzeige.
     */
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");

    /**
     * 0 shows percentage text, progress bar, donut and the completion line. Any other value hides
     * the percentage text, bar and completion line and may add a percentage phrase to the name.
     */
    private int mode = 0;
    /**
     * Taken from DataModule when the adapter is constructed. The click handler casts it to
     * MainActivity, so it must be that activity.
     */
    final Context ctx = DataModule.getInstance().getMainActivity();
    /**
     * Used only in the click handler, to map a tapped row view back to its index in trophys.
     */
    RecyclerView recycler;
    /**
     * Passed on to calendar entry creation and community sharing, and refreshed after a delete
     * when it is an OwnTipView.
     */
    FlippableView view;

    public NewEntryAdapter(List<Item> trophys, RecyclerView view, FlippableView flipView) {
        this.trophys = trophys;
        recycler = view;
        this.view = flipView;
    }

    /**
     * Looks up each child view once per inflated row so binding does not repeat findViewById. v
     * may be null, and binding checks for that before using it.
     */
    public static class TrophyViewHolder extends RecyclerView.ViewHolder {
        View v;
        ProgressBar pb;
        TextView text;
        TextView itemText;
        ImageView imgView;
        TextView setupItemRemaining;
        DonutProgress dp;

        public TrophyViewHolder(final View row) {
            super(row);
            v = row.findViewById(R.id.trophyBackground);
            pb = (ProgressBar) row.findViewById(R.id.progressBar);
            text = (TextView) row.findViewById(R.id.setupItemName);
            itemText = (TextView) row.findViewById(R.id.setupItemText);
            imgView = (ImageView) row.findViewById(R.id.trophyImg);
            setupItemRemaining = (TextView) row.findViewById(R.id.setupItemRemaining);
            dp = (DonutProgress) row.findViewById(R.id.circle_progress);

        }
    }

    /**
     * Must equal the size of the list that binding and the click handler index, or positions will
     * not match.
     */
    @Override
    public int getItemCount() {
        return trophys.size();
    }

    @Override
    public void onBindViewHolder(final TrophyViewHolder holder, int listPosition) {


        Item o = trophys.get(listPosition);
        if (o instanceof SectionItem) {
            // Section headers show no entry data, so content left by a recycled entry row is cleared.
            holder.text.setText("");
            holder.itemText.setText("");
            holder.pb.setProgress(0);
            holder.dp.setProgress(0);
            holder.imgView.setVisibility(View.GONE);
            holder.setupItemRemaining.setText("");
        } else {
            // Relies on every non-SectionItem entry being an MsData; any other Item subtype would
            // throw a ClassCastException here.
            final MsData trophy = (MsData) trophys.get(listPosition);
            Context context = DataModule.getInstance().getMainActivity();
            //Hier wird normal nicht ausgwählt, nur gesehen
            if (holder.v != null) {
                holder.v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tipborder));

            }
            // SRC_IN keeps the bar's shape and replaces its colour with the dark theme colour from
            // ColorUtils.
            holder.pb.getProgressDrawable().setColorFilter(ColorUtils.getColorDark(context), PorterDuff.Mode.SRC_IN);

            holder.text.setText(DataModule.getInstance().convertName(trophy.getName()));
            if (mode == 0) {
                // The "#0.00" format gives two decimals, so 42.5 shows as "42.50%", while the bar
                // and donut take the truncated int 42.
                holder.itemText.setText(moneyFormat.format(trophy.getPerc()) + "%");
                holder.pb.setProgress((int) trophy.getPerc());
                holder.dp.setTextSize(26);
                holder.dp.setProgress((int) trophy.getPerc());
                holder.dp.setTextColor(ctx.getResources().getColor(R.color.blockbright));

                // Colour bands work on the truncated value: 0–49 gives p0, 50–74 gives p50, 75–99
                // gives p75, and exactly 100 gives p100. For example, 74.9 truncates to 74 and
                // gets p50. Values below 0 or above 100 set no colour, so the ring keeps the
                // colour a recycled holder last had.
                int ip = (int) trophy.getPerc();
                if (ip >= 0 && ip < 50) {
                    holder.dp.setFinishedStrokeColor(ctx.getResources().getColor(R.color.p0));
                } else if (ip >= 50 && ip < 75) {
                    holder.dp.setFinishedStrokeColor(ctx.getResources().getColor(R.color.p50));
                } else if (ip >= 75 && ip < 100) {
                    holder.dp.setFinishedStrokeColor(ctx.getResources().getColor(R.color.p75));
                } else if (ip == 100) {
                    holder.dp.setFinishedStrokeColor(ctx.getResources().getColor(R.color.p100));
                }
            } else {
                // When the converted name contains the resource phrase, the nearest percentage
                // from Evaluator replaces the "_ssperc_" placeholder in a second resource text,
                // and the result is appended to the name.
                String text = DataModule.getInstance().convertName(trophy.getName());
                if (text.contains(TU.acc().text(R.string.contains_durchatmen_seit))) {
                    String ssperc = Evaluator.getEvaluator().nearestPercentage(trophy.getPerc()) + "%";
                    text = text + TU.acc().text(R.string.ssperc).replace("_ssperc_", ssperc);
                }
                holder.text.setText(text);
                holder.itemText.setVisibility(View.GONE);
                holder.pb.setVisibility(View.GONE);
            }
            // The image view is hidden first and made visible only when stored image bytes are
            // decoded into a bitmap.
            ImageView imgView = holder.imgView;
            imgView.setVisibility(View.GONE);
            if (trophy.imgData != null) {
                imgView.setImageBitmap(BitmapFactory.decodeByteArray(trophy.imgData, 0, trophy.imgData.length));
                imgView.setVisibility(View.VISIBLE);
            } else {
                int res;
                // For type 1, the icon is chosen by case-insensitive keyword in val. For example,
                // "cigsNotSmoked=20" uppercases to contain CIGSNOTSMOKED and gets erfolgz; the
                // keywords are checked in order, so the first match wins. Types 6, 7 and 8 get tip
                // icons, and every other type gets the health icon.
                if (trophy.type == 1) {
                    if (trophy.getVal().toUpperCase().contains("CIGSNOTSMOKED")) {
                        res = R.drawable.erfolgz;
                    } else if (trophy.getVal().toUpperCase().contains("MONEYSAVED")) {
                        res = R.drawable.erfolgm;
                    } else if (trophy.getVal().toUpperCase().contains("TIMESAVED")) {
                        res = R.drawable.erfolgt;
                    } else {
                        res = R.drawable.trophy;
                    }
                } else if (trophy.type == 6) {
                    res = R.drawable.tipr;
                } else if (trophy.type == 7) {
                    res = R.drawable.tipn;
                } else if (trophy.type == 8) {
                    res = R.drawable.tip;
                } else {
                    res = R.drawable.health;
                }
                imgView.setImageResource(res);
            }
            // Types 6, 7 and 8 never show the remaining line. Exceptions while toggling visibility
            // are swallowed.
            try {
                if (trophy.type == 6 || trophy.type == 7 || trophy.type == 8) {
                    holder.setupItemRemaining.setVisibility(View.GONE);

                } else {
                    holder.setupItemRemaining.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            // Only mode 0 builds the completion line. In any other mode, the line is hidden
            // further down.
            if (mode == 0) {
                DecimalFormat df = new DecimalFormat("00");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String dt = "";
                if (trophy.start != null) {
                    try {
                        if (trophy.start.getTime() <= 0) {
                            dt = "";
                        } else {
                            dt = TU.acc().text(R.string.adaptermode0).replace("_date_", Evaluator.df().format(trophy.start));
                        }
                    } catch (Exception e) {
                        Log.e("EntryAdapter->list", "unable to parse amazon trophy start date: + " + trophy.start);
                    }
                }

                String dt2 = "";
                // The "becomes free" date is shown only for records in progress (strictly between
                // 0 and 100 percent) with a positive neededms. neededms is read as epoch
                // milliseconds, and both "_date_" and "_DATE_" placeholders get the same formatted
                // date.
                if (trophy.getPerc() < 100 && trophy.getPerc() > 0 && trophy.neededms > 0) {
                    holder.setupItemRemaining.setTextColor(context.getResources().getColor(R.color.darkGray));
                    dt2 = TU.acc().text(R.string.wirdfrei).replace("_date_", Evaluator.df().format(new Date(trophy.neededms))).replace("_DATE_", Evaluator.df().format(new Date(trophy.neededms)));

                    // The relapse count comes from the "WutPreferences" shared preferences and
                    // defaults to 0, so no relapse note is added unless a count was stored.
                    int relapses = DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE).getInt("relapses", 0);
                    if (relapses > 0) {
                        try {

                            // With no stored "relapsedate", the default 0 becomes the epoch date.
                            // Any exception in this block leaves dt2 with only the date text built
                            // above.
                            Date d = new Date(DataModule.getInstance().getMainActivity().getSharedPreferences("WutPreferences", Context.MODE_PRIVATE).getLong("relapsedate", 0));
                            // Type 3 gets the relapse count and the cigarette time value filled
                            // in. Type 1 gets a reset note only when its val contains TIMESAVED.
                            if (trophy.type == 3) {
                                dt2 = dt2 + " " + TU.acc().text(R.string.countrueckfall).replace("_count_", relapses + "").replace("_time_", "" + DataModule.getInstance().getCigData().timepercig);
                            } else if (trophy.type == 1) {
                                if (trophy.val.contains("TIMESAVED")) {
                                    dt2 = dt2 + " " + TU.acc().text(R.string.resetbyrueckfall).replace("_date_", Evaluator.df().format(d));
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (trophy.getPerc() >= 100) {
                    // Records at 100 percent or more get the "done" text. Records at or below 0
                    // percent, or in progress without a positive neededms, keep dt2 empty, which
                    // clears text left by a recycled row.
                    holder.setupItemRemaining.setTextColor(context.getResources().getColor(R.color.darkGray));
                    dt2 = TU.acc().text(R.string.adapterdone);
                }
                holder.setupItemRemaining.setText(dt2);
            } else {
                // Hidden in the text-only mode. Note that mode 0 sets this line visible only
                // through the type check above.
                holder.setupItemRemaining.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Inflates against the parent without attaching, so the RecyclerView adds the row itself and
     * the parent's layout params still apply. The click listener is attached once per inflated
     * row, not per bind.
     */
    @Override
    public TrophyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.trophyitem, viewGroup, false);
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The child position of the tapped view is used directly as an index into trophys,
                // so the adapter positions must match the list.
                final int itemPosition = recycler.getChildPosition(v);
                Item o = trophys.get(itemPosition);
                // Taps on section headers do nothing.
                if (o instanceof MsData) {
                    final MsData ms = (MsData) o;
                    // Type 4 records get a separate menu that adds edit and delete actions.
                    if (ms.type != 4) {
                        final MainActivity activity = (MainActivity) ctx;
                        // setup the alert builder
                        ArrayList<Item> list = new ArrayList<>();

                        // Build.VERSION.SDK is a string, so it is parsed before comparing. The
                        // calendar option is offered only from ECLAIR onward.
                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
                            list.add(new SelectionData(TU.acc().text(R.string.kalendar), R.drawable.calendar));
                        }
                        list.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
                        list.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));

                        // The dialog shows the option list through NewDialogListAdapter and opens
                        // collapsed (setExpanded(false)) at the bottom of the screen.
                        final NewDialogListAdapter listAdapter = new NewDialogListAdapter(ctx, list);

                        final DialogPlus dialog = DialogPlus.newDialog(ctx) //Context
                                .setHeader(R.layout.dialogheaderitem)
                                .setGravity(Gravity.BOTTOM)
                                .setAdapter(listAdapter)
                                .setPadding(50, 25, 50, 25)
                                .setContentHeight(600)
                                .setContentBackgroundResource(R.drawable.appbackground)
                                .setExpanded(false)
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                        SelectionData selData = (SelectionData) item;
                                        // Options are dispatched by comparing each option's label
                                        // text with string resources, so the order of these checks
                                        // decides which branch runs if two resources share the
                                        // same text.
                                        if (selData.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
                                            Utils.shareFacebook(ms, activity);
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
                                            Utils.shareTwitter(ms, activity);
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.kalendar))) {
                                            try {
                                                DataModule.getInstance().makeCalendarEntry(activity, ms, (View) NewEntryAdapter.this.view);
                                            } catch (Exception e) {
                                                // Calendar failures are reported as a toast carrying
                                                // the exception message, with 1 passed as the
                                                // duration.
                                                Toast.makeText(activity, e.getMessage(), 1);
                                            }
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.andere))) {
                                            Utils.showShareOtherButFacebookInfoBefore(Utils.createTrophyString(ms, activity), activity);
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.community))) {
                                            Utils.shareOtherCommunity(ms, activity, null);
                                        }
                                        // The dialog is dismissed after every selection, including
                                        // labels that match no branch.
                                        dialog.dismiss();
                                    }
                                }).create();
                        // The header text is set on the created dialog's header view before it is
                        // shown.
                        TextView tv = (TextView) dialog.getHeaderView().findViewById(R.id.text);
                        tv.setText(TU.acc().text(R.string.status_teilen));
                        dialog.show();
                    } else {
                        //FUER EIGENE MS DATEN
                        final MainActivity activity = (MainActivity) ctx;
                        // setup the alert builder
                        ArrayList<Item> list = new ArrayList<>();

                        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
                            list.add(new SelectionData(TU.acc().text(R.string.kalendar), R.drawable.calendar));
                        }
                        list.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
                        list.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));
                        list.add(new SelectionData(TU.acc().text(R.string.editcustomedit), R.drawable.generator));
                        list.add(new SelectionData(TU.acc().text(R.string.editcustomdelete), R.drawable.ic_delete));

                        final NewDialogListAdapter listAdapter = new NewDialogListAdapter(ctx, list);

                        // Same sheet as for other records, but opened expanded, since it holds two
                        // more options.
                        final DialogPlus dialog = DialogPlus.newDialog(ctx) //Context
                                .setHeader(R.layout.dialogheaderitem)
                                .setGravity(Gravity.BOTTOM)
                                .setAdapter(listAdapter)
                                .setPadding(50, 25, 50, 25)
                                .setContentHeight(600)
                                .setContentBackgroundResource(R.drawable.appbackground)
                                .setExpanded(true)
                                .setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                                        SelectionData selData = (SelectionData) item;
                                        if (selData.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
                                            Utils.shareFacebook(ms, activity);
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
                                            Utils.shareTwitter(ms, activity);
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.kalendar))) {
                                            try {
                                                DataModule.getInstance().makeCalendarEntry(activity, ms, (View) NewEntryAdapter.this.view);
                                            } catch (Exception e) {
                                                Toast.makeText(activity, e.getMessage(), 1);
                                            }
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.andere))) {
                                            // Unlike the non-custom menu, this uses shareOther
                                            // directly instead of showing the info step first.
                                            Utils.shareOther(ms, activity);
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.editcustomedit))) {
                                            Bundle b = new Bundle();
                                            b.putString("erfolg.name", ms.getName());
                                            // The numeric value is the text after the last '='.
                                            // For example, "MONEYSAVED=250" gives 250.0. If val
                                            // has no '=', lastIndexOf returns -1 and the whole
                                            // string is parsed.
                                            b.putDouble("erfolg.val", Evaluator.parseDouble(ms.val.substring(ms.val.lastIndexOf("=") + 1).trim()));
                                            b.putByteArray("erfolg.img", ms.imgData);
                                            b.putInt("erfolg.id", ms.id);
                                            // The edit target travels through DataModule rather
                                            // than through fragment arguments, so the fragment
                                            // opened next reads it from there.
                                            DataModule.getInstance().setCustomTrophyBundle(b);
                                            activity.switchToFragment(70);
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.editcustomdelete))) {
                                            // Deletes from the ms table only rows with mstype 4
                                            // and this record's id, and shows the deleted row
                                            // count in the toast. The adapter's own list is not
                                            // changed here.
                                            int result = DatabaseConnector.getInstance(null, DataModule.getInstance().getDbName()).getDb().delete("ms", "mstype=? and msid=?", new String[]{"4", "" + ms.id});
                                            Toast.makeText(ctx, TU.acc().text(R.string.wunschzettel_delete).replace("_count_", result + ""), 0);
                                            // After the delete, custom data is reloaded, and an
                                            // OwnTipView host is asked to redraw so the deleted
                                            // record disappears.
                                            DataModule.getInstance().loadCustomData();
                                            if (NewEntryAdapter.this.view instanceof OwnTipView) {
                                                ((OwnTipView) NewEntryAdapter.this.view).updateView();
                                            }
                                        } else if (selData.getDistance().equals(TU.acc().text(R.string.community))) {
                                            // Custom records pass the flippable view to community
                                            // sharing, while the other menu passes null.
                                            Utils.shareOtherCommunity(ms, activity, NewEntryAdapter.this.view);
                                        }
                                        dialog.dismiss();
                                    }
                                }).create();
                        TextView tv = (TextView) dialog.getHeaderView().findViewById(R.id.text);
                        tv.setText(TU.acc().text(R.string.editerfolg));
                        dialog.show();

                        //FUER EIGENE MS DATEN ENDE
                    }
                }
            }
        });
        // The holder wraps the row that already has its click listener attached.
        TrophyViewHolder state = new TrophyViewHolder(row);

        return state;
    }


}
