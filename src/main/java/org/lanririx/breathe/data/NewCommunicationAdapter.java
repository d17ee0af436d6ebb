/*
 * Binds chat messages to rows of a RecyclerView and supplies date labels for its fast-scroll
 * thumb. For each row it decides from the current user's id whether the message is incoming or
 * outgoing, then sets the name, its colour, the margins, the text and the date. If the message
 * metadata names a Firebase Storage object, it resolves the download URL and loads the picture
 * with Glide. A long press looks up the row's message and passes it to the delete-confirmation
 * dialog together with the FlippableView. The message list is shared with the caller and is
 * changed in place.
 */
package org.lanririx.breathe.data;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.FullscreenImageActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class NewCommunicationAdapter extends RecyclerView.Adapter<NewCommunicationAdapter.MessageViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Backing list, used directly rather than copied; updateDataset clears and refills this same
     * object, so any caller holding it sees the change.
     */
    private List<MessageData> messages;
    /**
     * Needed only to turn a long-pressed child view back into an adapter position.
     */
    private RecyclerView      recycler;
    private FlippableView     view;

    public NewCommunicationAdapter(List<MessageData> messages, RecyclerView recycler, FlippableView view) {
        this.messages = messages;
        this.recycler = recycler;
        this.view = view;
    }

    /**
     * Replaces all items and redraws every row; no per-item change events are sent.
     */
    public void updateDataset(ArrayList<MessageData> items){
        messages.clear();
        messages.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageData data = messages.get(position);
        // Glide uses the main activity as its context here, so image loads follow that activity's
        // lifecycle rather than the row view's.
        final Context ctx = DataModule.getInstance().getMainActivity();
        TextView text = holder.text;
        View layout = holder.v;
        View v = holder.v;
        // Recycled rows may carry a background from earlier, so it is reset on every bind.
        v.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));
        ImageView icon = holder.icon;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        TextView name = holder.name;
        TextView datum = holder.datum;
        TextView betreff = holder.betreff;

        betreff.setVisibility(View.GONE);

        text.setText(data.message);
        name.setText(data.recipient);

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        float dpHeight = dm.heightPixels / dm.density;
        float dpWidth = dm.widthPixels / dm.density;

        // Incoming messages are indented on the right, own messages on the left
        if (data.recipientId.equals(DataModule.getInstance().getUser().getId())) {
            name.setText(data.author);
            params.setMargins(0, 15, dm.widthPixels / 5, 0);
            // isSuperUser takes a String, so the numeric id is turned into text by concatenation.
            if (DataModule.getInstance().isSuperUser("" + data.authorId)) {
                name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.blue_LIGHT));
            } else {
                name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));
            }
            v.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));
            holder.icon.setVisibility(View.GONE);
        } else {
            // For outgoing messages the shown name is the logged-in user's, not the recipient set
            // above.
            name.setText(DataModule.getInstance().getUser().getName());
            params.setMargins(dm.widthPixels / 5, 15, 0, 0);
            v.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));
            if (DataModule.getInstance().isSuperUser("" + DataModule.getInstance().getUser().getId())) {
                name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.blue_LIGHT));
            } else {
                name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color.black_BASE));
            }
            holder.icon.setVisibility(View.GONE);
        }

        // The layout may have no newimg view, so every use of it is guarded.
        if (holder.newimg != null) {
            // The tag records which message this holder is showing, so the async callback below
            // can tell whether the row was recycled meanwhile.
            holder.newimg.setTag(R.id.newimg, data);
            holder.newimg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FullscreenImageActivity.start(DataModule.getInstance().getMainActivity(), data.metadata, data.message);
                }
            });
        }

        // Metadata can hold the literal text "null" as well as a real null, and both mean no
        // image.
        if (data.metadata != null && !data.metadata.equals("null")) {

            try {
                // metadata has the form "key=storageUrl"
                String meta = data.metadata;
                // With no "=" in the metadata, index 1 is out of bounds; the catch below then
                // hides the image.
                final String key = meta.split("=")[0];
                final String url = meta.split("=")[1];
                if (holder.newimg != null) holder.newimg.setVisibility(View.VISIBLE);
                FirebaseStorage storage = FirebaseStorage.getInstance();
                StorageReference gsReference = storage.getReferenceFromUrl(url);
                gsReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Skips the load if the holder has since been bound to another message,
                        // which would otherwise show a stale picture in the wrong row.
                        if (holder.newimg == null || holder.newimg.getTag(R.id.newimg) != data) return;
                        Glide.with(ctx).load(uri).fitCenter().bitmapTransform(new RoundedCornersTransformation(ctx, 15, 0)).animate(R.anim.myfadein).into((ImageView) holder.newimg);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        System.out.println("whatswrong");
                    }
                });
            } catch (Exception e) {
                // Any failure while parsing the metadata or building the storage reference hides
                // the image view.
                if (holder.newimg != null) holder.newimg.setVisibility(View.GONE);
            }
        } else {
            if (holder.newimg != null) holder.newimg.setVisibility(View.GONE);
        }

        // Uses the same formatter as getSectionName, so the fast-scroll label matches the date
        // shown in the row.
        datum.setText(Evaluator.df().format(data.time));
        String strbetreff = Html.fromHtml("<u> " + TU.acc().text(R.string.betreff) + " " + data.body + "</u>").toString();
        betreff.setText(strbetreff);

    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.commentitemmsg, viewGroup, false);
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The position is read at click time, so it stays right after items are inserted
                // or removed since binding.
                int itemPosition = recycler.getChildPosition(v);
                MessageData message = messages.get(itemPosition);

                Utils.showReallyWantToDeleteDlg(view, message);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        return new MessageViewHolder(itemView);
    }


    @NonNull
    @Override
    public String getSectionName(int position) {
        MessageData item = messages.get(position);
        // A null entry gives an empty fast-scroll label.
        return item != null ? Evaluator.df().format(item.time) : "";
    }

    /**
     * Looks up each child view once per inflated row so binding needs no further view searches.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected View      v;
        protected TextView  text;
        protected TextView  name;
        protected TextView  datum;
        protected TextView  betreff;
        protected ImageView icon;
        public    ImageView newimg;


        public MessageViewHolder(View view) {
            super(view);
            this.v = (View) view.findViewById(R.id.linearLayout12354);
            this.text = (TextView) view.findViewById(R.id.commentText);
            this.name = (TextView) view.findViewById(R.id.user);
            this.datum = (TextView) view.findViewById(R.id.datum);
            this.betreff = (TextView) view.findViewById(R.id.betreff);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.newimg = (ImageView) view.findViewById(R.id.newimg);
        }
    }
}
