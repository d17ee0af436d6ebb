/*
 * Binds UserData into user rows of a RecyclerView, in one of two layouts chosen by mode: a plain
 * list when mode is 0, or a ranked list otherwise. In ranked modes each row shows its 1-based
 * rank, the top three avatars get gold, silver and bronze borders, and the about line is replaced
 * by the user's tip count (mode 1) or comment count (any other nonzero mode). Tapping an avatar
 * opens the user's profile, unless the user is in DataModule's ignore map, in which case a dialog
 * is shown instead. The view holder also listens for palette results and keeps the generated
 * colour.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.layout.BasicListView;
import com.makeramen.roundedimageview.RoundedImageView;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.DialogMaker;

public class NewUsersAdapter extends RecyclerView.Adapter<NewUsersAdapter.UsersViewHolder> {

    /**
     * 0 selects the plain list. Any other value selects the ranked layout, and 1 chooses tip
     * counts over comment counts.
     */
    int mode = 0;
    /**
     * Passed to the ignore-list dialog when an ignored user's avatar is tapped.
     */
    BasicListView view;

    private List<UserData> users;
    private int lightGray = ContextCompat.getColor(DataModule.getInstance().getMainActivity(), R.color
            .verylightGray);

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(final UsersViewHolder holder, int position) {
        final UserData user = users.get(position);

        final Context ctx = DataModule.getInstance().getMainActivity();
        View step25 = holder.step25;
        View step26 = holder.step26;
        View step27 = holder.step27;

        final ImageView icon = holder.icon;
        TextView name = holder.name;
        TextView about = holder.about;


        name.setText(user.getName());

        String text = user.getAboutText();
        // getAboutText must not be null. Runs of line breaks collapse to one space, so "a\n\nb"
        // becomes "a b".
        text = text.replaceAll("\n+", " ");


        about.setText(text);
        // Both text views get the same text. In ranked modes, about is overwritten with the count
        // text further down.
        holder.aboutnew.setText(text);


        // Requests a 130 by 130 avatar for the user's id, using nousergrosshell as the fallback
        // drawable. The holder is passed along too.
        DataModule.getInstance().loadBitmapAdapter(DataModule.getInstance().getMainActivity(),
                DataModule.getInstance().getMainActivity().getCurrentView()
                , user.getId(), 130, 130, icon, R.drawable.nousergrosshell, holder);

        step27.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(ctx, 2));
        step25.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(ctx, 2));
        step26.setBackgroundDrawable(ColorUtils.getBackgroundDrawableFrameBorder(ctx, 2));

        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("userid", user.getId());
                b.putString("name", user.getName());

                // The ignore map is keyed by Integer, so the id is parsed. An id that is not
                // numeric throws NumberFormatException here.
                if (!DataModule.getInstance().getIngoreMap().containsKey(Integer.parseInt(user.getId()))) {
                    ((MainActivity) ctx).switchToFragmentProfile(b);
                } else {
                    DialogMaker.showUserIsOnIgnoreListDlg(ctx, b, view);
                }
            }
        });

        // Borders are styled only when the layout's icon is a RoundedImageView.
        if (icon instanceof RoundedImageView) {
            RoundedImageView ricon = (RoundedImageView) icon;

            // The online map is keyed by the string id. Online users get an 8-pixel green border
            // and others a 4-pixel light-gray one.
            if (DataModule.getInstance().getUsersOnlineMap().containsKey(user.getId())) {
                ricon.setCornerRadius(10f);
                ricon.setBorderWidth(8f);
                ricon.setBorderColor(ctx.getResources().getColor(R.color.onlinegreen));
            } else {
                ricon.setCornerRadius(10f);
                ricon.setBorderWidth(4f);
                ricon.setBorderColor(ctx.getResources().getColor(R.color.lightGray));
            }

            // Ranked modes override the online styling. Positions 0 to 2 get a 15-pixel gold,
            // silver or bronze border, and every later row goes back to the plain gray border even
            // if the user is online.
            if (mode != 0) {
                ricon.setCornerRadius(18f);
                ricon.setBorderWidth(15f);

                if (position == 0) {
                    ricon.setBorderColor(ctx.getResources().getColor(R.color.highscoregold));
                } else if (position == 1) {
                    ricon.setBorderColor(ctx.getResources().getColor(R.color.highscoresilber));
                } else if (position == 2) {
                    ricon.setBorderColor(ctx.getResources().getColor(R.color.highscorebronze));
                } else {
                    ricon.setCornerRadius(10f);
                    ricon.setBorderWidth(4f);
                    ricon.setBorderColor(ctx.getResources().getColor(R.color.lightGray));
                }

            }

        }

        // The step views and the rank number appear only in ranked modes.
        if (mode == 0) {
            step27.setVisibility(View.GONE);
            step25.setVisibility(View.GONE);
            step26.setVisibility(View.GONE);
            holder.nummer.setVisibility(View.GONE);
        } else {
            step27.setVisibility(View.VISIBLE);
            step25.setVisibility(View.VISIBLE);
            step26.setVisibility(View.VISIBLE);
            holder.nummer.setVisibility(View.VISIBLE);
            // Ranks are 1-based, so position 0 shows "1".
            holder.nummer.setText("" + (position + 1));
            String countText = "";
            if (mode == 1) {
                // The "_count_" placeholder is replaced with the count in bold. A tip count of 42
                // inserts "<b>42</b>", which Html.fromHtml below renders.
                countText = TU.acc().text(R.string.mosttips).replace("_count_", "<b>" + user.getStipCount() + "</b>");
            } else {
                countText = TU.acc().text(R.string.mostcomments).replace("_count_", "<b>" + user.getScommentCount() + "</b>");
            }
            holder.about.setText(Html.fromHtml(countText));

        }
        // Both branches set colour, typeface and gold icon, so a recycled row never keeps a pro
        // user's styling. goldicon is checked because findViewById returns null when the layout
        // has no such id.
        if (user.isPro()) {
            name.setTextColor(ctx.getResources().getColor(R.color.orange));
            name.setTypeface(null, Typeface.BOLD);
            if (holder.goldicon != null) {
                holder.goldicon.setVisibility(View.VISIBLE);
            }
        } else {
            name.setTypeface(null, Typeface.NORMAL);
            name.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));
            if (holder.goldicon != null) {
                holder.goldicon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public UsersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.useritem, viewGroup, false);


        return new UsersViewHolder(itemView);
    }

    /**
     * Leaves mode at 0, which gives the plain list layout.
     */
    public NewUsersAdapter(List<UserData> contactList, BasicListView view) {
        this.users = contactList;
        this.view = view;
    }

    public NewUsersAdapter(List<UserData> contactList, BasicListView view, int mode) {
        this.users = contactList;
        this.view = view;
        this.mode = mode;
    }

    /**
     * Holds the row's views and also receives palette results through onGenerated.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder implements Palette.PaletteAsyncListener {


        /**
         * Starts as very light gray until onGenerated replaces it.
         */
        int backcolor = ContextCompat.getColor(DataModule.getInstance().getMainActivity(), R.color.verylightGray);

        protected View background;

        protected View step25;
        protected View step26;
        protected View step27;

        protected ImageView icon;
        protected TextView name;
        protected TextView about;
        protected TextView nummer;
        protected TextView aboutnew;
        ImageView goldicon;
        protected boolean paletteGenerated;


        public UsersViewHolder(View row) {
            super(row);
            background = row.findViewById(R.id.thebase);
            step25 = row.findViewById(R.id.step25);
            step26 = row.findViewById(R.id.step26);
            step27 = row.findViewById(R.id.step27);
            icon = (ImageView) row.findViewById(R.id.detailicon);
            name = (TextView) row.findViewById(R.id.anzeigeName);
            about = (TextView) row.findViewById(R.id.labelAccount2);
            nummer = (TextView) row.findViewById(R.id.nummer);
            aboutnew = (TextView) row.findViewById(R.id.about);
            goldicon = (ImageView) row.findViewById(R.id.goldicon);

        }

        /**
         * A flag that callers set and read through the accessors below. Nothing in this adapter
         * reads it.
         */
        private boolean paletteBeingGenerated = false;

        @Override
        public void onGenerated(Palette palette) {
            // Takes the palette's light muted colour, falling back to very light gray when the
            // palette has no such swatch.
            backcolor = palette.getLightMutedColor(ContextCompat.getColor(DataModule.getInstance().
                    getMainActivity(), R.color.verylightGray));

        }

        public boolean isPaletteBeingGenerated() {
            return paletteBeingGenerated;
        }

        public void setPaletteBeingGenerated(boolean palBeingGenerated) {
            paletteBeingGenerated = palBeingGenerated;
        }
    }


}
