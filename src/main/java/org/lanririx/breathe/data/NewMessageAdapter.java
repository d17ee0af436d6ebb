/*
 * Binds MessageData rows for an inbox or outbox message list in a RecyclerView. Each row shows the
 * message text, the recipient name coloured by super-user status, the formatted time and an avatar
 * loaded through DataModule. Tapping a row opens the conversation with that row's recipient
 * through MainActivity, and a long press opens a delete confirmation tied to the FlippableView
 * passed in. Row positions are found at click time through the RecyclerView given to the
 * constructor.
 */
package org.lanririx.breathe.data;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanririx.breathe.Evaluator;
import org.lanririx.breathe.MainActivity;
import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.setup.FlippableView;
import org.lanririx.breathe.setup.Utils;

public class NewMessageAdapter extends RecyclerView.Adapter<NewMessageAdapter.MessageViewHolder> {

    /**
     * Values for mode. The constructor sets mode, which replaces the INBOX default.
     */
    public final static int INBOX = 0;
    public final static int OUTBOX = 1;
    /**
     * Used by the click listeners to map a clicked row view to its adapter position.
     */
    private RecyclerView recycler;
    private List<MessageData> messages;
    private int mode = INBOX;
    /**
     * Passed to the delete confirmation dialog on a long press.
     */
    private FlippableView view;

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, final int position) {
        final MessageData data = messages.get(position);
        MainActivity ctx = DataModule.getInstance().getMainActivity();
        View v = holder.v;
        // Reset on every bind so that a recycled row starts from the same background.
        v.setBackgroundDrawable(DataModule.getInstance().getMainActivity().getResources().getDrawable(R.drawable.tipborder));
        ImageView icon = holder.icon;
        TextView text = holder.text;
        TextView name = holder.name;
        TextView datum = holder.datum;
        TextView betreff = holder.betreff;
        text.setText(data.message);
        name.setText(data.recipient);
        datum.setText(Evaluator.df().format(data.time));

        // isSuperUser takes a string, so the numeric recipientId is turned into one by
        // concatenation. Super users are shown in light blue and everyone else in black.
        if (DataModule.getInstance().isSuperUser("" + data.recipientId)) {
            name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color
                    .blue_LIGHT));
        } else
            name.setTextColor(DataModule.getInstance().getMainActivity().getResources().getColor(R.color
                    .black_BASE));

        UserData user = DataModule.getInstance().getUserHelperUser(DataModule.getInstance().getMainActivity(), data.recipientId);

        // Loads the recipient's avatar at 34 by 34 into the row icon.
        DataModule.getInstance().loadBitmap(DataModule.getInstance().getMainActivity(), null, user, 34, 34, holder.icon);
        // The HTML is parsed and then turned back into plain text, so the underline markup is
        // dropped. The subject line is hidden straight after this.
        String strbetreff = Html.fromHtml("<u> " + TU.acc().text(R.string.betreff) + " " + data.body + "</u>").toString();
        betreff.setVisibility(View.GONE);
        betreff.setText(strbetreff);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.commentitemmsg, viewGroup, false);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved when the click happens, because the holder is reused
                // for other positions.
                int itemPosition = recycler.getChildPosition(v);
                MessageData data = messages.get(itemPosition);


                MainActivity main = DataModule.getInstance().getMainActivity();
                // Both modes put the recipient's id and name in the bundle and open the same
                // conversation fragment.
                if (mode == INBOX) {
                    Bundle b = new Bundle();
                    b.putString("userid", "" + data.recipientId);
                    b.putString("name", data.recipient);
                    main.switchToFragmentConversation(b);
                } else {
                    Bundle b = new Bundle();
                    b.putString("userid", "" + data.recipientId);
                    b.putString("name", data.recipient);
                    main.switchToFragmentConversation(b);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                int itemPosition = recycler.getChildPosition(v);
                MessageData data = messages.get(itemPosition);

                // Long press asks for confirmation before deleting. Returning true reports the
                // long click as consumed.
                Utils.showReallyWantToDeleteDlg(view, data);
                return true;
            }
        });

        return new MessageViewHolder(itemView);
    }

    /**
     * mode should be INBOX or OUTBOX.
     */
    public NewMessageAdapter(List<MessageData> messages, RecyclerView recycler, int mode, FlippableView view) {
        this.messages = messages;
        this.recycler = recycler;
        this.mode = mode;
        this.view = view;
    }

    /**
     * Looks up the row's views once when the row is inflated.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        protected View v;

        protected TextView text;
        protected TextView name;
        protected TextView datum;
        protected TextView betreff;
        protected ImageView icon;


        public MessageViewHolder(View row) {
            super(row);

            v = row.findViewById(R.id.linearLayout12354);

            text = (TextView) row.findViewById(R.id.commentText);
            name = (TextView) row.findViewById(R.id.user);
            datum = (TextView) row.findViewById(R.id.datum);
            betreff = (TextView) row.findViewById(R.id.betreff);
            icon = (ImageView) row.findViewById(R.id.icon);
        }
    }

}
