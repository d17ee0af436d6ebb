/*
 * Shows a set of labelled substance values in TextViews and lets the user share them as plain
 * text. The one- and two-argument constructors register the view with DataModule and inflate
 * R.layout.poisons into it. When onFinishInflate runs, it binds the thirteen TextView fields, puts
 * a count of 0 into the header, and hands the view to the Evaluator singleton. getShareString
 * reads whatever text those fields hold at the time, so it depends on onFinishInflate having bound
 * them. showShare offers that text through a bottom dialog.
 */
package org.lanririx.breathe.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.ImageLoaded;
import org.lanririx.breathe.at.LoadTipsAT;
import org.lanririx.breathe.data.CigData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.NewDialogListAdapter;
import org.lanririx.breathe.data.PPalette;
import org.lanririx.breathe.data.SelectionData;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;

public class Poisons extends LinearLayout implements FlippableView {

    public TextView kohlenmonixid;
    public TextView teer;
    public TextView nikotin;
    public TextView cig;
    public TextView stickstoffoxid;
    public TextView styrol;
    public TextView aceton;
    public TextView blausauere;
    public TextView benzol;
    public TextView formaldehydt;
    public TextView bluatadien;
    public TextView acetaldehyd;
    public TextView acrolein;
    /**
     * The pattern keeps at least one integer digit and exactly two decimals, so 3.14159 gives
     * "3.14" and 0.5 gives "0.50".
     */
    public DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Four fixed decimals, used for the share count: 2.5 gives "2.5000" and 12.345678 rounds to
     * "12.3457".
     */
    public DecimalFormat dfcig = new DecimalFormat("#0.0000");
    private Fragment frag;
    private Palette palette;

    @Override
    public void deactivate() {

    }

    public Poisons(Context ctx) {
        super(ctx);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();

    }

    public Poisons(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        initLayout();
    }

    /**
     * Only stores the fragment: nothing is inflated or registered here, and every TextView field
     * stays null until onFinishInflate binds it.
     */
    public Poisons(FragmentActivity activity, Fragment f) {
        super(activity);
        setDrawingCacheEnabled(false);
        setAnimationCacheEnabled(false);
        this.frag = f;

    }

    private void initLayout() {
        // Runs before inflation, so DataModule already points at this instance while the child
        // layout is being built.
        DataModule.getInstance().setCurrentFlippableView(this);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.poisons, this);


        Log.d("breathetest", "years init layout");

