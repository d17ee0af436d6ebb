/*
 * A cost calculator for smoking. A seek bar picks a daily cigarette count between min and max in
 * steps of step. Every change rewrites the bold count in the title and recomputes the cost per
 * cigarette, day, week, month and year from the price stored in CigData. Those figures are kept in
 * fields, so the share text built later repeats the last values shown on screen. Sharing offers a
 * bottom dialog of targets that all receive that text.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.graphics.Palette;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionAdapter;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

public class Costs extends LinearLayout implements FlippableView {

    FlippableView view;
    /**
     * The seek bar covers min..max in steps of step, so progress p stands for min + step * p.
     */
    int step = 1;
    int max = 50;
    int min = 1;
    private Fragment frag;

    /**
     * Shows at most two decimals and drops trailing zeros: 7.0 prints as "7" and 212.91676 as
     * "212.92".
     */
    private DecimalFormat format = new DecimalFormat("#.##");

    public Costs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    public Costs(Context ctx, FlippableView view) {
        super(ctx);
        this.view = view;

        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    public Costs(FragmentActivity ctx, Fragment frag) {
        super(ctx);


        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        this.frag = frag;
    }


    @Override
    public void deactivate() {

    }

    /**
     * Registers this view as DataModule's current flippable view before inflating the costs layout
     * into itself.
     */
    private void initLayout() {

        final DataModule dm = DataModule.getInstance();
        dm.setCurrentFlippableView(this);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.costs, this);
        Log.d("breathetest", "costs init layout");
    }


    @Override
    public void doAnim() {

    }

    public void setAppBarWidth() {
        View v = findViewById(R.id.appbar);
        if (v != null)
            v.getLayoutParams().height = DataModule.getInstance().getDiplayHeight() / 3;
    }

    /**
     * Wraps the background with DrawableCompat so the tint also applies on older platform
     * versions, then sets the wrapped drawable back. The view must already have a background.
     */
    public void tintWidget(View view, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(view.getBackground());
        DrawableCompat.setTint(wrappedDrawable, color);
        view.setBackgroundDrawable(wrappedDrawable);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setAppBarWidth();

    }

    @Override
    public void onFinishInflate() {
        doAnim();
        MainActivity context = (MainActivity) getContext();
        TU.acc().setContext(getContext().getApplicationContext());
        final SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar2);
        title = (TextView) findViewById(R.id.textView8);
        try
            {

            // A failure while tinting the progress drawable is ignored, and the seek bar keeps its
            // default colors.
            seekbar.getProgressDrawable().setColorFilter(
                    getResources().getColor(R.color.darkGray), PorterDuff.Mode.SRC_IN);
            }
        catch (Exception ex)
            {

            }
        // With the defaults, (50 - 1) / 1 gives a maximum progress of 49, so values run from 1 to
        // 50.
        seekbar.setMax((max - min) / step);
        seekbar.setOnSeekBarChangeListener(

                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // Turns progress back into a count. Progress 19 gives 1 + 1 * 19 = 20
                        // cigarettes, which fills the title's _count_ placeholder and the cost
                        // fields.
                        double value = min + step * progress;


                        Log.d("seekbar", "" + value);
                        int iVal = (int) value;
                        String text = TU.acc().text(R.string.coststitle);
                        text = text.replace("_count_", "<b>" + iVal + "</b>");
                        title.setText(Html.fromHtml(text));
                        updateProgress(iVal);
                    }
                });

        CigData cd = DataModule.getInstance().getCigData();
        if (cd.getDate() != null) {
            // A stored consumption at or above max raises max by half of it, using integer
            // division. For example, 60 gives 60 + 30 = 90 and a bar maximum of 89, with progress
            // (60 - 1) / 1 = 59 showing 60.
            if (cd.getConsumption() >= max) {
                max = cd.getConsumption() + cd.getConsumption() / 2;
                seekbar.setMax((max - min) / step);
            }
            // The listener is already installed, so this call fills the title and the costs
            // whenever the progress actually changes. Without a saved date it starts at progress
            // 10, which is 11 cigarettes.
            seekbar.setProgress((cd.getConsumption() - min) / step);
        } else
            seekbar.setProgress(10);


        // When this view was created for a Summary, it reuses that summary's palette for the
        // header color.
        if (view instanceof Summary) {

            adjustColors(((Summary) view).getPalette());
        }
    }


    /**
     * Setting 0 before 10 forces a change event even if the bar already sat at 10. Without it, the
     * title and costs would not be recomputed.
     */
    public void updateAfterQuit() {
        SeekBar seekbar = (SeekBar) findViewById(R.id.seekBar2);

        seekbar.setProgress(0);
        seekbar.setProgress(10);
    }


    private TextView title;

    /**
     * Fills the share template from the values cached by the last updateProgress call. The
     * currency is appended with no space, unlike on the on-screen labels. The prices stay 0 if no
     * progress update has run with a saved date.
     */
    String getShareString() {
        final CigData cd = DataModule.getInstance().getCigData();

        String share = TU.acc().text(R.string.sharezigs);
        share = share.replace("_count_", mconsumption + "");


        share = share.replace("_day_", format.format(pricePerDay) + cd.waehrung);
        share = share.replace("_week_", format.format(pricePerWeek) + cd.waehrung);
        share = share.replace("_monat_", format.format(pricePerMonth) + cd.waehrung);
        share = share.replace("_year_", format.format(pricePerYear) + cd.waehrung);
        return share;

    }

    int mconsumption;
    double pricePerCig;
    double pricePerDay;
    double pricePerWeek;
    double pricePerMonth;
    double pricePerYear;

    /**
     * Does nothing until CigData has a date. Otherwise it caches the figures for sharing and
     * writes them to the five cost labels. For example, 0.35 per cigarette and 20 a day give 7 per
     * day, 49 per week, 212.92 per month and 2555 per year.
     */
    private void updateProgress(final int consumption) {
        final CigData cd = DataModule.getInstance().getCigData();
        if (cd.getDate() != null) {

            mconsumption = consumption;
            pricePerCig = cd.getPricePerCig();

            pricePerDay = (double) (pricePerCig * consumption);
            pricePerWeek = (pricePerDay * 7);
            // average number of weeks per month
            pricePerMonth = (pricePerWeek * 4.34524);
            // A year is taken as twelve of these averaged months, which is about 52.14 weeks.
            pricePerYear = (pricePerMonth * 12);
            TextView yerasKostenYears = (TextView) findViewById(R.id.yearsZigsYears);
            TextView yearsKostenZigs = (TextView) findViewById(R.id.yearsKostenZigs);
            TextView yearsKostenTag = (TextView) findViewById(R.id.yearsKostenTag);
            TextView yearsKostenWoche = (TextView) findViewById(R.id.yearsKostenWoche);
            TextView yearsKostenMonat = (TextView) findViewById(R.id.yearsKostenMonat);

            double kosten = pricePerCig;
            yearsKostenZigs.setText(format.format(kosten) + " " + cd.waehrung);

            kosten = pricePerDay;
            yearsKostenTag.setText(format.format(kosten) + " " + cd.waehrung);

            kosten = pricePerWeek;
            yearsKostenWoche.setText(format.format(kosten) + " " + cd.waehrung);

            kosten = pricePerMonth;
            yearsKostenMonat.setText(format.format(kosten) + " " + cd.waehrung);

            kosten = pricePerYear;
            yerasKostenYears.setText(format.format(kosten) + " " + cd.waehrung);
        }
    }


    /**
     * Builds the share text before opening the dialog, so the dialog shares the figures shown at
     * that moment.
     */
    public void showShare() {


        ArrayList<Item> items = new ArrayList<Item>();
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR)
            ;

        final String share = getShareString();

        final MainActivity m = (MainActivity) getContext();

        items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));

        items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));


        SelectionAdapter adapter = new SelectionAdapter(getContext(), items);

        final DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setHeader(R.layout.dialogheaderitem)
                .setGravity(Gravity.BOTTOM)
                .setAdapter(adapter)
                .setPadding(50, 25, 50, 25)
                .setContentHeight(600)
                .setContentBackgroundResource(R.drawable.appbackground)
                .setExpanded(false)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                        SelectionData o = (SelectionData) item;
                        if (o.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
                            Utils.showFacebook((MainActivity) m);
                        } else if (o.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
                            Utils.showTwitter((MainActivity) m);
                        } else if (o.getDistance().equals(TU.acc().text(R.string.andere))) {
                            Utils.showShareOtherButFacebookInfoBefore(share, m);
                        } else if (o.getDistance().equals(TU.acc().text(R.string.community))) {
                            Utils.showShareCommunity(m, share);


                        }

                        dialog.dismiss();
                    }
                })

                .create();

        // The header view exists only after create(), so its title is set between create() and
        // show().
        TextView title = (TextView) dialog.getHeaderView().findViewById(R.id.text);
        title.setText(TU.acc().text(R.string.status_teilen));


        dialog.show();


    }


    @Override
    public void activate() {
        final CigData cd = DataModule.getInstance().getCigData();

        if (cd.getDate() != null)
            ;
        else ;

    }


    @Override
    public void setTitle() {
    }

    @Override
    public void init() {

    }


    private Palette palette;

    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);

        return ((BitmapDrawable) iv1.getDrawable()).getBitmap();
    }

    /**
     * Colors the stats header with the palette's light muted swatch, or with the dingensfarbe
     * color resource when the palette has none.
     */
    public void adjustColors(final PPalette palette) {
        if (palette != null) {

            View stats = findViewById(R.id.statsheader);

            PPalette.Swatch light = palette.getLightMutedSwatch();
            if (light != null) stats.setBackgroundDrawable(new ColorDrawable(light.getRgb()));
            else
                stats.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dingensfarbe)));


            PPalette.Swatch vibrant = palette.getVibrantSwatch();


        }
    }

    public void updateStatusBar() {
    }


    @Override
    public void asyncCallback(AsyncTask task) {
        if (task instanceof ImageLoaded) {

        } else if (task instanceof LoadTipsAT) {

        }
    }

}
