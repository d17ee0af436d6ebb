/*
 * Lists notifications in a RecyclerView shown inside a dialog. Message and tip-comment entries are
 * built from HTML string templates, and every other type shows its title. A tap cancels the app's
 * system notifications, and in filter mode it also hands the item to Utils.quitNotification and
 * animates its row out. After 750 ms the tap opens the matching screen through the main activity
 * and dismisses the dialog. Only whether the filter string is empty matters: it picks the text
 * colour and whether tapped rows are removed.
 */
package org.lanririx.breathe.data;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.lanririx.breathe.C2DMMessageReceiver;
import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.at.LoadSingleTipAT;
import org.lanririx.breathe.setup.Utils;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.MessageViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Used for the notification service and for Utils.quitNotification; binding uses the main
     * activity instead.
     */
    Context ctx;
    /**
     * Must be non-null, since length() is called on it on every bind and every click.
     */
    String filter;
    private List<NotificationData> messages;
    private RecyclerView recycler;
    /**
     * Dismissed by the delayed task after every tap, whatever the item type.
     */
    DialogPlus dialog;

    public NotificationsAdapter(ArrayList<NotificationData> messages, RecyclerView recycler, Context ctx, String filter, DialogPlus dialog) {
        super();

        // The caller's list is kept by reference, so any later change to it needs a matching
        // notify call.
        this.messages = messages;
        this.recycler = recycler;
        this.ctx = ctx;
        this.filter = filter;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder vh, int i) {
        NotificationData com = messages.get(i);

        Context ctx = DataModule.getInstance().getMainActivity();
        View v = vh.v;

        View v2 = vh.v;

        // The background is set on every bind, so a recycled row always gets it; it goes on the
        // inner layout held in vh.v.
        v2.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));

        ImageView icon = vh.icon;
        TextView text = vh.text;
        TextView name = vh.name;
        TextView datum = vh.datum;

        int textColor;
        // A non-empty filter selects the block colour for date and text; an empty one selects
        // menugray.
        if (filter.length() > 0) {
            textColor = ContextCompat.getColor(ctx, R.color.block);
        } else {
            textColor = ContextCompat.getColor(ctx, R.color.menugray);
        }

        name.setVisibility(View.GONE);

        datum.setVisibility(View.VISIBLE);
        datum.setTextColor(textColor);
        datum.setText(Evaluator.df().format(com.time));
        text.setTextColor(textColor);

        if (com.type.equals(C2DMMessageReceiver.TYPE_MESSAGE)) {

            String nt = ctx.getText(R.string.newnotificationsmsg).toString();

            // The _name_ and _count_ placeholders become bold HTML before parsing, so a count of 3
            // is shown as a bold 3.
            text.setText(Html.fromHtml(nt.replace("_name_", "<b>" + com.username + "</b>").replace("_count_", "<b>" + com.count + "</b>")));

        } else if (com.type.equals(C2DMMessageReceiver.TYPE_TIPCOMMENT)) {

            String nt = ctx.getText(R.string.newnotificationscomment).toString();
            nt = nt.replace("_tipuser_", "<b>" + com.tipuser + "</b>").replace("_name_", "<b>" + com.username + "</b>");

            // With exactly one comment, _add_ is removed. Otherwise it becomes a second template
            // whose _count_ is the bold count, so a count of 4 adds that sentence with a bold 4.
            String add = com.count == 1 ? "" : ctx.getString(R.string.newnotificationscommentadd).replace("_count_", "<b>" + com.count + "</b>");

            text.setText(Html.fromHtml(nt.replace("_add_", add)));
        } else {
            text.setText(com.title);
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notifiitem, viewGroup, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is looked up at click time, because one holder is reused for many
                // rows.
                final int itemPosition = recycler.getChildPosition(v);
                final NotificationData com = messages.get(itemPosition);
                if (filter.length() > 0) {
                    Utils.quitNotification(ctx, com);
                    // This tells RecyclerView that one row left, so messages must already be one
                    // shorter by the next layout.
                    notifyItemRemoved(itemPosition);
                }

                NotificationManager nMgr = (NotificationManager) ctx.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels every notification the app has shown, not only the one matching this
                // row.
                nMgr.cancelAll();

                Handler h = new Handler();
                // The Handler belongs to the clicking UI thread, so navigation runs there. Because
                // com was captured before the delay, a row removal in the meantime does not change
                // which item opens.
                h.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // The literal types "msg", "comment" and "challengecomment" open a
                        // conversation, load a single tip, or open a challenge detail. IDs are
                        // passed as strings, and any other type only dismisses the dialog.
                        if (com.type.equals("msg")) {
                            MainActivity main = DataModule.getInstance().getMainActivity();
                            Bundle b = new Bundle();
                            b.putString("userid", "" + com.authorid);
                            b.putString("name", com.username);
                            main.switchToFragmentConversation(b);
                        } else if (com.type.equals("comment")) {
                            new LoadSingleTipAT(DataModule.getInstance().getMainActivity(), "" + com.tipid).execute();
                        } else if (com.type.equals("challengecomment")) {
                            Bundle b = new Bundle();
                            b.putString("challengeid", "" + com.challengeid);
                            DataModule.getInstance().getMainActivity().switchToFragmentChallengeDetail(b, null);
                        }

                        dialog.dismiss();
                    }
                }, 750);
            }
        });
        v.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returns false, so long presses are not consumed.
                return false;
            }
        });
        MessageViewHolder vh = new MessageViewHolder(v);

        return vh;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        return "";
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected View v;
        protected TextView text;
        protected TextView name;
        protected TextView datum;
        protected TextView betreff;
        protected ImageView icon;

        public MessageViewHolder(View v) {
            super(v);
            // The root's inner layout is stored as v, and onBindViewHolder sets its background.
            this.v = v.findViewById(R.id.linearLayout12354);

            this.text = (TextView) v.findViewById(R.id.commentText);
            this.name = (TextView) v.findViewById(R.id.user);
            this.datum = (TextView) v.findViewById(R.id.datum);
            this.betreff = (TextView) v.findViewById(R.id.betreff);
            this.icon = (ImageView) v.findViewById(R.id.icon);
        }
    }
}
