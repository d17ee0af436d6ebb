/*
 * Binds a list of Challenge objects into a RecyclerView, drawing each entry from one shared layout
 * as either a challenge card or a comment card, depending on isComment. Challenge cards take their
 * colours and icons from the expired, future and participateStatus fields. Comment cards take
 * theirs from the commentMetadata string. Click handlers in the view holder read the clicked item
 * back by layout position and pass it, with the adapter's FlippableView, to Utils dialogs or
 * MainActivity fragment switches. The mode field decides whether challenge text is clamped and
 * whether card taps open the detail screen.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import com.makeramen.roundedimageview.RoundedImageView;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

/**
 * Implements the fast-scroll sectioned interface, but getSectionName returns an empty string for
 * every position, so the scroll bubble never shows a label.
 */
public class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ChallengeViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * MODE_NORMAL clamps challenge text to two lines and lets a tap on the card open the details;
     * MODE_DETAIL shows the full text and ignores taps on the card.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DETAIL = 1;
    /**
     * The adapter keeps the caller's list reference, so changes the caller makes to it appear only
     * once the adapter is notified.
     */
    private List<Challenge> challenges;

    private RecyclerView recycler;
    /**
     * Every dialog and fragment switch started from a click receives this view; it stays null
     * until setFlippableView is called.
     */
    private FlippableView flippableView;
    /**
     * Both values are fetched from the DataModule singleton when the adapter is constructed, so
     * the main activity must already be reachable there at that time.
     */
    SharedPreferences settings = DataModule.getInstance().getMainActivity().getSharedPreferences();
    final Context ctx = DataModule.getInstance().getMainActivity();

    private int mode = MODE_NORMAL;

    /**
     * Only the list and the recycler are passed in; the flippable view and the mode are set
     * afterwards through their setters.
     */
    public ArticlesAdapter(List<Challenge> challenges, RecyclerView recyclerView) {
        this.challenges = challenges;
        this.recycler = recyclerView;
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    /**
     * Holders are recycled between challenge rows and comment rows, so each branch explicitly sets
     * the visibility, colour and typeface of every view it relies on instead of trusting what an
     * earlier binding left behind.
     */
    @Override
    public void onBindViewHolder(final ChallengeViewHolder holder, final int position) {

        final Challenge challenge = challenges.get(position);

        // The background is reset to the plain border first; later branches may replace it.
        View v = holder.v;
        if (v != null)
            v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborder));
        // Challenge rows hide every comment-only view and show the title, dates, icon and
        // counters.
        if (!challenge.isComment) {

            holder.text.setTypeface(null, Typeface.NORMAL);
            holder.seperator.setVisibility(View.GONE);
            holder.datefromto.setVisibility(View.GONE);
            holder.commentAdd.setVisibility(View.GONE);
            holder.commentDate.setVisibility(View.GONE);
            holder.commentLastEdited.setVisibility(View.GONE);
            holder.commentBtnEdit.setVisibility(View.GONE);


            holder.dateremaining.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.comments.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.participants.setVisibility(View.VISIBLE);

            holder.title.setText(challenge.title);
            holder.text.setText(challenge.text);

            if (mode == MODE_DETAIL)
                holder.text.setMaxLines(Integer.MAX_VALUE);
            else
                holder.text.setMaxLines(2);
            // With ellipsizing switched off, text clamped to two lines is cut off with no
            // ellipsis.
            holder.text.setEllipsize(null);



            // The range is written only when both dts and dte are set; if either is missing, the
            // date view keeps its current text.
            if (challenge.dts != null && challenge.dte != null)
                holder.date.setText(Evaluator.dfc().format(challenge.dts.toDate().getTime())+" - "+Evaluator.dfc().format(challenge.dte.toDate().getTime()));
            // An expired challenge is greyed out, and its remaining-time label reads "expired" in
            // red.
            if (challenge.expired == true) {

                // participate status 1: still active
                if (challenge.doIParticipate == true && challenge.participateStatus == 1) {
                    // These are the fulfilled and not-fulfilled buttons whose dialogs are wired in
                    // the view holder.
                    holder.buttonlayout.setVisibility(View.VISIBLE);
                    holder.challengeIsOver.setVisibility(View.VISIBLE);
                } else {
                    holder.buttonlayout.setVisibility(View.GONE);
                    holder.challengeIsOver.setVisibility(View.GONE);

                }

                holder.dateremaining.setText(R.string.expired);
                holder.dateremaining.setTextColor(ContextCompat.getColor(ctx, R.color.red_BASE));
                holder.date.setTextColor(ContextCompat.getColor(ctx, R.color.darkGray));
                holder.title.setTextColor(ContextCompat.getColor(ctx, R.color.darkGray));
                holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.darkGray));



                holder.dateremaining.setText(R.string.expired);
                holder.dateremaining.setTextColor(ContextCompat.getColor(ctx, R.color.red_BASE));
                holder.date.setTextColor(ContextCompat.getColor(ctx, R.color.darkGray));
                holder.title.setTextColor(ContextCompat.getColor(ctx, R.color.darkGray));
                holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.darkGray));
                v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborder));

                // The inactive target is the default icon. Status 2 swaps in the done icon and
                // status 3 the failed icon; any other status keeps the default.
                holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.target_inactive));
                if (challenge.participateStatus == 1)
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.target_inactive));
                else if (challenge.participateStatus == 2)
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.target_done));
                else if (challenge.participateStatus == 3)
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.target_failed));
            } else {
                // A challenge that has not expired is either a future one, with its own background
                // and icon, or a current one, with the plain target and border.
                if (challenge.future) {
                    v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborderchallengefutuer));
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.target_future));
                } else {
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.target));
                    v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborder));
                }
                // The dark text colour set here also overrides the grey left by an earlier expired
                // binding of this holder.
                holder.dateremaining.setText(challenge.finishesIn);
                holder.dateremaining.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));
                holder.date.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));
                holder.title.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));
                holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));


                // Status 1 or 3 overrides the icon chosen just above. For example, a future
                // challenge with status 1 ends up with the plain target, not the future icon.
                if (challenge.participateStatus == 1)
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.target));
                else if (challenge.participateStatus == 3)
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.target_active_failed));


                // Rows that have not expired never show the after-end buttons.
                holder.buttonlayout.setVisibility(View.GONE);
                holder.challengeIsOver.setVisibility(View.GONE);


            }






            // The string resources contain a _count_ placeholder; with commentCount 4, for
            // example, the placeholder becomes "4".
            holder.comments.setText(TU.acc().text(R.string.commentcount).replace("_count_", "" + challenge.commentCount));
            // For a participant, the count shown is participantCount minus one, placed after the
            // "you and" text, so 5 participants read as you and 4. The result goes through
            // Html.fromHtml, so markup in these resources is rendered.
            if (challenge.doIParticipate == true) {
                holder.participants.setText(Html.fromHtml(TU.acc().text(R.string.youand) + " " + TU.acc().text(R.string.participants).replace("_count_", "" + (challenge.participantCount - 1))));
            } else {
                holder.participants.setText(TU.acc().text(R.string.participants).replace("_count_", "" + challenge.participantCount));
            }
        } else {
            // For comment rows, the author is looked up by commentUserid converted to a string,
            // and that user is used to load the avatar; every challenge-only view is hidden.
            final UserData u = DataModule.getInstance().getUserHelperUser(ctx, challenge.commentUserid + "");
            holder.buttonlayout.setVisibility(View.GONE);
            holder.challengeIsOver.setVisibility(View.GONE);
            holder.dateremaining.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.comments.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.participants.setVisibility(View.GONE);
            holder.seperator.setVisibility(View.GONE);
            holder.datefromto.setVisibility(View.GONE);
            holder.commentAdd.setVisibility(View.VISIBLE);
            holder.commentDate.setVisibility(View.VISIBLE);

            holder.commentUsername.setText(challenge.commentUsername);
            holder.text.setText(challenge.commentText);
            holder.commentDate.setText(Evaluator.df().format(challenge.commentDate));
            holder.commentLastEdited.setVisibility(View.GONE);
            holder.commentBtnEdit.setVisibility(View.GONE);

            // The edit note appears only when commentEditDate is set, with its _Date_ placeholder
            // replaced by the formatted date.
            if (challenge.commentEditDate != null) {
                holder.commentLastEdited.setVisibility(View.VISIBLE);
                holder.commentLastEdited.setText(TU.acc().text(R.string.edittext).replace("_Date_", Evaluator.df().format(challenge.commentEditDate)));

            } else {
                holder.commentLastEdited.setVisibility(View.GONE);
            }

            // Loads the author's picture into the comment icon, with 26 and 26 as the size
            // arguments.
            DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, u, 26, 26, holder.commentUserIcon);

            // A rounded icon gets a 6.0 green border when the author's id is a key in the
            // online-users map, and a 4.0 light grey border otherwise; both cases use corner
            // radius 10.
            if (holder.commentUserIcon instanceof RoundedImageView == true) {
                RoundedImageView ricon = (RoundedImageView) holder.commentUserIcon;
                if (DataModule.getInstance().getUsersOnlineMap().containsKey(challenge.commentUserid + "") == true) {
                    ricon.setCornerRadius(10.0f);
                    ricon.setBorderWidth(6.0f);
                    ricon.setBorderColor(ContextCompat.getColor(ctx, R.color.onlinegreen));
                } else {
                    ricon.setCornerRadius(10.0f);
                    ricon.setBorderWidth(4.0f);
                    ricon.setBorderColor(ContextCompat.getColor(ctx, R.color.lightGray));


                }

            }

            // A non-empty commentMetadata gives the comment its own style. "fulfilled", "failed"
            // and "participating" each get their own background, light italic text and no edit
            // button. Any other non-empty value is styled like a plain comment, and its edit
            // button stays hidden from the reset above.
            if (challenge.commentMetadata.length() > 0) {
                if (challenge.commentMetadata.equals("fulfilled") == true) {
                    v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborderchallengefullfilled));
                    holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.white_less));
                    holder.text.setTypeface(null, Typeface.ITALIC);
                    holder.commentDate.setTextColor(ContextCompat.getColor(ctx, R.color.white_less));
                    holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);
                    holder.commentBtnEdit.setVisibility(View.GONE);
                    // The participation range is shown only when both the start and end
                    // participation dates exist.
                    if (challenge.participateEndDate != null && challenge.participateStartDate != null) {


                        holder.seperator.setVisibility(View.VISIBLE);
                        holder.datefromto.setVisibility(View.VISIBLE);
                        // An end date later than dte is clamped to dte before display. The clamp
                        // is written back into the Challenge object, so it also holds for later
                        // bindings.
                        if (challenge.participateEndDate.after(challenge.dte.toDate())) {

                            challenge.participateEndDate = challenge.dte.toDate();

                        }
                        // The teilnahmevonbis resource has _start_ and _end_ placeholders, which
                        // are filled with the formatted participation dates.
                        holder.datefromto.setText(TU.acc().text(R.string.teilnahmevonbis).replace("_start_", Evaluator.df().format(challenge.participateStartDate)).replace("_end_", Evaluator.df().format(challenge.participateEndDate)));

                    }
                } else if (challenge.commentMetadata.equals("failed") == true) {
                    v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborderchallengefailed));
                    holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.white_less));
                    holder.text.setTypeface(null, Typeface.ITALIC);
                    holder.commentDate.setTextColor(ContextCompat.getColor(ctx, R.color.white_less));
                    holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);
                    holder.commentBtnEdit.setVisibility(View.GONE);
                    // Unlike the fulfilled case, the separator and range view are made visible
                    // before the dates are checked, and binding ends here if either date is
                    // missing.
                    holder.seperator.setVisibility(View.VISIBLE);
                    holder.datefromto.setVisibility(View.VISIBLE);
                    if (challenge.participateEndDate == null || challenge.participateStartDate == null)
                        return;
                    if (challenge.participateEndDate.after(challenge.dte.toDate())) {

                        challenge.participateEndDate = challenge.dte.toDate();

                    }

                    holder.datefromto.setText(TU.acc().text(R.string.teilnahmevonbis).replace("_start_", Evaluator.df().format(challenge.participateStartDate)).replace("_end_", Evaluator.df().format(challenge.participateEndDate)));
                } else if (challenge.commentMetadata.equals("participating") == true) {
                    v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborderchallengeparticipating));
                    holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.white_less));
                    holder.text.setTypeface(null, Typeface.ITALIC);
                    holder.commentDate.setTextColor(ContextCompat.getColor(ctx, R.color.white_less));
                    holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);
                    holder.commentBtnEdit.setVisibility(View.GONE);
                    // Participating comments never show a date range.
                    holder.seperator.setVisibility(View.GONE);
                    holder.datefromto.setVisibility(View.GONE);
                } else {

                    v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborder));
                    holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));
                    holder.commentDate.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));
                    holder.text.setTypeface(null, Typeface.NORMAL);
                    holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);
                }
            } else {
                // Plain comments show the edit button only to the logged-in author, found by
                // comparing commentUserid with the user's id parsed as an integer; parseInt throws
                // if that id is not numeric.
                v.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborder));
                holder.text.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));
                holder.commentDate.setTextColor(ContextCompat.getColor(ctx, R.color.veryDarkGray));
                holder.text.setTypeface(null, Typeface.NORMAL);
                holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);
                if (DataModule.getInstance().getUser().isLoggedIn()) {
                    if (challenge.commentUserid == Integer.parseInt(DataModule.getInstance().getUser().getId()))
                        holder.commentBtnEdit.setVisibility(View.VISIBLE);
                    else
                        holder.commentBtnEdit.setVisibility(View.GONE);
                } else
                    holder.commentBtnEdit.setVisibility(View.GONE);

            }

        }


    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row inflates the challengeitem layout, whatever the viewType.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.challengeitem, viewGroup, false);
        return new ChallengeViewHolder(view);
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        return "";
    }


    /**
     * Looks up every view once and installs the click handlers. Each handler resolves its
     * Challenge through getLayoutPosition at click time, not at bind time.
     */
    public class ChallengeViewHolder extends RecyclerView.ViewHolder {

        Button btnBestanden;
        Button btnNichtBestanden;
        View buttonlayout;
        TextView challengeIsOver;
        TextView title, text, date, participants, comments;
        TextView datefromto;
        TextView dateremaining;
        ImageView imgView, icon;
        View v;
        View commentAdd;
        TextView commentUsername;
        ImageView commentUserIcon;
        TextView commentDate;
        TextView commentLastEdited;
        ImageView commentBtnEdit;
        View seperator;
        public ChallengeViewHolder(View v) {
            super(v);


            btnBestanden = (Button) v.findViewById(R.id.btnBestanden);
            btnNichtBestanden = (Button) v.findViewById(R.id.btnNichtBestanden);
            challengeIsOver = (TextView) v.findViewById(R.id.twChallengezuende);
            buttonlayout = (View)v.findViewById(R.id.buttonlayout);
            seperator = (View)v.findViewById(R.id.seperator);
            datefromto = (TextView)v.findViewById(R.id.teilnahmedatum);
            // v is the card background view, not the root passed in; it carries the border
            // drawables and the card tap handler.
            this.v = v.findViewById(R.id.trophyBackground);
            this.title = (TextView) v.findViewById(R.id.setupItemName);
            this.text = (TextView) v.findViewById(R.id.text);
            this.dateremaining = (TextView) v.findViewById(R.id.dateremaining);
            this.participants = (TextView) v.findViewById(R.id.participants);
            this.comments = (TextView) v.findViewById(R.id.comments);
            this.imgView = (ImageView) v.findViewById(R.id.trophyImg);
            this.date = (TextView) v.findViewById(R.id.date);
            this.icon = (ImageView) v.findViewById(R.id.detailicon);

            this.commentAdd = (View) v.findViewById(R.id.linearLayout2);
            this.commentUsername = (TextView) v.findViewById(R.id.anzeigeName);

            this.commentUserIcon = (ImageView) v.findViewById(R.id.commenticon);
            this.commentDate = (TextView) v.findViewById(R.id.datum);
            this.commentLastEdited = (TextView) v.findViewById(R.id.twEdit);

            this.commentBtnEdit = (ImageView) v.findViewById(R.id.btnEdit);


            // The two after-end buttons open the fulfilled-after-end dialog and the
            // abort-after-end dialog, each for the clicked challenge.
            btnBestanden.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Challenge challenge = challenges.get(getLayoutPosition());
                    Utils.showChallengeFulfilledAfterEndDlg(ctx, flippableView, challenge);

                }
            });

            btnNichtBestanden.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Challenge challenge = challenges.get(getLayoutPosition());
                    Utils.showChallengeAbortAfterEndDlg(ctx, flippableView, challenge);

                }
            });

            commentBtnEdit = (ImageView) v.findViewById(R.id.btnEdit);

            // The edit button decides what to do from the first list entry, not the clicked one.
            // If that entry's user participates, the clicked comment opens for editing in the
            // message fragment with mode 5. Otherwise, the expired-challenge dialog or the
            // contribute dialog is shown for that first entry.
            commentBtnEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Bundle extras = new Bundle();
                    Challenge intialchallenge = challenges.get(0);

                    if (intialchallenge.doIParticipate == true) {
                        Challenge challenge = challenges.get(getLayoutPosition());

                        // These flags pick the challenge-comment edit path; the challenge id and
                        // comment position are sent as strings along with the current comment
                        // text.
                        extras.putBoolean("com", false);
                        extras.putBoolean("tip", false);
                        extras.putBoolean("challenge", true);
                        extras.putString("challengeidedit", "" + challenge.id);


                        extras.putString("edittext", challenge.commentText);
                        extras.putString("compos", "" + challenge.commentPos);
                        extras.putInt("mode", 5);
                        DataModule.getInstance().getMainActivity().switchToFragmentMessage(extras, flippableView);
                    } else if (intialchallenge.expired == true) {
                        Utils.showChallengeExpiredDlg(ctx, flippableView, intialchallenge);

                    } else
                        Utils.showContributeChallengeDlg(ctx, flippableView, intialchallenge);

                }
            });

            // Tapping the avatar opens the author's profile. The looked-up user's name is first
            // overwritten with the comment's username, and ctx is cast to MainActivity for the
            // switch.
            commentUserIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Challenge challenge = challenges.get(getLayoutPosition());
                    Bundle bundle = new Bundle();
                    UserData uo = DataModule.getInstance().getUserHelperUser(ctx, challenge.commentUserid + "");
                    uo.setName(challenge.commentUsername);
                    bundle.putString("name", uo.getName() + "");
                    bundle.putString("userid", uo.getId() + "");
                    ((MainActivity) ctx).switchToFragmentProfile(bundle);
                }
            });

            // Card taps act only in MODE_NORMAL. A challenge that is not in the future opens the
            // detail fragment with its fields packed into a bundle; a future one shows the
            // future-challenge dialog instead.
            this.v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if (mode == MODE_NORMAL) {
                        Challenge challenge = challenges.get(getLayoutPosition());
                        if (challenge.future == false) {
                            Bundle b = new Bundle();
                            b.putString("challengeid", challenge.id);
                            b.putInt("challengeyear", challenge.year);
                            b.putInt("challengeweek", challenge.week);
                            b.putString("challengetitle", challenge.title);
                            b.putString("challengetext", challenge.text);
                            b.putInt("challengeparticipants", challenge.participantCount);
                            b.putInt("challengecomments", challenge.commentCount);
                            b.putBoolean("challengedoiparticipate", challenge.doIParticipate);
                            // Start and end are passed as epoch milliseconds taken from dts and
                            // dte.
                            b.putLong("challengestart", challenge.dts.toDate().getTime());
                            b.putLong("challengeend", challenge.dte.toDate().getTime());

                            DataModule.getInstance().getMainActivity().switchToFragmentChallengeDetail(b, flippableView);
                        } else {
                            Utils.showChallengeisFutureDlg(ctx, flippableView, challenge);
                        }
                    }


                }
            });
        }
    }

    public FlippableView getFlippableView() {
        return flippableView;
    }

    /**
     * Every click handler passes on the value current at click time, so it should be set before
     * the list is shown.
     */
    public void setFlippableView(FlippableView flippableView) {
        this.flippableView = flippableView;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The text line limit is applied during binding, so rows already on screen change only when
     * rebound; the card tap handler reads the mode at click time.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
