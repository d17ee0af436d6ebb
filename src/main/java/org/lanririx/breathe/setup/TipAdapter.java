/*
 * Adapter that renders each Item either as a tip row (mode 0) or as a comment row (mode 1,
 * MODE_DETAIL), picking one of two layout sets from the imageDesign2 setting. getView inflates a
 * row when the recycled one is missing or is a SectionLayout, and caches its child views in a
 * TipHolder kept as the row's tag. It then binds those views from the item cast to TipData or
 * CommentData. Several tip views call showDetails, which packs the tip into a Bundle stored in
 * DataModule and asks MainActivity to switch to fragment 50. Any exception while binding is
 * logged, and the row is returned as it stands.
 */
package org.lanririx.breathe.setup;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.data.CommentData;
import org.lanririx.breathe.data.DataModule;
import org.lanririx.breathe.data.UserData;
import com.makeramen.roundedimageview.RoundedImageView;

public class TipAdapter extends ArrayAdapter<Item> {
    private Context context;
    private DecimalFormat moneyFormat = new DecimalFormat("#0.00");

    /**
     * Mode value for comment rows; the two-argument constructor uses mode 0, which renders tips.
     */
    public static int MODE_DETAIL = 1;

    private int mode = 0;

    /**
     * Both constructors read SharedPreferences through DataModule's main activity, so that
     * activity has to be available before the adapter is built.
     */
    public TipAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        this.context = context;
        settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
        mode = 0;
    }

    public TipAdapter(Context context, ArrayList<Item> items, int mode) {
        super(context, 0, items);
        this.context = context;
        settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
        this.mode = mode;

    }

    private LayoutInflater vi;
    /**
     * Overwritten by every getView call, so click listeners capture the current row in the final
     * local rowView instead of reading this field later.
     */
    View row;
    SharedPreferences settings;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        row = convertView;


        int tipitemnew = R.layout.tipitemnew;
        int commentitemnew = R.layout.commentitemnew;

        int tipRes;
        int comRes;


        // An imageDesign2 of 0, which is also the default when the key is unset, selects
        // tipitemnew and commentitemnew; any other value selects tipitem and commentitem.
        int imageDesign = settings.getInt("imageDesign2", 0);



        if (imageDesign == 0) {
            tipRes = R.layout.tipitemnew;
            comRes = R.layout.commentitemnew;

        } else {
            tipRes = R.layout.tipitem;
            comRes = R.layout.commentitem;

        }

        try {


            final Item item = getItem(position);

            // A SectionLayout is never reused as a tip or comment row, because only rows inflated
            // here get a TipHolder tag.
            if (row == null || row instanceof SectionLayout) { // new row:
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // With a mode other than 0 or 1, nothing is inflated here.
                if (mode == 0) {
                       row = inflater.inflate(tipRes, null);



                } else if (mode == 1) {

                      row = inflater.inflate(comRes, null);
                }



                TipHolder holder = new TipHolder();


                // Tip and comment layouts are queried with the same ids; an id that the inflated
                // layout lacks leaves its field null.
                holder.fav = row.findViewById(R.id.fav);

                holder.border = row.findViewById(R.id.LinearLayout05);
                holder.text = (TextView) row.findViewById(R.id.editnachricht);


                holder.rating2 = (TextView) row.findViewById(R.id.bewertungscount2);


                holder.datum = (TextView) row.findViewById(R.id.datum);

                holder.weiterlesen = (TextView) row.findViewById(R.id.weiterlesen);
                holder.bar = (RatingBar) row.findViewById(R.id.ratingBar);
                holder.tuser = (TextView) row.findViewById(R.id.anzeigeName);
                holder.vd = row.findViewById(R.id.detailicon);

                // Uses the same id as datum, so both fields point at one view.
                holder.datumComment = (TextView) row.findViewById(R.id.datum);


                holder.ic = row.findViewById(R.id.commenticon);

                holder.title = row.findViewById(R.id.linearLayout123);
                holder.commentBorder = row.findViewById(R.id.commentText);
                holder.commentText = (TextView) row.findViewById(R.id.commentText);
                holder.name = (TextView) row.findViewById(R.id.commentName);

                holder.commentBack = row.findViewById(R.id.trophyBackground);
                row.setTag(holder);


            }

            // A reused row must carry the TipHolder set above; anything else makes this cast throw
            // into the catch.
            final TipHolder holder = (TipHolder) row.getTag();


            if (mode == 0) {

                // In mode 0 every item must be a TipData; otherwise the cast throws and the row is
                // left unbound.
                final TipData tip = (TipData) item;



                String commentCount = TU.acc().text(R.string.commentcount);
                // Fills the _count_ placeholder, so a text of "_count_ comments" with commentcount
                // 3 reads "3 comments".
                commentCount = commentCount.replace("_count_", "" + tip.commentcount);

                final    View border = holder.border;
                final TextView text = holder.text;


                final TextView rating2 = holder.rating2;

                final TextView datum = holder.datum;
                datum.setText(Evaluator.df().format(tip.getDate()));
                final TextView weiterlesen = holder.weiterlesen;
                final RatingBar bar = holder.bar;
                final TextView tuser = holder.tuser;


                final View vd = holder.vd;

                vd.setBackgroundDrawable(ColorUtils.getBackgroundDrawableOverviewButtons(getContext()));



                final View rowView = row;



                // weiterlesen, tuser and bar open the details at position 0, while rating2 further
                // down opens them at position 1.
                weiterlesen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                          showDetails(tip,rowView,bar,0);
                      }
                });
                tuser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        showDetails(tip, rowView, bar,0);
                    }
                });
                bar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDetails(tip, rowView, bar,0);
                    }
                });

                // Reset on every bind, because a recycled row may still show this view from a
                // longer tip; it becomes visible only when the text is cut.
                weiterlesen.setVisibility(View.INVISIBLE);


                String viewContent = tip.getContent();
                // Content over 150 characters is cut, so a 200-character tip shows its first 150
                // characters followed by "...".
                if (tip.getContent().length() > 150) {
                    viewContent = tip.getContent().substring(0, 150) + "...";
                    weiterlesen.setVisibility(View.VISIBLE);
                }

                text.setText(viewContent);





                if (tip.guid.equals("1"))
                {
                }
                tuser.setText(tip.getUserName());



                border.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tipborder));
                // Name colour rules apply in order and later ones win: gray for usertype 2, else
                // black; then yellow or orange for a "pro" version; then light blue for a super
                // user.
                if (tip.usertype==2)
                {
                    tuser.setTextColor(context.getResources().getColor(R.color.gray));
                }
                else
                tuser.setTextColor(Color.BLACK);

                View fav = holder.fav;
                fav.setVisibility(tip.isFav()?View.VISIBLE:View.GONE);


                if (tip.version.equals("pro"))
                {

                    if (tip.usertype==2)
                    {
                        tuser.setTextColor(context.getResources().getColor(R.color.yellow));

                    }
                    else
                    tuser.setTextColor(context.getResources().getColor(R.color.orange));

                }

                if (DataModule.getInstance().isSuperUser("" + tip.userid))

                    tuser.setTextColor(context.getResources().getColor(R.color.blue_LIGHT));


                rating2.setText(commentCount);
                rating2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDetails(tip, rowView, bar, 1);
                    }
                });

                // A dd of 0 is shown as 2.5 stars, and showDetails later passes that shown value
                // on.
                if (tip.dd != 0) {

                    bar.setRating((float) (tip.dd));
                } else
                    bar.setRating((float) 2.5);


                LayerDrawable stars = (LayerDrawable) bar.getProgressDrawable();
                // Layer 2 of the rating bar's layer list is the filled-star progress layer, tinted
                // with the theme's dark colour; a progress drawable that is not a LayerDrawable
                // throws into the catch.
                stars.getDrawable(2).setColorFilter(ColorUtils.getColorDark(getContext()), PorterDuff.Mode.SRC_ATOP);

                UserData d = DataModule.getInstance().getUserHelperUser(context,""+tip.userid);


                // Loads the author's picture at 60 by 60 into vd, which therefore has to be an
                // ImageView.
                DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(),DataModule.getInstance().getMainActivity().getCurrentView(), d, 60, 60,
                        (ImageView) vd);



                if (vd instanceof RoundedImageView)
                {
                    RoundedImageView ricon = (RoundedImageView) vd;

                    // Online users get a 6-pixel green border and others a 4-pixel light gray one;
                    // the tip path looks up the UserData id, while the comment path below uses the
                    // raw userid string.
                    if (DataModule.getInstance().getUsersOnlineMap().containsKey(d.getId())) {
                        ricon.setCornerRadius(10);
                        ricon.setBorderWidth(6f);
                        ricon.setBorderColor(getContext().getResources().getColor(R.color.onlinegreen));
                    } else {
                        ricon.setCornerRadius(10);
                        ricon.setBorderWidth(4f);
                        ricon.setBorderColor(getContext().getResources().getColor(R.color.lightGray));
                    }
                }
                vd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

            } else

            {

                // Comment rows: the item must be a CommentData, and its picture is loaded at 26 by
                // 26 with no view passed.
                CommentData com = (CommentData) item;
                String s = "" + com.userid;


                final View ic = holder.ic;

                UserData d = DataModule.getInstance().getUserHelperUser(context,""+com.userid);

                TextView datum = holder.datumComment;
                datum.setText(Evaluator.df().format(com.date));

                {


                    DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, d, 26, 26, (ImageView) ic);



                }
                if (ic instanceof RoundedImageView)
                {
                    RoundedImageView ricon = (RoundedImageView) ic;

                    if (DataModule.getInstance().getUsersOnlineMap().containsKey(""+com.userid)) {
                        ricon.setCornerRadius(10);
                        ricon.setBorderWidth(6f);
                        ricon.setBorderColor(getContext().getResources().getColor(R.color.onlinegreen));
                    } else {
                        ricon.setCornerRadius(10);
                        ricon.setBorderWidth(4f);
                        ricon.setBorderColor(getContext().getResources().getColor(R.color.lightGray));
                    }
                }




                final TextView text = holder.commentText;
                final TextView name = holder.name;

                text.setText(com.text);
                name.setText(com.name);

                // Comment names are orange for "pro" and black otherwise, with light blue for a
                // super user overriding both.
                if (com.version.equals("pro"))
                    name.setTextColor(context.getResources().getColor(R.color.orange));
                else
                     name.setTextColor(Color.BLACK);

                if (DataModule.getInstance().isSuperUser("" + com.userid))
                    name.setTextColor(context.getResources().getColor(R.color.blue_LIGHT));


                   holder.commentBack.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.tipborder));



            }
        }
        catch (Exception ex)
        {
         Log.e("comments", "Error Loading Comments in Adapter "+ex);

        }
        return row;
    }

    /**
     * Builds the detail bundle from the tip and the bar's current rating, stores it in DataModule,
     * then switches MainActivity to fragment 50 with pos; getContext() must be a MainActivity, or
     * the last cast throws outside any catch here.
     */
    public void showDetails(final TipData tip,final View cw,final RatingBar bar,int pos) {
        Bundle args = new Bundle();

        UserData d = DataModule.getInstance().getUserHelperUser(getContext(),""+tip.userid);
        // The UserData returned by getUserHelperUser is given the tip's user name before the
        // details open.
        d.setName(tip.userName);
        args.putString("tip.userid", "" + tip.userid);
        args.putString("tip.usertyp", "" + tip.usertype);
        args.putString("tip.singleName", tip.singleName);
        args.putString("tip.name", tip.userName);
        args.putFloat("tip.val", bar.getRating());

        args.putLong("tip.date", tip.getDate().getTime());
        args.putString("tip.text", tip.content);



        args.putString("tip.bew", "");

        args.putString("tip.id", tip.key);
        args.putString("tip.commentcount", "" + tip.commentcount);


        args.putString("tip.version", tip.version);

        DataModule.getInstance().setCurrentTipBundle(args);

        ((MainActivity)getContext()).switchToFragment(50,pos);
    }


    /**
     * Per-row cache of child views, so getView looks them up only once, when the row is inflated.
     */
    static class TipHolder {
        public View fav;
        private RatingBar bar;
        private TextView datumComment;
        private TextView datum;
        private TextView text;
        private TextView rating2;
        private TextView tuser;
        private View title;
        private TextView commentText;
        private TextView name;
        private View ic;
        private View vd;
        private View commentBorder;
        private View border;
        public View commentBack;
        TextView  weiterlesen;
    }
}
