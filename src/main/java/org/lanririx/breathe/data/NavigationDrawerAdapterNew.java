/*
 * Feeds a navigation drawer RecyclerView from a list of Item objects, where each item's
 * getItemType value picks both the layout to inflate and the binding branch: 1 is the account
 * header, 0 a selectable entry, 2 a caption and 3 a separator. onCreateViewHolder inflates the
 * layout for the type, NavigationItemHolder looks up every child view any layout might hold, and
 * onBindViewHolder fills only the views that were found. The user, the palette and the main
 * activity all come from the DataModule singleton. Navigation is handed to the main activity as
 * fragment numbers.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Item;
import org.lanririx.breathe.setup.Utils;
import org.lanririx.breathe.setup.VeryNewLoginActivity;

/**
 * Implements SectionedAdapter so a FastScrollRecyclerView can ask for a label for each row; see
 * getSectionName.
 */
public class NavigationDrawerAdapterNew
        extends RecyclerView.Adapter<NavigationDrawerAdapterNew.NavigationItemHolder> implements FastScrollRecyclerView.SectionedAdapter
{
    /**
     * Read once when the adapter is built, so DataModule must already hold the main activity at
     * construction time; the same holds for ctx below.
     */
    SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
     private List<Item> items;
    private RecyclerView recycler;
    /**
     * Used only for the fallback border color of the header avatar; other resource lookups go
     * through the recycler's context.
     */
    final Context ctx = DataModule.getInstance().getMainActivity();
    /**
     * The list is kept by reference, so callers that change it must notify the adapter themselves;
     * the recycler supplies the context for resources and colors.
     */
    public NavigationDrawerAdapterNew(List<Item> list, RecyclerView recycler) {
        this.items = list;
        this.recycler = recycler;
    }
    @Override
    public int getItemCount() {
         return items.size();
    }
    public Context getContext() {
        return recycler.getContext();
    }

    @Override
    public void onBindViewHolder(final NavigationItemHolder holder, int position) {

        // The item's type selects the branch below and must match what getItemViewType reported,
        // since the holder's layout was inflated for that type.
        Item item = items.get(position);
        final Context context = recycler.getContext();

         if (item.getItemType() == 1) {

            View back = holder.back;
            LinearLayout right = holder.right;
            LinearLayout back2 = holder.back2;
            TextView text = holder.text;
            ImageView icon = holder.icon;

            // The header label falls back to the create-user string unless a user exists with a
            // non-empty name, e.g. a user named "" still shows the create-user text.
            String accItem = TU.acc().text(R.string.createuser);
            if ((DataModule.getInstance().getUser() != null && DataModule.getInstance().getUser().getName().length() > 0)) {
                accItem = DataModule.getInstance().getUser().getName();
            }

            // A missing user means no palette, which leaves every color below at its fixed
            // default.
            Palette palette = DataModule.getInstance().getUser() != null ? DataModule.getInstance().getUser().getPalette() : null;
            // Version 0 gives light text and hides the gold badge; any other version gives gold
            // text and shows the badge. Both cases set visibility explicitly because holders are
            // reused across binds.
            if (DataModule.version == 0) {
                if (text != null)
                    text.setTextColor(ContextCompat.getColor(context, R.color.white_less));
                if (holder.golditem != null)
                    holder.golditem.setVisibility(View.GONE);

            } else {
                if (text != null) {
                    int colordmgold = ContextCompat.getColor(context, R.color.gold_BASE);
                    text.setTextColor(colordmgold);
                }
                if (holder.golditem != null)
                    holder.golditem.setVisibility(View.VISIBLE);

            }

            // When the user's palette has a dark muted swatch, its title text color replaces the
            // color set just above, animated from and to the same value.
            if (palette != null && holder.text != null && palette.getDarkMutedSwatch() != null)
                Utils.animateTextViewColor(getContext(), text, palette.getDarkMutedSwatch().getTitleTextColor(), palette.getDarkMutedSwatch().getTitleTextColor());

            // Each action button is first tinted with this gray so a recycled holder does not keep
            // an earlier palette color; a matching swatch then replaces it.
            int abColor = ContextCompat.getColor(getContext(), R.color.darkGray);

            FloatingActionButton abHome = holder.abhome;

            FloatingActionButton abUser = holder.abinspect;
            if (abUser != null) {
                // The avatar button, the avatar image and the name share this rule: without a
                // logged-in user the login activity opens with request code 102, and its result
                // goes back to the main activity; otherwise fragment 1 is shown.
                abUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (!DataModule.getInstance().getUser().isLoggedIn()) {

                            // launching login activity
                            Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
                            DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);

                        } else {
                            DataModule.getInstance().getMainActivity().switchToFragment(1);
                        }
                     }
                });

                abUser.setBackgroundTintList(ColorStateList.valueOf(abColor));

                if (palette != null && palette.getLightMutedSwatch() != null)
                    Utils.animateAbColor(getContext(), abUser,  palette.getLightMutedSwatch().getRgb(), palette.getLightMutedSwatch().getRgb());

            }


            if (abHome != null) {
                abHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DataModule.getInstance().getMainActivity().switchToFragment(11);

                    }
                });

                abHome.setBackgroundTintList(ColorStateList.valueOf(abColor));

                // Unlike the other two buttons, the home button always gets a second color: the
                // vibrant swatch or, lacking it, the theme's dark color darkened by the factor
                // 0.88.
                if (palette != null&& palette.getVibrantSwatch() != null)
                    Utils.animateAbColor(getContext(), abHome, palette.getVibrantSwatch().getRgb(), palette.getVibrantSwatch().getRgb());
                else
                    Utils.animateAbColor(getContext(), abHome, ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88F), ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.88F));

             }



            FloatingActionButton abMsg = holder.abmsg;
            if (abMsg != null) {
                abMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DataModule.getInstance().getMainActivity().switchToFragment(60);

                    }
                });

                abMsg.setBackgroundTintList(ColorStateList.valueOf(abColor));

                if (palette != null&& palette.getMutedSwatch() != null)
                    Utils.animateAbColor(getContext(), abMsg, palette.getMutedSwatch().getRgb(), palette.getMutedSwatch().getRgb());

             }





            if (icon != null) {


                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!DataModule.getInstance().getUser().isLoggedIn()) {

                            // launching login activity
                            Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
                            DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);

                        } else {
                            DataModule.getInstance().getMainActivity().switchToFragment(1);
                        }
                     }
                });

                // Loads the current user's picture into the avatar at a size of 400 by 400 through
                // DataModule.
                DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, DataModule.getInstance().getUser(), 400, 400, icon);
                // The header background starts as the block color and is then animated to the
                // palette's dark muted color, which falls back to block when the palette lacks
                // that swatch.
                int color1 = getContext().getResources().getColor(R.color.block);
                if (holder.accountBack != null)
                    holder.accountBack.setBackgroundColor(color1);


                // The border changes only for a RoundedImageView; getMutedColor returns
                // verylightGray when the palette has no muted swatch.
                if (icon instanceof RoundedImageView && palette != null) {
                    ((RoundedImageView) icon).setBorderColor(palette.getMutedColor(ContextCompat.getColor(ctx, R.color.verylightGray)));

                 }
                if (palette != null && holder.accountBack != null)
                    Utils.animateViewColorFast(getContext(), holder.accountBack, palette.getDarkMutedColor(color1), palette.getDarkMutedColor(color1));




            }


            if (text != null) {
                text.setText(accItem);

                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!DataModule.getInstance().getUser().isLoggedIn()) {

                            // launching login activity
                            Intent myIntent = new Intent(DataModule.getInstance().getMainActivity(), VeryNewLoginActivity.class);
                            DataModule.getInstance().getMainActivity().startActivityForResult(myIntent, 102);

                        } else {
                            DataModule.getInstance().getMainActivity().switchToFragment(1);
                        }
                     }
                });


            }




        } else if (item.getItemType() == 2) {


            // Caption rows are cast to SelectionData, so a type 2 item of another class throws a
            // ClassCastException here; getDistance supplies the caption text.
            SelectionData ditem = (SelectionData) item;
            TextView text = holder.sectionText;
             int color1 = getContext().getResources().getColor(R.color.block);
            if (text != null)
                text.setTextColor(color1);
            if (text != null)
                text.setText(ditem.getDistance());

        } else if (item.getItemType() == 0) {


            SelectionData ditem = (SelectionData) item;
            TextView text = holder.sectionText;
            ImageView icon = holder.imageView1;
            // Entry rows use the Nawabiat asset font. Text color and NORMAL style are reset on
            // every bind before the checks below, so a recycled row that was bold or red goes back
            // to plain dark gray.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "Nawabiat.ttf");

            if (text != null)
                text.setTextColor(Color.DKGRAY);
            if (icon != null)
                icon.setImageDrawable(context.getResources().getDrawable(ditem.getIcon()));
            if (text != null)
                text.setText(ditem.getDistance());

            if (text != null)
                text.setTypeface(font, Typeface.NORMAL);


            // Matching compares the shown label with translated strings from TU: the statistics
            // entry becomes bold, and the emergency and relapse entries become red and bold.
            if (text != null && text.getText() != null && text.getText().equals(TU.acc().text(R.string.statistic)) && text.getText().toString().equals(TU.acc().text(R.string.statistic))) {

                text.setTypeface(font, Typeface.BOLD);


            }

            if (text != null && text.getText() != null && text.getText().equals(TU.acc().text(R.string.emergencybutton)) && text.getText().toString().equals(TU.acc().text(R.string.emergencybutton))) {

                text.setTextColor(context.getResources().getColor(R.color.red_BASE));

                text.setTypeface(font, Typeface.BOLD);


            }
            if (text != null && text.getText() != null && text.getText().equals(TU.acc().text(R.string.relapse)) && text.getText().toString().equals(TU.acc().text(R.string.relapse))) {

                text.setTextColor(context.getResources().getColor(R.color.red_BASE));

                text.setTypeface(font, Typeface.BOLD);


            }

        } else if (item.getItemType() == 3) {
            View sep = holder.sep;
            if (sep != null)
                sep.setBackgroundColor(ColorUtils.darker(ColorUtils.getColorDark(DataModule.getInstance().getMainActivity()), 0.4F));
            else System.out.println("test");
            if (sep != null) {
                sep.setVisibility(View.GONE);
            }

        }


    }

    @Override
    public NavigationItemHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Each case inflates the layout for the type reported by getItemViewType; a type outside 0
        // to 3 leaves view null, which RecyclerView.ViewHolder rejects with an
        // IllegalArgumentException.
        View view = null;
        NavigationItemHolder holder;

        switch (type) {


            case 0:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selection, viewGroup, false);
                break;
            case 1:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nav_header_main, viewGroup, false);
                break;
            case 2:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.caption, viewGroup, false);
                break;
            case 3:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.seperator, viewGroup, false);
                break;
        }
        holder = new NavigationItemHolder(view);

        return holder;
    }

    /**
     * Returns the item's own type code, so the values 0 to 3 also serve as view types.
     */
    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        return item.getItemType();
    }


    /**
     * Holds every view any of the four layouts might contain; findViewById returns null for ids
     * the inflated layout lacks, which is why onBindViewHolder null-checks each view.
     */
    public class NavigationItemHolder extends RecyclerView.ViewHolder {
        View row;

        public View golditem;

        public View back;
        private final View accountBack;
        public LinearLayout right;
        public LinearLayout back2;
        public TextView text;
        public TextView sectionText;
        public ImageView icon;
        public TextView moneyEditTextWidget;
        public TextView timeSavedWidget;
        public TextView notSmokedWidget;
        public ImageView imageView1;
        public View sep;


        FloatingActionButton abinspect;
        FloatingActionButton abhome;
        FloatingActionButton abmsg;


        public NavigationItemHolder(View row) {
            super(row);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drawer index passed on is the layout position plus one, e.g. the row at
                    // position 0 asks for entry 1; the position is captured when the click
                    // happens, not when the holder is built.
                    final int position = NavigationItemHolder.this.getLayoutPosition()+1;

                    // sending a delayed message
                    Handler handler = new Handler();
                    // The switch runs 285 ms after the click on a Handler bound to the thread that
                    // created it, which for a click callback is the main thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DataModule.getInstance().getMainActivity().switchToFragmentFromNavigationDrawer(position);
                        }
                    }, 285L);
                }
            });

            this.row = row;
            golditem = row.findViewById(R.id.goldicon);
            // back and accountBack both point to the headerback view; binding colors it through
            // accountBack.
            back = (View) row.findViewById(R.id.headerback);
            accountBack = (View) row.findViewById(R.id.headerback);

            right = (LinearLayout) row.findViewById(R.id.right);
            back2 = (LinearLayout) row.findViewById(R.id.tablelay);
            text = (TextView) row.findViewById(R.id.testname);
            sectionText = (TextView) row.findViewById(R.id.text);
            icon = (ImageView) row.findViewById(R.id.image);
            moneyEditTextWidget = (TextView) row.findViewById(R.id.moneyEditTextWidget);
            timeSavedWidget = (TextView) row.findViewById(R.id.timeSavedWidget);
            notSmokedWidget = (TextView) row.findViewById(R.id.notSmokedWidget);
            imageView1 = (ImageView) row.findViewById(R.id.imageView1);
            sep = (View) row.findViewById(R.id.seperator);

            // The three action buttons exist only in the header layout; in the other layouts these
            // lookups leave the fields null.
            try {
                abinspect = (FloatingActionButton) row.findViewById(R.id.abinspect);
                abhome = (FloatingActionButton) row.findViewById(R.id.abrate);
                abmsg = (FloatingActionButton) row.findViewById(R.id.abmsg);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    }

    /**
     * Always returns an empty label, so the fast-scroll popup shows no section text for drawer
     * rows.
     */
    @Override
    @NonNull
    public String getSectionName(int position) {
        return "";
    }

    private FlippableView flippableView;

    public FlippableView getFlippableView() {
        return this.flippableView;
    }

    public void setFlippableView(FlippableView flippableView) {
        this.flippableView = flippableView;
    }
}
