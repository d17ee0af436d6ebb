/*
 * Binds a list of Challenge objects to challengeitem rows in a RecyclerView, where each entry is
 * drawn either as a challenge card or, when isComment is set, as a comment. onBindViewHolder first
 * switches between two groups of views based on that flag. It then styles the row from the expired
 * and future flags, participateStatus and commentMetadata. Because holders are recycled, branches
 * reset the visibility, colours and typefaces they depend on. The view holder wires click handlers
 * that look up the current position in the shared list and open dialogs or fragments through
 * DataModule's main activity. mode selects between a compact list and a detail view, which changes
 * the description's line limit and whether row taps do anything.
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

public class ChallengesAdapter extends RecyclerView.Adapter<ChallengesAdapter.ChallengeViewHolder> implements
 FastScrollRecyclerView.SectionedAdapter {

public static final int MODE_NORMAL=0;
public static final int MODE_DETAIL=1;

	private List<Challenge> challenges;
	private RecyclerView recycler;
	SharedPreferences settings = DataModule.getInstance().getMainActivity()
	 .getSharedPreferences();
	/**
	 * Read from DataModule when the adapter is built; used for resources, as the dialog host, and
	 * cast to MainActivity for the profile switch.
	 */
	final Context ctx = DataModule.getInstance().getMainActivity();

	/**
	 * Handed on to the dialogs and fragment switches that the click handlers start; it stays null
	 * until setFlippableView is called.
	 */
	private FlippableView flippableView;

	public FlippableView getFlippableView() {
		return flippableView;
	}

	public void setFlippableView(FlippableView flippableView) {
		this.flippableView = flippableView;
	}

	/**
	 * MODE_NORMAL limits the description to two lines and lets row taps open the detail;
	 * MODE_DETAIL shows the full text and ignores row taps.
	 */
	private int mode=MODE_NORMAL;
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list are seen
	 * here after a notify call.
	 */
	public ChallengesAdapter(List<Challenge> challenges, RecyclerView rv) {
		this.challenges = challenges;
		this.recycler = rv;
	}

	@Override
	public int getItemCount() {
		return challenges.size();
	}

	@Override
	public void onBindViewHolder(ChallengeViewHolder holder, int i) {
		Challenge c = challenges.get(i);
		View v = holder.v;
		// Reset to the plain border first, because a recycled row may still carry a coloured
		// border from its previous item; later branches may replace it.
		if (v != null)
			v.setBackgroundDrawable(ctx.getResources().getDrawable(
			 R.drawable.tipborder));
		// Pro commenters get a bold orange name and the gold icon. The else branch restores normal
		// weight and colour so a recycled row does not keep them.
		if (c.commentIsPro) {
			holder.commentUsername.setTextColor(ctx.getResources().getColor(
			 R.color.orange));
			holder.commentUsername.setTypeface(null, Typeface.BOLD);
			if (holder.goldicon != null)
				holder.goldicon.setVisibility(View.VISIBLE);
		} else {
			holder.commentUsername.setTypeface(null, Typeface.NORMAL);
			holder.commentUsername.setTextColor(ContextCompat.getColor(ctx,
			 R.color.veryDarkGray));
			if (holder.goldicon != null)
				holder.goldicon.setVisibility(View.GONE);
		}

		// Challenge card: hide the comment-only views and show the challenge views.
		if (c.isComment == false) {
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

			holder.title.setText(c.title);
			holder.text.setText(c.text);
			// With ellipsize cleared, the two-line cut in list mode shows no ellipsis.
			if (mode==MODE_DETAIL)
				holder.text.setMaxLines(Integer.MAX_VALUE);
			else
			holder.text.setMaxLines(2);
			holder.text.setEllipsize(null);

			// Needs calcDates to have run; if either bound is null, the date view keeps whatever
			// text it had before.
			if (c.dts != null && c.dte != null)
				holder.date.setText(Evaluator.dfc().format(
						c.dts.toDate().getTime())
						+ " - "
						+ Evaluator.dfc().format(c.dte.toDate().getTime()));

			// After the end, the pass and fail buttons and the notice appear only when the user
			// takes part and participateStatus is still 1.
			if (c.expired) {
				if (c.doIParticipate && c.participateStatus == 1) {

					holder.buttonlayout.setVisibility(View.VISIBLE);
					holder.challengeIsOver.setVisibility(View.VISIBLE);
				} else {
					holder.buttonlayout.setVisibility(View.GONE);
					holder.challengeIsOver.setVisibility(View.GONE);

				}
				holder.dateremaining.setText(R.string.expired);
				holder.dateremaining.setTextColor(ContextCompat.getColor(ctx,
				 R.color.red_BASE));
				holder.date.setTextColor(ContextCompat.getColor(ctx,
				 R.color.darkGray));
				holder.title.setTextColor(ContextCompat.getColor(ctx,
				 R.color.darkGray));
				holder.text.setTextColor(ContextCompat.getColor(ctx,
				 R.color.darkGray));
				holder.dateremaining.setText(R.string.expired);
				holder.dateremaining.setTextColor(ContextCompat.getColor(ctx,
				 R.color.red_BASE));
				holder.date.setTextColor(ContextCompat.getColor(ctx,
				 R.color.darkGray));
				holder.title.setTextColor(ContextCompat.getColor(ctx,
				 R.color.darkGray));
				holder.text.setTextColor(ContextCompat.getColor(ctx,
				 R.color.darkGray));
				v.setBackgroundDrawable(ctx.getResources().getDrawable(
				 R.drawable.tipborder));
				// The inactive target is the default; status 2 switches to the done icon and 3 to
				// the failed icon, and any other value keeps the default.
				holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx,
				 R.drawable.target_inactive));
				if (c.participateStatus == 1)
					holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx,
					 R.drawable.target_inactive));
				else if (c.participateStatus == 2)
					holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx,
					 R.drawable.target_done));
				else if (c.participateStatus == 3)
					holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx,
					 R.drawable.target_failed));

			} else {
				// Future challenges get their own border and icon; running ones get the plain
				// border and the target icon.
				if (c.future) {
					v.setBackgroundDrawable(ctx.getResources().getDrawable(
					 R.drawable.tipborderchallengefutuer));
					holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx,
					 R.drawable.target_future));

				} else {
					holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx,
					 R.drawable.target));
					v.setBackgroundDrawable(ctx.getResources().getDrawable(
					 R.drawable.tipborder));
				}
				holder.dateremaining.setText(c.finishesIn);
				holder.dateremaining.setTextColor(ContextCompat.getColor(ctx,
				 R.color.veryDarkGray));
				holder.date.setTextColor(ContextCompat.getColor(ctx,
				 R.color.veryDarkGray));
				holder.title.setTextColor(ContextCompat.getColor(ctx,
				 R.color.veryDarkGray));
				holder.text.setTextColor(ContextCompat.getColor(ctx,
				 R.color.veryDarkGray));
				// This can override the icon chosen above even for a future challenge. Status 1
				// gives target and 3 gives target_active_failed; other values leave the icon
				// unchanged.
				if (c.participateStatus == 1)
					holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx,
					 R.drawable.target));
				else if (c.participateStatus == 3)
					holder.icon.setImageDrawable(ContextCompat.getDrawable(ctx,
					 R.drawable.target_active_failed));

				// Outcome buttons belong only to ended challenges, so they are hidden here.
				holder.buttonlayout.setVisibility(View.GONE);
				holder.challengeIsOver.setVisibility(View.GONE);
			}
			// The _count_ placeholder in the commentcount string is replaced with commentCount.
			holder.comments.setText(TU
			 .acc()
			 .text(R.string.commentcount)
			 .replace("_count_", "" + c.commentCount));
			// When the user takes part, the youand prefix names them and the count excludes them.
			// For example, participantCount 5 shows the prefix plus 4 participants.
			if (c.doIParticipate)
				holder.participants.setText(Html.fromHtml(TU.acc().text(
						R.string.youand)
						+ " "
						+ TU.acc()
								.text(R.string.participants)
								.replace(
										"_count_",
										""
												+ (c.participantCount - 1))));
			else
				holder.participants.setText(TU.acc()
				 .text(R.string.participants)
				 .replace("_count_", "" + c.participantCount));

		} else {

			// Comment row: the author's UserData is looked up by id for the avatar loaded below.
			UserData d = DataModule.getInstance().getUserHelperUser(ctx,
			 "" + c.commentUserid);

			// Hide all challenge-card views and show only the comment views.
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
			holder.commentUsername.setText(c.commentUsername);
			holder.text.setText(c.commentText);
			holder.commentDate.setText(Evaluator.df().format(c.commentDate));
			holder.commentLastEdited.setVisibility(View.GONE);
			holder.commentBtnEdit.setVisibility(View.GONE);

			// The edit label appears only when an edit date exists, with _Date_ replaced by the
			// formatted date.
			if (c.commentEditDate != null) {
				holder.commentLastEdited.setVisibility(View.VISIBLE);
				holder.commentLastEdited.setText(TU.acc()
				 .text(R.string.edittext)
				 .replace("_Date_", Evaluator.df().format(c.commentEditDate)));
			} else
				holder.commentLastEdited.setVisibility(View.GONE);

			// Loads the author's avatar into commentUserIcon with size arguments 26 and 26.
			DataModule.getInstance().loadBitmap(
			 DataModule.getInstance().getMainActivity(), null, d, 26, 26,
			 holder.commentUserIcon);

			// The border shows presence. An id found in the online users map gets a green border
			// of width 6, otherwise a light gray one of width 4. The corner radius is 10 either
			// way.
			if (holder.commentUserIcon instanceof RoundedImageView) {
				RoundedImageView ricon = ((RoundedImageView) holder.commentUserIcon);

				if (DataModule.getInstance().getUsersOnlineMap()
				 .containsKey("" + c.commentUserid)) {
					ricon.setCornerRadius(10.0f);
					ricon.setBorderWidth(6.0f);
					ricon.setBorderColor(ContextCompat.getColor(ctx,
					 R.color.onlinegreen));
				} else {
					ricon.setCornerRadius(10.0f);
					ricon.setBorderWidth(4.0f);
					ricon.setBorderColor(ContextCompat.getColor(ctx,
					 R.color.lightGray));
				}

			}
			// Metadata sets the comment's look. fulfilled, failed and participating get their own
			// borders, light italic text and no edit button. Any other non-empty value gets the
			// plain style, and the edit button stays hidden from the earlier reset. Only empty
			// metadata can show the edit button.
			if (c.commentMetadata.length() > 0)
				if (c.commentMetadata.equals("fulfilled")) {
					v.setBackgroundDrawable(ctx.getResources().getDrawable(
					 R.drawable.tipborderchallengefullfilled));

					holder.text.setTextColor(ContextCompat.getColor(ctx,
					 R.color.white_less));
					holder.text.setTypeface(null, Typeface.ITALIC);

					holder.commentDate.setTextColor(ContextCompat.getColor(ctx,
					 R.color.white_less));
					holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);
					holder.commentBtnEdit.setVisibility(View.GONE);

					// The date range shows only when both participation dates exist. The end is
					// clamped to the challenge end, and the clamp writes back into the Challenge.
					// For example, a participation end after Sunday 20:00 is stored and shown as
					// Sunday 20:00.
					if (c.participateEndDate != null
					 && c.participateStartDate != null) {
						holder.seperator.setVisibility(View.VISIBLE);
						holder.datefromto.setVisibility(View.VISIBLE);
						if (c.participateEndDate.after(c.dte.toDate()))
							c.participateEndDate = c.dte.toDate();
						holder.datefromto
						 .setText(TU
						  .acc()
						  .text(R.string.teilnahmevonbis)
						  .replace(
						   "_start_",
						   Evaluator.df().format(
						    c.participateStartDate))
						  .replace(
						   "_end_",
						   Evaluator.df().format(
						    c.participateEndDate)));
					}
				} else if (c.commentMetadata.equals("failed")) {

					v.setBackgroundDrawable(ctx.getResources().getDrawable(
					 R.drawable.tipborderchallengefailed));

					holder.text.setTextColor(ContextCompat.getColor(ctx,
					 R.color.white_less));
					holder.text.setTypeface(null, Typeface.ITALIC);
					holder.commentDate.setTextColor(ContextCompat.getColor(ctx,
					 R.color.white_less));
					holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);

					holder.commentBtnEdit.setVisibility(View.GONE);

					// Separator and date line are shown here regardless. Their text is set only
					// when both dates exist, using the same clamp to dte.
					holder.seperator.setVisibility(View.VISIBLE);
					holder.datefromto.setVisibility(View.VISIBLE);

					if (c.participateEndDate != null
					 && c.participateStartDate != null) {
						if (c.participateEndDate.after(c.dte.toDate()))
							c.participateEndDate = c.dte.toDate();
						holder.datefromto
						 .setText(TU
						  .acc()
						  .text(R.string.teilnahmevonbis)
						  .replace(
						   "_start_",
						   Evaluator.df().format(
						    c.participateStartDate))
						  .replace(
						   "_end_",
						   Evaluator.df().format(
						    c.participateEndDate)));
					}
				} else if (c.commentMetadata.equals("participating")) {
					v.setBackgroundDrawable(ctx.getResources().getDrawable(
					 R.drawable.tipborderchallengeparticipating));

					holder.text.setTextColor(ContextCompat.getColor(ctx,
					 R.color.white_less));
					holder.text.setTypeface(null, Typeface.ITALIC);
					holder.commentDate.setTextColor(ContextCompat.getColor(ctx,
					 R.color.white_less));
					holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);

					holder.commentBtnEdit.setVisibility(View.GONE);

					// A running participation has no completed date range, so the separator and
					// date line are hidden.
					holder.seperator.setVisibility(View.GONE);
					holder.datefromto.setVisibility(View.GONE);

				} else {
					v.setBackgroundDrawable(ctx.getResources().getDrawable(
					 R.drawable.tipborder));

					holder.text.setTextColor(ContextCompat.getColor(ctx,
					 R.color.veryDarkGray));
					holder.commentDate.setTextColor(ContextCompat.getColor(ctx,
					 R.color.veryDarkGray));
					holder.text.setTypeface(null, Typeface.NORMAL);
					holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);

				}
			else {
				v.setBackgroundDrawable(ctx.getResources().getDrawable(
				 R.drawable.tipborder));

				holder.text.setTextColor(ContextCompat.getColor(ctx,
				 R.color.veryDarkGray));
				holder.commentDate.setTextColor(ContextCompat.getColor(ctx,
				 R.color.veryDarkGray));
				holder.text.setTypeface(null, Typeface.NORMAL);
				holder.commentDate.setTypeface(null, Typeface.BOLD_ITALIC);

				// only the author of a plain comment may edit it
				if (DataModule.getInstance().getUser().isLoggedIn()) {
					// Compares the comment author with the logged-in user, whose id string is
					// parsed to an int first.
					if (c.commentUserid == Integer.parseInt(DataModule
					 .getInstance().getUser().getId())) {
						holder.commentBtnEdit.setVisibility(View.VISIBLE);
					} else
						holder.commentBtnEdit.setVisibility(View.GONE);
				} else
					holder.commentBtnEdit.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public ChallengeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

		// attachToRoot is false because RecyclerView attaches the row itself. Every row uses this
		// one layout whatever the view type.
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
		 R.layout.challengeitem, viewGroup, false);

		return new ChallengeViewHolder(itemView);
	}

	@Override
	@NonNull
	public String getSectionName(int position) {
		// The fast-scroll bubble gets an empty label at every position.
		return "";
	}

	/**
	 * A non-static inner class, so its click handlers can reach the adapter's challenges, ctx,
	 * flippableView and mode.
	 */
	public class ChallengeViewHolder extends RecyclerView.ViewHolder {

		Button btnBestanden;
		Button btnNichtBestanden;
		TextView challengeIsOver;
		TextView datefromto;
		View seperator;
		View buttonlayout;
		View v;
		TextView title;
		TextView text;
		TextView dateremaining;
		TextView participants;
		TextView comments;
		ImageView imgView;
		TextView date;
		ImageView icon;
		View commentAdd;
		TextView commentUsername;
		ImageView commentUserIcon;
		TextView commentDate;
		TextView commentLastEdited;
		ImageView commentBtnEdit;
		ImageView goldicon;

		/**
		 * Views are looked up once per inflated row and reused on every rebind.
		 */
		public ChallengeViewHolder(final View row) {
			super(row);

			btnBestanden = (Button) row.findViewById(R.id.btnBestanden);
			btnNichtBestanden = (Button) row.findViewById(R.id.btnNichtBestanden);
			challengeIsOver = (TextView) row.findViewById(R.id.twChallengezuende);
			buttonlayout = row.findViewById(R.id.buttonlayout);
			seperator = row.findViewById(R.id.seperator);
			datefromto = (TextView) row.findViewById(R.id.teilnahmedatum);
			v = row.findViewById(R.id.trophyBackground);
			title = (TextView) row.findViewById(R.id.setupItemName);
			text = (TextView) row.findViewById(R.id.text);
			dateremaining = (TextView) row.findViewById(R.id.dateremaining);
			participants = (TextView) row.findViewById(R.id.participants);
			comments = (TextView) row.findViewById(R.id.comments);
			imgView = (ImageView) row.findViewById(R.id.trophyImg);
			date = (TextView) row.findViewById(R.id.date);
			icon = (ImageView) row.findViewById(R.id.detailicon);

			commentAdd = row.findViewById(R.id.linearLayout2);
			commentUsername = (TextView) row.findViewById(R.id.anzeigeName);
			commentUserIcon = (ImageView) row.findViewById(R.id.commenticon);
			commentDate = (TextView) row.findViewById(R.id.datum);
			commentLastEdited = (TextView) row.findViewById(R.id.twEdit);
			commentBtnEdit = (ImageView) row.findViewById(R.id.btnEdit);
			goldicon = (ImageView) row.findViewById(R.id.goldicon);

			btnBestanden.setOnClickListener(
			 new View.OnClickListener() {
				 @Override
				 public void onClick(View vv) {
					 // The position is read at click time, so the challenge matches the row's
					 // current place in the list.
					 Challenge base = challenges.get(getLayoutPosition());

					 Utils.showChallengeFulfilledAfterEndDlg(ctx,flippableView,
						base);
				 }
			 });
			btnNichtBestanden.setOnClickListener(
			 new View.OnClickListener() {
				 @Override
				 public void onClick(View vv) {
					 Challenge base = challenges.get(getLayoutPosition());
					 Utils.showChallengeAbortAfterEndDlg(ctx,flippableView, base);

				 }
			 });

			commentBtnEdit = (ImageView) row.findViewById(R.id.btnEdit);
			commentBtnEdit.setOnClickListener(
			 new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {

					 Bundle data = new Bundle();
					 // the first entry is the challenge itself, the rest are its comments
					 Challenge base = challenges.get(0);

					 // The edit path depends on the first entry. If the user takes part, the
					 // message fragment opens in mode 5 with this comment's id, text and position.
					 // Otherwise the expired or contribute dialog is shown for the challenge.
					 if (base.doIParticipate) {
						 Challenge c = challenges.get(getLayoutPosition());
						 data.putBoolean("com", false);
						 data.putBoolean("tip", false);
						 data.putBoolean("challenge", true);
						 data.putString("challengeidedit", "" + c.id);
						 data.putString("edittext", c.commentText);
						 data.putString("compos", "" + c.commentPos);
						 data.putInt("mode", 5);
						 DataModule.getInstance().getMainActivity().switchToFragmentMessage(data,flippableView);
					 } else {
						 if (base.expired) {
							 Utils.showChallengeExpiredDlg(ctx,flippableView, base);

						 } else {
							 Utils.showContributeChallengeDlg(ctx,flippableView, base);
						 }
					 }
				 }
			 });
			commentUserIcon.setOnClickListener(
			 new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // Opens the commenter's profile. The name stored in the comment is written
					 // into the UserData returned for that id before its name and id go into the
					 // bundle.
					 Challenge c = challenges.get(getLayoutPosition());
					 Bundle b = new Bundle();

					 UserData d = DataModule.getInstance().getUserHelperUser(
					  ctx, "" + c.commentUserid);

					 d.setName(c.commentUsername);

					 b.putString("name", "" + d.getName());
					 b.putString("userid", "" + d.getId());

					 ((MainActivity) ctx).switchToFragmentProfile(b);

				 }
			 });

			v.setOnClickListener(
			 new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					// Row taps act only in list mode; in detail mode the tap is ignored.
					if (mode==MODE_NORMAL) {

					 Challenge c = challenges.get(getLayoutPosition());

					 // Only running or ended challenges open the detail. Start and end are passed
					 // as epoch milliseconds, so dts and dte must already be set by calcDates.
					 if (!c.future) {

						 Bundle data = new Bundle();
						 data.putString("challengeid", c.id);
						 data.putInt("challengeyear", c.year);
						 data.putInt("challengeweek", c.week);
						 data.putString("challengetitle", c.title);
						 data.putString("challengetext", c.text);
						 data.putInt("challengeparticipants", c.participantCount);
						 data.putInt("challengecomments", c.commentCount);
						 data.putBoolean("challengedoiparticipate", c.doIParticipate);
						 data.putLong("challengestart", c.dts.toDate().getTime());
						 data.putLong("challengeend", c.dte.toDate().getTime());
						 DataModule.getInstance().getMainActivity()
						  .switchToFragmentChallengeDetail(data,flippableView);
					 } else {
						 // A future challenge shows a dialog instead of the detail.
						 Utils.showChallengeisFutureDlg(ctx,flippableView, c);
					 }
				 }
				}
			 });

		}

	}
}