        // innerlay is made visible only above API level 10; on level 10 and below it keeps
        // whatever visibility the layout XML gives it.
        if (Build.VERSION.SDK_INT > 10)
            findViewById(R.id.innerlay).setVisibility(View.VISIBLE);


    }

    @Override
    public void doAnim() {

    }

    /**
     * Despite the name, this sets the app bar's height to one third of the display height, using
     * integer division: 1920 gives 640 and 1000 gives 333. The null check covers layouts without
     * an appbar view.
     */
    public void setAppBarWidth() {
        View v = findViewById(R.id.appbar);
        if (v != null) {
            v.getLayoutParams().height = DataModule.getInstance().getDiplayHeight() / 3;
        }
    }

    /**
     * The background is wrapped through DrawableCompat so that setTint also applies on older
     * platform levels, and the tinted wrapper then replaces the view's background.
     */
    public void tintWidget(View v, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(v.getBackground());

        DrawableCompat.setTint(wrappedDrawable, color);
        v.setBackgroundDrawable(wrappedDrawable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the one-third height after a configuration change such as rotation, using
        // whatever display height DataModule reports at that point.
        setAppBarWidth();
    }

    @Override
    public void onFinishInflate() {


        doAnim();

        // The cast requires the hosting Context to be a MainActivity; any other Context throws
        // ClassCastException before any field is bound.
        MainActivity context = (MainActivity) getContext();
        // TU gets the application context before the TU.acc().text calls below use it.
        TU.acc().setContext(getContext().getApplicationContext());
        teer = (TextView) findViewById(R.id.teer);
        nikotin = (TextView) findViewById(R.id.nikotin);
        kohlenmonixid = (TextView) findViewById(R.id.kohlenmonixid);
        stickstoffoxid = (TextView) findViewById(R.id.stickstoff);
        blausauere = (TextView) findViewById(R.id.blaus);
        bluatadien = (TextView) findViewById(R.id.blutadien);
        benzol = (TextView) findViewById(R.id.benzol);
        styrol = (TextView) findViewById(R.id.styrol);
        formaldehydt = (TextView) findViewById(R.id.formaldehyt);
        acetaldehyd = (TextView) findViewById(R.id.acetaldehyp);
        aceton = (TextView) findViewById(R.id.aceton);
        acrolein = (TextView) findViewById(R.id.acrolein);

        cig = (TextView) findViewById(R.id.textView8);

        // The "_count_" placeholder becomes "<b>0</b>", and Html.fromHtml renders it bold, so the
        // header starts at zero.
        String text = TU.acc().text(R.string.giftstoffetitle);
        text = text.replace("_count_", "<b>" + 0 + "</b>");

        cig.setText(Html.fromHtml(text));



        Evaluator.getEvaluator().setPoisonlayout(this);
    }

    /**
     * The count comes from CigData formatted with dfcig, so 3.5 becomes "3.5000". A blank line
     * follows, then one "label: value" line per substance in a fixed order. Each value is the
     * current text of its TextView, so a field that was never bound makes this throw.
     */
    String getShareString() {

        CigData cd = DataModule.getInstance().getCigData();

        String text = TU.acc().text(R.string.sharegiftstoffe);

        text = text.replace("_count_", dfcig.format(cd.calcCigsNotSmokedDP()));
        text = text + "\n";
        text = text + "\n" + TU.acc().text(R.string.Teer) + ": " + teer.getText();
        text = text + "\n" + TU.acc().text(R.string.nikotin) + ": " + nikotin.getText();
        text = text + "\n" + TU.acc().text(R.string.kohlenmonixid) + ": " + kohlenmonixid.getText();
        text = text + "\n" + TU.acc().text(R.string.stickstoff) + ": " + stickstoffoxid.getText();
        text = text + "\n" + TU.acc().text(R.string.blaus) + ": " + blausauere.getText();
        text = text + "\n" + TU.acc().text(R.string.blutadien) + ": " + bluatadien.getText();
        text = text + "\n" + TU.acc().text(R.string.benzol) + ": " + benzol.getText();
        text = text + "\n" + TU.acc().text(R.string.styrol) + ": " + styrol.getText();
        text = text + "\n" + TU.acc().text(R.string.formaldehyt) + ": " + formaldehydt.getText();
        text = text + "\n" + TU.acc().text(R.string.acetaldehyp) + ": " + acetaldehyd.getText();
        text = text + "\n" + TU.acc().text(R.string.aceton) + ": " + aceton.getText();
        text = text + "\n" + TU.acc().text(R.string.acrolein) + ": " + acrolein.getText();


        return text;
    }

    public void showShare() {


        ArrayList<Item> items = new ArrayList<Item>();

        int myint = Integer.parseInt(Build.VERSION.SDK);

        if (myint >= 7) {
        }

        // The share text is built once, before the dialog opens. The click handler uses this
        // snapshot even if the fields change while the dialog is showing.
        final String share = getShareString();

        final MainActivity m = (MainActivity) getContext();

        // Two entries are added, and their order fixes their position in the dialog.
        items.add(new SelectionData(TU.acc().text(R.string.community), R.drawable.abtip));
        items.add(new SelectionData(TU.acc().text(R.string.andere), R.drawable.share));

        NewDialogListAdapter adapter = new NewDialogListAdapter(getContext(),
                items);

        // A bottom-anchored, collapsed dialog with a fixed content height of 600. Its header's
        // R.id.text title is filled in after create().
        final DialogPlus dialog = DialogPlus.newDialog(getContext())
                .setHeader(R.layout.dialogheaderitem)
                .setGravity(Gravity.BOTTOM).setAdapter(adapter)
                .setPadding(50, 25, 50, 25).setContentHeight(600)
                .setContentBackgroundResource(R.drawable.appbackground)
                .setExpanded(false)
                .setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(DialogPlus dialog, Object obj, View v, int position) {

                        // The choice is made by comparing the item's getDistance() string with
                        // localized labels, not by position. It therefore depends on that string
                        // matching the label text the entry was built with.
                        SelectionData item = (SelectionData) obj;

                        if (item.getDistance().equals(TU.acc().text(R.string.fb_pin))) {
                            Utils.showFacebook(m);
                        } else if (item.getDistance().equals(TU.acc().text(R.string.twittertweet))) {
                            Utils.showTwitter(m);
                        } else if (item.getDistance().equals(TU.acc().text(R.string.andere))) {
                            Utils.showShareOtherButFacebookInfoBefore(share, m);
                        } else if (item.getDistance().equals(TU.acc().text(R.string.community))) {
                            Utils.showShareCommunity(m, share);
                        }
                        // Dismisses the dialog after any branch, including when no label matches.
                        dialog.dismiss();
                    }

                }).create();

        TextView title = (TextView) dialog.getHeaderView().findViewById(
                R.id.text);
        title.setText(TU.acc().text(R.string.status_teilen));

        dialog.show();
    }


    @Override
    public void activate() {

    }

    @Override
    public void setTitle() {

    }

    @Override
    public void init() {

    }

    /**
     * Assumes the header ImageView currently holds a BitmapDrawable. Any other drawable fails the
     * cast, and a missing drawable throws NullPointerException.
     */
    public Bitmap getPaletteBitmap() {
        View v = findViewById(R.id.doubleheader);
        ImageView iv1 = (ImageView) v.findViewById(R.id.header);
        Bitmap bit = ((BitmapDrawable) iv1.getDrawable()).getBitmap();
        return bit;
    }

    /**
     * A null palette changes nothing. Otherwise userheader gets the light muted swatch colour, or
     * the dingensfarbe resource colour when that swatch is absent.
     */
    public void adjustColors(PPalette palette) {
        if (palette != null) {
            View stats = findViewById(R.id.userheader);
            PPalette.Swatch swatch2 = palette.getLightMutedSwatch();

            if (swatch2 != null) {
                stats.setBackgroundDrawable(new ColorDrawable(swatch2.getRgb()));

            } else {
                stats.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dingensfarbe)));
            }

            swatch2 = palette.getVibrantSwatch();
        }
    }


    public void updateStatusBar() {

    }

    @Override
    public void asyncCallback(AsyncTask at) {
        if (at instanceof ImageLoaded) {


        } else if (at instanceof LoadTipsAT) {

        }
    }


}
