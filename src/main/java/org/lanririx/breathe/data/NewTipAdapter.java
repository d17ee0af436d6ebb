/*
 * Binds rows of a RecyclerView that shows either tips (mode 0) or comments (any other mode),
 * picking between two pairs of row layouts from a saved preference. Each bind fills texts, dates,
 * ratings and author styling. It also parses a "tag=value" metadata string to show an embedded
 * gallery, a link to a referenced tip, or a remote image resolved through Firebase Storage and
 * drawn with Glide. Click handlers build Bundles and hand them to the main activity's
 * fragment-switching methods, passing along the FlippableView given through setFlippableView,
 * which stays null until then. The DataModule singleton supplies the activity, the current user,
 * user helpers and the online and ignore maps. The fast-scroll section label is the row's
 * formatted date.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.FullscreenImageActivity;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.TipData;
import org.lanririx.breathe.layout.GaleryView;
import com.makeramen.roundedimageview.RoundedImageView;
import org.lanririx.breathe.setup.ColorUtils;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class NewTipAdapter extends
        RecyclerView.Adapter<NewTipAdapter.TipViewHolder> implements
        FastScrollRecyclerView.SectionedAdapter {
    /**
     * Field initializers run before the constructor body, so DataModule must already hold the main
     * activity when an adapter is created; these preferences are read only in onCreateViewHolder.
     */
    SharedPreferences settings = DataModule.getInstance().getMainActivity()
            .getSharedPreferences();
    /**
     * Rows for mode 0; getItemCount uses this list whenever it is non-null, whatever the mode.
     */
    private List<TipData> tips;
    /**
     * Rows for non-zero modes; must be non-null whenever tips is null, or getItemCount throws a
     * NullPointerException.
     */
    private List<CommentData> comments = null;
    /**
     * Handed to every fragment switch that takes one; null until setFlippableView is called.
     */
    private FlippableView flippableView;
    /**
     * 0 selects tip layouts and tip binding; any other value selects comment layouts and comment
     * binding, both here and in the edit button handler.
     */
    private int mode = 0;
    /**
     * The main activity itself, which is why it can be cast to MainActivity when opening a
     * profile.
     */
    final Context ctx = DataModule.getInstance().getMainActivity();
    /**
     * Used only to turn a clicked comment row view back into its list position.
     */
    private RecyclerView recycler;

    /**
     * Keeps the given list references as they are, so later changes to those lists show up here
     * after a notify call.
     */
    public NewTipAdapter(List<TipData> tips, List<CommentData> comments,
                         int mode, RecyclerView recycler) {
        this.tips = tips;
        this.comments = comments;
        this.mode = mode;
        this.recycler = recycler;

    }

    /**
     * With tips = null and 4 comments this returns 4; with both lists null it throws.
     */
    @Override
    public int getItemCount() {
        return (tips != null) ? tips.size() : comments.size();
    }

    /**
     * Holders are recycled, so every branch sets the visibility of every optional view it touches
     * instead of relying on layout defaults. The edit handler at the end captures position i at
     * bind time and reads the list again at click time.
     */
    @Override
    public void onBindViewHolder(TipViewHolder holder, int i) {
        if (mode == 0) {
            final TipData tip = tips.get(i);
            // Views absent from the chosen layout come back null from findViewById, hence the null
            // checks on newimg, imageholder, rellayoutgotobeitrag and goldicon.
            if (holder.newimg != null) {
                holder.newimg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        FullscreenImageActivity
                                .start(DataModule.getInstance()
                                        .getMainActivity(), tip
                                        .getMetadata(), tip.getContent());
                    }
                });
            }

            // The localized template carries a "_count_" placeholder; with commentcount 3 the
            // placeholder becomes "3".
            String s = TU.acc().text(R.string.commentcount);
            s = s.replace("_count_", tip.commentcount + "");
            final View border = holder.border;
            final TextView text = holder.text;
            final TextView rating2 = holder.rating2;
            final TextView datum = holder.datum;

            datum.setText(Evaluator.df().format(tip.getDate()));
            final TextView weiterlesen = holder.weiterlesen;
            final RatingBar bar = holder.bar;
            final TextView tuser = holder.tuser;
            final View vd = holder.vd;
            vd.setBackgroundDrawable(ColorUtils
                    .getBackgroundDrawableOverviewButtons(ctx));
            final View cw = holder._row;
            // One listener is shared by the "read more" text, the user name and the rating bar,
            // and opens the detail screen with scrollMode 10.
            OnClickListener ocl = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDetails(tip, cw, bar, 0, 10);

                }
            };

            weiterlesen.setOnClickListener(ocl);
            tuser.setOnClickListener(ocl);
            bar.setOnClickListener(ocl);

            // Hidden by default and shown only when the text below gets truncated; INVISIBLE keeps
            // its space so rows keep the same height.
            weiterlesen.setVisibility(View.INVISIBLE);

            String t = tip.getContent();
            // Content longer than 150 characters is cut to its first 150 plus "...", so a
            // 200-character tip shows 153 characters; a tip of exactly 150 is shown whole with no
            // "read more".
            if (tip.getContent().length() > 150) {
                t = tip.getContent().substring(0, 150) + "...";
                weiterlesen.setVisibility(View.VISIBLE);
            }

            text.setText(t);
            if (tip.guid.equals("1")) {
            }
            tuser.setText(tip.getUserName());

            border.setBackgroundDrawable(ctx.getResources().getDrawable(
                    R.drawable.tipborder));
            // Base name color by user type; the pro and super-user checks below may override it,
            // so the order of these blocks decides the final color.
            if (tip.usertype == 2) {
                tuser.setTextColor(ctx.getResources().getColor(R.color.gray));
            } else {
                tuser.setTextColor(ContextCompat.getColor(ctx,
                        R.color.veryDarkGray));

            }

            View fav = holder.fav;
            fav.setVisibility((tip.isFav()) ? View.VISIBLE : View.GONE);

            if (tip.getEditDate() != null) {
                holder.edittext.setVisibility(View.VISIBLE);
                ((TextView) holder.edittext).setText(TU.acc()
                        .text(R.string.edittext)
                        .replace("_Date_", Evaluator.df().format(tip.getEditDate())));
            } else {
                holder.edittext.setVisibility(View.GONE);
            }
            if (DataModule.getInstance().getUser().isLoggedIn()) {

                // The edit button shows only for the logged-in author; Integer.parseInt throws
                // NumberFormatException if the user id is not numeric.
                if (tip.userid == Integer.parseInt(DataModule.getInstance().getUser().getId()))
                    holder.edit.setVisibility(View.VISIBLE);
                else
                    holder.edit.setVisibility(View.GONE);
            } else
                holder.edit.setVisibility(View.GONE);
            holder.edittext.setVisibility((tip.isEdited())?View.VISIBLE:View.GONE);
            // Resets the typeface because a recycled holder may still be bold from a pro or
            // super-user row.
            tuser.setTypeface(null, Typeface.NORMAL);
            // Pro tips from user type 2 get a yellow name; other pro tips get a bold orange name
            // and the gold icon; non-pro tips hide the icon and use a normal typeface.
            if (tip.version.equals("pro")) {
                if (tip.usertype == 2) {

                    tuser.setTextColor(ctx.getResources().getColor(
                            R.color.yellow));
                } else {
					tuser.setTextColor(ctx.getResources().getColor(R.color.orange));
					tuser.setTypeface(null, Typeface.BOLD);
					if (holder.goldicon != null) {
						holder.goldicon.setVisibility(View.VISIBLE);
					}
                }
            } else {
                if (holder.goldicon != null) {
                    holder.goldicon.setVisibility(View.GONE);
                }
                tuser.setTypeface(null, Typeface.NORMAL);

            }

            // Runs after the pro styling, so super users always end with a bold light-blue name.
            if (DataModule.getInstance().isSuperUser(tip.userid + "")) {

                tuser.setTextColor(ctx.getResources().getColor(
                        R.color.blue_LIGHT));
                tuser.setTypeface(null, Typeface.BOLD);
            }

            rating2.setText(s);

            // Tapping the comment count opens the detail screen with scrollMode 11, unlike the
            // scrollMode 10 used by ocl.
            rating2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDetails(tip, cw, bar, 1, 11);

                }
            });

            // A dd of 0 is treated as no rating and shown as 2.5 stars; showDetails later reads
            // this displayed value back from the bar.
            if (tip.dd != 0) {
                bar.setRating((float) tip.dd);

            } else {
                bar.setRating(2.5F);

            }

            // The like marker and counter show only when bewcnt > 0; INVISIBLE rather than GONE
            // keeps the row layout steady.
            holder.gefaelltmir.setVisibility(tip.bewcnt > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.gefaelltmircounter.setVisibility(tip.bewcnt > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.gefaelltmircounter.setText(tip.bewcnt + "");
            // Tints layer 2 of the bar's progress drawable with the dark theme color; this needs a
            // LayerDrawable of at least three layers, or the cast or index throws.
            LayerDrawable stars = (LayerDrawable) bar.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(
                    ColorUtils.getColorDark(ctx),
                    PorterDuff.Mode.SRC_ATOP
            );
            // Loads the author's avatar at 60x60 into vd with a placeholder drawable; the cast
            // requires vd to be an ImageView in both layouts.
            UserData d = DataModule.getInstance().getUserHelperUser(ctx,
                    tip.userid + "");
            DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), DataModule.getInstance().getMainActivity()
                    .getCurrentView(), d, 60, 60, (ImageView) vd, R.drawable.nousergrosshell);

            // Authors present in the online map get a 6-pixel green border; all others get a
            // 4-pixel light-gray one, both with corner radius 10.
            if (vd instanceof RoundedImageView) {
                RoundedImageView ricon = (RoundedImageView) vd;
                if (DataModule.getInstance().getUsersOnlineMap()
                        .containsKey(d.getId())) {
                    ricon.setCornerRadius(10);
                    ricon.setBorderWidth(6f);
                    ricon.setBorderColor(ctx.getResources().getColor(
                            R.color.onlinegreen));
                } else {
                    ricon.setCornerRadius(10);
                    ricon.setBorderWidth(4f);
                    ricon.setBorderColor(ctx.getResources().getColor(
                            R.color.lightGray));
                }
            }
            // Tapping the avatar opens the author's profile through showDetailsNew.
            vd.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    showDetailsNew(tip, cw, bar, 2, holder);

                }
            });

            // The handler reads the tip's reference fields at click time, and the "tipp" branch
            // below fills them during this same bind.
            holder.btngotobeitrag.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    loadTipp(tip.getReferenceTippId(), tip.getMetadata(), tip.getReferenceUserid(), tip.getReferenceUsername());


                }
            });

            // Hides all three metadata views first so that at most the one matching the tag is
            // turned back on.
            setTipMetadataLayoutsInivisble(holder);
            // The literal string "null" is handled the same as a missing value.
            if (tip.getMetadata() != null && !tip.getMetadata().equals("null")) {
                try {
                    String meta = tip.getMetadata();
                    // The expected format is "tag=value"; with no "=" the index 1 access throws
                    // and the catch below hides everything. A value containing another "=" keeps
                    // only its text up to that sign.
                    String tag = meta.split("=")[0];
                    String metaa = meta.split("=")[1];
                    // "img" values are "userid_number" with a 1-based number; "img=42_3" gives
                    // userid "42" and index 2 in the gallery bundle.
                    if (tag.equals("img")) {
                        String imgUserid = metaa.split("_")[0];
                        String imageid = metaa.split("_")[1];
                        Bundle data = new Bundle();
                        data.putInt("index", (Integer.parseInt(imageid.trim()) - 1)); // minus 1 because the index starts with 0
                        data.putString("userid", imgUserid.trim());
                        data.putBoolean("community", true);
                        // The gallery needs init, onFinishInflate and activate in that order
                        // before it is attached; removeAllViews drops any gallery left in a
                        // recycled holder.
                        GaleryView vw = new GaleryView(ctx, data);

                        if (holder.imageholder != null) {
                            if (holder.newimg != null)
                                holder.newimg.setVisibility(View.GONE);
                            holder.imageholder.setVisibility(View.VISIBLE);
                            if (holder.rellayoutgotobeitrag != null)
                                holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                            LinearLayout lay = (LinearLayout) holder.imageholder;
                            vw.init();
                            vw.onFinishInflate();
                            vw.activate();
                            lay.removeAllViews();
                            lay.addView(vw);
                            tip.setGaleryImageSet(true);
                        }
                    } else if (tag.equals("tipp")) {
                        String tipid = metaa.split("_")[0];
                        String userid = metaa.split("_")[1];
                        String username = metaa.split("_")[2];
                        tip.setReferenceTippId(tipid);
                        tip.setReferenceUserid(userid);
                        tip.setReferenceUsername(username);
                        if (holder.imageholder != null)
                            holder.imageholder.setVisibility(View.GONE);
                        if (holder.newimg != null)
                            holder.newimg.setVisibility(View.GONE);

                        if (holder.rellayoutgotobeitrag != null)
                            holder.rellayoutgotobeitrag.setVisibility(View.VISIBLE);

                    } else if (tag.equals("newimg")) {
                        if (holder.newimg != null)
                            holder.newimg.setVisibility(View.VISIBLE);
                        if (holder.imageholder != null)
                            holder.imageholder.setVisibility(View.GONE);
                        if (holder.rellayoutgotobeitrag != null)
                            holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        StorageReference reference = storage.getReferenceFromUrl(metaa);
                        reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // If the holder was rebound to another position before the
                                // download finished, the result is dropped so the image does not
                                // land in the wrong row.
                                if (holder.getAdapterPosition() != i)
                                    return;
                                Glide.with(ctx).load(uri)
                                        .fitCenter()
                                        .bitmapTransform(new RoundedCornersTransformation(ctx, 15, 0)).animate(R.anim.myfadein)
                                        .into(holder.newimg);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                // A failed lookup only prints to standard output; newimg stays
                                // visible with whatever drawable it already held.
                                System.out.println("whatswrong");
                            }
                        });
                    } else
                        setTipMetadataLayoutsInivisble(holder);
                } catch (Exception ex) {
                    // Any parse error, such as a missing "_" part or a non-numeric image number,
                    // hides all metadata views.
                    setTipMetadataLayoutsInivisble(holder);
                }
            } else {
                setTipMetadataLayoutsInivisble(holder);

            }
        } else {
            // Comment rows: header entries show the rating bar, like counter, larger text and full
            // metadata handling, while other entries show avatar and name and only a remote image.
            final CommentData com = comments.get(i);
            if (holder.newimg != null) {
                holder.newimg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        FullscreenImageActivity
                                .start(DataModule.getInstance()
                                        .getMainActivity(), com.metadata,
                                        com.text);
                    }
                });
            }

            View ic = holder.ic;
            UserData d = DataModule.getInstance().getUserHelperUser(
                    ctx, com.userid + "");

            if (DataModule.getInstance().getUser().isLoggedIn()) {

                // Compares user ids as strings here, so no number parsing happens in this branch.
                if (d.getId().equals(DataModule.getInstance().getUser().getId()))
                    holder.edit.setVisibility(View.VISIBLE);
                else
                    holder.edit.setVisibility(View.GONE);
            } else
                holder.edit.setVisibility(View.GONE);
            holder.edittext.setVisibility((com.isEdited())?View.VISIBLE:View.GONE);
            if (com.isEdited()) {
                holder.edittext.setVisibility(View.VISIBLE);
                ((TextView) holder.edittext).setText(TU.acc()
                        .text(R.string.edittext)
                        .replace("_Date_", Evaluator.df().format(com.editDate)));
            } else {
                holder.edittext.setVisibility(View.GONE);
            }

            // Reads from the same view as datum, since both fields use the id R.id.datum; a
            // missing date hides it but keeps its space.
            TextView datum = holder.datumComment;
            if (com.date != null) {
                datum.setText(Evaluator.df().format(com.date));
                datum.setVisibility(View.VISIBLE);
            } else {
                datum.setVisibility(View.INVISIBLE);
            }
            // As for tips, the reference fields are read at click time and are filled by the
            // "tipp" branch further down.
            holder.btngotobeitrag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadTipp(com.referenceTippId, com.metadata, com.referenceUserid, com.referenceUsername);

                }
            });
            if (com.header) {
                // Same layer-2 tint as in the tip branch, so the header's bar needs the same
                // three-layer LayerDrawable.
                LayerDrawable stars = (LayerDrawable) holder.bar.getProgressDrawable();
                stars.getDrawable(2).setColorFilter(
                        ColorUtils.getColorDark(ctx),
                        PorterDuff.Mode.SRC_ATOP
                );
                int bewcnt = com.bewcnt;
                holder.gefaelltmir.setVisibility((bewcnt > 0) ? View.VISIBLE : View.INVISIBLE);
                holder.gefaelltmircounter.setVisibility((bewcnt > 0) ? View.VISIBLE : View.INVISIBLE);
                holder.gefaelltmircounter.setText(bewcnt + "");
                if (holder.imageholder != null)
                    holder.imageholder.setVisibility(View.GONE);
                if (holder.rellayoutgotobeitrag != null)
                    holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                if (holder.newimg != null)
                    holder.newimg.setVisibility(View.GONE);

                // Header text is 16sp against 14sp for ordinary comments; both are set on every
                // bind because holders are recycled between the two kinds.
                holder.commentText.setTextSize(16);
                holder.commentBack.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborder));
                // Same "tag=value" parsing and tag cases as for tips, except that "img" here does
                // not mark the gallery as set on any data object.
                if (com.metadata != null && !com.metadata.equals("null")) {
                    try {
                        String meta = com.metadata;
                        String tag = meta.split("=")[0];
                        String metaa = meta.split("=")[1];
                        if (tag.equals("img")) {
                            String imgUserid = metaa.split("_")[0];
                            String imageid = metaa.split("_")[1];
                            Bundle data = new Bundle();
                            // As in the tip branch, "img=42_3" yields gallery index 2 for userid
                            // "42".
                            data.putInt("index", (Integer.parseInt(imageid.trim()) - 1)); // minus 1 because the index starts with 0
                            data.putString("userid", imgUserid.trim());
                            data.putBoolean("community", true);

                            GaleryView vw = new GaleryView(ctx, data);
                            if (holder.newimg != null)
                                holder.newimg.setVisibility(View.GONE);

                            if (holder.imageholder != null) {
                                holder.imageholder.setVisibility(View.VISIBLE);
                                if (holder.rellayoutgotobeitrag != null)
                                    holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                                LinearLayout lay = (LinearLayout) holder.imageholder;
                                vw.init();
                                vw.onFinishInflate();
                                vw.activate();
                                lay.removeAllViews();
                                lay.addView(vw);
                            }
                        } else if (tag.equals("tipp")) {
                            String tipid = metaa.split("_")[0];
                            String userid = metaa.split("_")[1];
                            String username = metaa.split("_")[2];
                            // Stored on the comment so the go-to button handler above can open the
                            // referenced tip.
                            com.referenceTippId = tipid;
                            com.referenceUserid = userid;
                            com.referenceUsername = username;
                            if (holder.imageholder != null)
                                holder.imageholder.setVisibility(View.GONE);
                            if (holder.rellayoutgotobeitrag != null)
                                holder.rellayoutgotobeitrag.setVisibility(View.VISIBLE);
                            if (holder.newimg != null)
                                holder.newimg.setVisibility(View.GONE);

                        } else if (tag.equals("newimg")) {
                            if (holder.newimg != null)
                                holder.newimg.setVisibility(View.VISIBLE);
                            if (holder.imageholder != null)
                                holder.imageholder.setVisibility(View.GONE);
                            if (holder.rellayoutgotobeitrag != null)
                                holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            // Resolves the storage URL to a download URL; an invalid URL throws
                            // into the catch, which hides the gallery and link views.
                            StorageReference reference = storage.getReferenceFromUrl(metaa);
                            reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    Glide.with(ctx).load(uri)
                                            .fitCenter()
                                            .bitmapTransform(new RoundedCornersTransformation(ctx, 15, 0)).animate(R.anim.myfadein)
                                            .into(holder.newimg);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    System.out.println("whatswrong");
                                }
                            });

                        } else {
                            if (holder.imageholder != null)
                                holder.imageholder.setVisibility(View.GONE);
                            if (holder.rellayoutgotobeitrag != null)
                                holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                        }
                    } catch (Exception ex) {
                        if (holder.imageholder != null)
                            holder.imageholder.setVisibility(View.GONE);
                        if (holder.rellayoutgotobeitrag != null)
                            holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                    }
                } else {
                    if (holder.imageholder != null)
                        holder.imageholder.setVisibility(View.GONE);
                    if (holder.rellayoutgotobeitrag != null)
                        holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                }

                // Header rows hide the avatar and name and show the rating bar instead.
                ic.setVisibility(View.GONE);
                holder.bar.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.GONE);
            } else {
                // Ordinary comments never show the like marker, so it is reset here for recycled
                // holders.
                holder.gefaelltmir.setVisibility(View.INVISIBLE);
                holder.gefaelltmircounter.setVisibility(View.INVISIBLE);
                if (holder.imageholder != null)
                    holder.imageholder.setVisibility(View.GONE);
                if (holder.rellayoutgotobeitrag != null)
                    holder.rellayoutgotobeitrag.setVisibility(View.GONE);
                if (holder.newimg != null)
                    holder.newimg.setVisibility(View.GONE);
                if (com.metadata != null && !com.metadata.equals("null")) {
                    try {
                        String meta = com.metadata;
                        // The tag is read but not checked: any non-"null" metadata is treated as a
                        // storage URL, and if the split or lookup throws, the catch hides newimg.
                        String tag = meta.split("=")[0];
                        String metaa = meta.split("=")[1];

                        if (holder.newimg != null)
                            holder.newimg.setVisibility(View.VISIBLE);
                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        StorageReference reference = storage.getReferenceFromUrl(metaa);
                        reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                Glide.with(ctx).load(uri)
                                        .fitCenter()
                                        .bitmapTransform(new RoundedCornersTransformation(ctx, 15, 0)).animate(R.anim.myfadein)
                                        .into(holder.newimg);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception exception) {
                                System.out.println("whatswrong");
                            }
                        });

                    } catch (Exception ex) {
                        if (holder.newimg != null)
                            holder.newimg.setVisibility(View.GONE);
                    }
                } else {
                    if (holder.newimg != null)
                        holder.newimg.setVisibility(View.GONE);
                }
                ic.setVisibility(View.VISIBLE);
                holder.bar.setVisibility(View.GONE);
                holder.name.setVisibility(View.VISIBLE);
                holder.commentText.setTextSize(14);
                holder.commentBack.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.tipborder));
                // Loads the commenter's avatar at 26x26 with no placeholder argument and a null
                // view argument, unlike the 60x60 tip avatar.
                DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, d, 26, 26, (ImageView) ic);
            }
            // Uses the same border rule as tip avatars, keyed by the comment's userid as a string.
            if (ic instanceof RoundedImageView) {
                RoundedImageView ricon = (RoundedImageView) ic;
                if (DataModule.getInstance().getUsersOnlineMap()
                        .containsKey(com.userid + "")) {
                    ricon.setCornerRadius(10);
                    ricon.setBorderWidth(6f);
                    ricon.setBorderColor(ctx.getResources().getColor(
                            R.color.onlinegreen));
                } else {
                    ricon.setCornerRadius(10);
                    ricon.setBorderWidth(4f);
                    ricon.setBorderColor(ctx.getResources().getColor(
                            R.color.lightGray));
                }
            }

            TextView text = holder.commentText;
            TextView name = holder.name;
            text.setText(com.text);
            // Header rows get an empty name, and the name view itself is already hidden for them.
            if (com.header) {
                name.setText("");
            } else {
                name.setText(com.name);
            }
            // Pro commenters get a bold orange name and the gold icon; others get a normal
            // very-dark-gray name, which also resets styling left by a recycled holder.
            if (com.version.equals("pro")) {
                name.setTextColor(ctx.getResources().getColor(R.color.orange));
                name.setTypeface(null, Typeface.BOLD);
                if (holder.goldicon != null) {
                    holder.goldicon.setVisibility(View.VISIBLE);
                }
            } else {

                name.setTypeface(null, Typeface.NORMAL);
                name.setTextColor(ContextCompat.getColor(ctx,
                        R.color.veryDarkGray));
                if (holder.goldicon != null) {
                    holder.goldicon.setVisibility(View.GONE);
                }

            }


            // Runs last, so super users always end with a bold light-blue name.
            if (DataModule.getInstance().isSuperUser(com.userid + "")) {
                name.setTypeface(null, Typeface.BOLD);

                name.setTextColor(ctx.getResources().getColor(R.color.blue_LIGHT));

            }

        }
        // Attached on every bind whatever the mode; the click reads the list at position i, so if
        // the list changed without a rebind it edits whatever item now sits there.
        if (holder.edit != null)
            holder.edit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();

                    // Tips are edited by key, text and metadata, with the "tip" flag true and
                    // "com" false.
                    if (mode == 0) {
                        TipData tip = tips.get(i);

                        data.putBoolean("tip", true);
                        data.putBoolean("com", false);
                        data.putString("tipidedit", tip.key);
                        data.putString("edittext", tip.content);
                        data.putString("editmeta", tip.getMetadata());

                    } else {
                        CommentData com = comments.get(i);

                        // A header comment is sent as a tip edit; other comments are sent as
                        // comment edits, with their position in "compos".
                        if (com.header) {
                            data.putBoolean("tip", true);
                            data.putBoolean("com", false);
                        } else {
                            data.putBoolean("com", true);
                            data.putBoolean("tip", false);
                        }
                        data.putString("tipidedit", com.tipid + "");
                        data.putString("edittext", com.text);
                        data.putString("compos", com.pos + "");
                        data.putString("editmeta", com.metadata);

                    }
                    // Both cases carry mode 5 in the bundle handed to the message fragment.
                    data.putInt("mode", 5);

                    DataModule.getInstance().getMainActivity().switchToFragmentMessage(data, flippableView);


                }
            });

    }

    /**
     * Used as the reset before metadata parsing and as the fallback for an unknown tag or a parse
     * failure; the null checks cover layouts that lack these views.
     */
    private void setTipMetadataLayoutsInivisble(TipViewHolder holder) {
        if (holder.imageholder != null)
            holder.imageholder.setVisibility(View.GONE);
        if (holder.newimg != null)
            holder.newimg.setVisibility(View.GONE);
        if (holder.rellayoutgotobeitrag != null)
            holder.rellayoutgotobeitrag.setVisibility(View.GONE);
    }

    /**
     * Packs the tip into a Bundle, records it in DataModule as the current tip bundle, then opens
     * the detail fragment; scrollMode comes from the caller (10 or 11). It also updates the name
     * on the shared helper user object for this author.
     */
    public void showDetails(TipData tip, View cw, RatingBar bar, int pos,
                            int scrollMode) {
        Bundle b = new Bundle();
        UserData d = DataModule.getInstance().getUserHelperUser(ctx,
                tip.userid + "");
        d.setName(tip.userName);

        b.putString("userid", tip.userid + "");
        b.putString("usertyp", tip.usertype + "");
        b.putString("singleName", tip.singleName);
        b.putString("name", tip.userName);
        b.putString("metadata", tip.getMetadata());
        // Reads the displayed rating, so a tip with dd 0 passes 2.5.
        b.putFloat("val", bar.getRating());
        b.putLong("date", tip.getDate().getTime());
        b.putString("text", tip.content);
        b.putLong("date", tip.getDate().getTime());
        b.putInt("bewcnt", tip.bewcnt);
        b.putString("bew", "");
        b.putString("id", tip.key);
        b.putString("commentcount", tip.commentcount + "");
        b.putString("version", tip.version);
        b.putInt("scrollMode", scrollMode);
        DataModule.getInstance().setCurrentTipBundle(b);
        DataModule.getInstance().getMainActivity().switchToFragmentDetail(b,
                flippableView);

    }

    /**
     * Builds nearly the same bundle as showDetails but without scrollMode, also records it as the
     * current tip bundle, and opens the author's profile instead of the detail view.
     */
    public void showDetailsNew(TipData tip, View cw, RatingBar bar, int pos,
                               TipViewHolder holder) {
        Bundle b = new Bundle();
        UserData d = DataModule.getInstance().getUserHelperUser(ctx,
                tip.userid + "");
        d.setName(tip.userName);

        b.putString("userid", tip.userid + "");
        b.putString("usertyp", tip.usertype + "");
        b.putString("singleName", tip.singleName);
        b.putString("metadata", tip.getMetadata());
        b.putString("name", tip.userName);
        b.putFloat("val", bar.getRating());
        b.putLong("date", tip.getDate().getTime());
        b.putString("text", tip.content);
        b.putString("bew", "");
        b.putString("id", tip.key);
        b.putString("commentcount", tip.commentcount + "");
        b.putString("version", tip.version);
        b.putInt("bewcnt", tip.bewcnt);
        DataModule.getInstance().setCurrentTipBundle(b);
        ((MainActivity) ctx).switchToFragmentProfile(b);

    }

    /**
     * Looks up every view for both tip and comment layouts in one place; ids missing from the
     * inflated layout leave their fields null, so binding checks the optional ones before use.
     */
    public static class TipViewHolder extends RecyclerView.ViewHolder {
        public View _row;
        public View fav;
        public View border;
        public TextView text;
        public TextView rating2;
        public TextView datum;
        public TextView weiterlesen;
        public RatingBar bar;
        public TextView tuser;
        public View vd;
        public TextView datumComment;
        public View ic;
        public View title;
        public View commentBorder;
        public TextView commentText;
        public TextView name;
        public View commentBack;
        public View commentRow;
        public View imageholder;
        public View gefaelltmir;
        public TextView gefaelltmircounter;
        public View rellayoutgotobeitrag;
        public Button btngotobeitrag;
        public View iconcontainer;
        ImageView goldicon;
        View edit;
        View edittext;
        ImageView newimg;


        public TipViewHolder(View row) {
            super(row);

            this._row = row;
            this.goldicon = (ImageView) row.findViewById(R.id.goldicon);
            this.fav = row.findViewById(R.id.fav);
            this.border = row.findViewById(R.id.LinearLayout05);
            this.text = (TextView) row.findViewById(R.id.editnachricht);
            this.rating2 = (TextView) row.findViewById(R.id.bewertungscount2);
            this.datum = (TextView) row.findViewById(R.id.datum);
            this.weiterlesen = (TextView) row.findViewById(R.id.weiterlesen);
            this.bar = (RatingBar) row.findViewById(R.id.ratingBar);
            this.tuser = (TextView) row.findViewById(R.id.anzeigeName);

            this.vd = row.findViewById(R.id.detailicon);

            // Uses the same id as datum, so in either layout both fields point at one view.
            this.datumComment = (TextView) row.findViewById(R.id.datum);
            this.ic = row.findViewById(R.id.commenticon);
            this.title = row.findViewById(R.id.linearLayout123);
            // commentBorder and commentText both resolve to the R.id.commentText view.
            this.commentBorder = row.findViewById(R.id.commentText);
            this.commentText = (TextView) row.findViewById(R.id.commentText);
            this.name = (TextView) row.findViewById(R.id.commentName);
            this.commentBack = row.findViewById(R.id.trophyBackground);
            this.commentRow = row.findViewById(R.id.thebase);
            this.imageholder = row.findViewById(R.id.imageholder);
            this.gefaelltmir = row.findViewById(R.id.rate);
            this.gefaelltmircounter = (TextView) row.findViewById(R.id.counter);
            this.rellayoutgotobeitrag = row.findViewById(R.id.rellayoutgotobeitrag);
            this.btngotobeitrag = (Button) row.findViewById(R.id.btngotobeitrag);
            this.iconcontainer = row.findViewById(R.id.iconcontainer);
            this.edit = row.findViewById(R.id.btnEdit);
            this.edittext = row.findViewById(R.id.twEdit);
            this.newimg = (ImageView) row.findViewById(R.id.newimg);

        }
    }

    /**
     * A preference value of 0, which is also the default when unset, selects the newer layouts;
     * any other value selects the older ones. mode alone then picks the tip or the comment layout,
     * and only comment rows get a row click handler.
     */
    @Override
    public TipViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        int tipitem = R.layout.tipitemnew;
        int commentitem = R.layout.commentitemnew;
        int imageDesignsaved = settings.getInt("imageDesign2", 0);
        if (imageDesignsaved == 0) {
            tipitem = R.layout.tipitemnew;
            commentitem = R.layout.commentitemnew;
        } else {
            tipitem = R.layout.tipitem;
            commentitem = R.layout.commentitem;
        }
        View view;
        if (mode == 0)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    tipitem, viewGroup, false);
        else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    commentitem, viewGroup, false);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finds the clicked row's position through the RecyclerView; header entries
                    // ignore the tap.
                    int itemPosition = recycler.getChildPosition(v);
                    CommentData com = comments.get(itemPosition);
                    if (!com.header) {
                        UserData d = DataModule.getInstance()
                                .getUserHelperUser(ctx, com.userid + "");
                        d.setName(com.name);
                        Bundle b = new Bundle();
                        b.putString("userid", com.userid + "");
                        b.putString("name", com.name);

                        // Tapping your own comment switches to fragment 1; tapping someone else's,
                        // or any comment when there is no user object, opens that commenter's
                        // profile.
                        if (DataModule.getInstance().getUser() != null) {
                            if (!DataModule.getInstance().getUser().getId()
                                    .equals(com.userid + "")) {
                                ((MainActivity) ctx).switchToFragmentProfile(b);
                            } else {
                                DataModule.getInstance().getMainActivity().switchToFragment(1);
                            }
                        } else {
                            ((MainActivity) ctx).switchToFragmentProfile(b);
                        }
                    }
                }
            });
        }

        return new TipViewHolder(view);
    }

    /**
     * Supplies the fast-scroll bubble text, which is the formatted date; a comment with no date
     * gives "" and a tip with no date throws.
     */
    @Override
    @NonNull
    public String getSectionName(int itemPosition) {
        TipData tip = null;
        String date = "";
        if (mode == 0) {
            tip = tips.get(itemPosition);
            date = Evaluator.df().format(tip.getDate());
        } else {
            CommentData com = comments.get(itemPosition);
            date = (com.date != null) ? Evaluator.df().format(com.date) : "";
        }

        return date;
    }


    /**
     * Returns null until setFlippableView is called.
     */
    public FlippableView getFlippableView() {
        return flippableView;
    }

    /**
     * Set this before rows are tapped, because the detail and message screens are opened with this
     * view.
     */
    public void setFlippableView(FlippableView flippableView) {
        this.flippableView = flippableView;
    }

    /**
     * Opens a referenced tip in the detail view with a fixed rating of 2.5 and scrollMode 11. If
     * the referenced author is in the ignore map, it shows the ignore dialog and stops instead. A
     * null or non-numeric userid makes parseInt throw; the exception is swallowed and the tip
     * opens anyway.
     */
    private void loadTipp(String tipid, String metadata, String userid, String username) {
        Bundle b = new Bundle();
        b.putString("id", tipid);
        b.putFloat("val", 2.5F);
        b.putString("name", username);
        b.putString("userid", userid);
        try {
            if (DataModule.getInstance().getIngoreMap() != null) {
                if (DataModule.getInstance().getIngoreMap().containsKey(Integer.parseInt(userid))){
                    Utils.showIgnoreDlg(ctx);
                    return;
                }
            }
        } catch (Exception ex) {
        }
        b.putInt("scrollMode", 11);
        DataModule.getInstance().getMainActivity()
                .switchToFragmentDetail(b, flippableView);
    }
}
